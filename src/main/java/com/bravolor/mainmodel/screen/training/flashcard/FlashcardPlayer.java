/*
 * Shows a set's words one card at a time, each word id becoming a Card fragment in the frame
 * layout, with previous and next buttons stepping through the list. The ids are queried once when
 * the player is first created and then kept in saved state along with the current index, so a
 * restored player shows the same words at the same place. move and updateControls share
 * currentIndex: move changes it within bounds and swaps the card, and updateControls refreshes the
 * counter and button states from it. Closing, by button or back press, goes through the host's
 * componentBox.
 */
package com.bravolor.mainmodel.screen.training.flashcard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.FragmentConnection;
import com.bravolor.mainmodel.helper.training.Card;
import com.bravolor.mainmodel.screen.training.Set;
import com.bravolor.model.R;

import java.util.ArrayList;

/**
 * The flashcard player that ManagerV2 opens for player 1: the set's words as Cards, one at a
 * time, with previous and next; a tap on a card turns it over.
 */
public class FlashcardPlayer extends FragmentConnection {
    private Set set;
    private ArrayList<Integer> itemsId;
    /**
     * Index into itemsId of the card shown; stays 0 for an empty set.
     */
    private int currentIndex = 0;

    private TextView progressCount;
    private View previousButton;
    private View nextButton;

    public static FlashcardPlayer newInstance(Set set) {
        FlashcardPlayer fragment = new FlashcardPlayer();
        Bundle args = new Bundle();
        args.putParcelable("set", set);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        set = requireArguments().getParcelable("set");
        if (savedInstanceState != null) {
            currentIndex = savedInstanceState.getInt("current_index");
            // The saved ids are used instead of a new query, so a random set keeps its words and
            // their order across a restore.
            itemsId = savedInstanceState.getIntegerArrayList("items_id");
        } else {
            // Copied into an ArrayList because saved state stores it with putIntegerArrayList.
            itemsId = new ArrayList<>(set.getItemsId(DatabaseHelper.newInstance(getContext(), null)));
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.flashcard_player, container, false);
        ((TextView) view.findViewById(R.id.set_title)).setText(set.getTitle());
        progressCount = view.findViewById(R.id.progress_count);
        previousButton = view.findViewById(R.id.previous_button);
        nextButton = view.findViewById(R.id.next_button);

        view.findViewById(R.id.close_button).setOnClickListener(v -> dismiss());
        previousButton.setOnClickListener(v -> move(-1));
        nextButton.setOnClickListener(v -> move(1));
        // An empty set shows the empty view and no card; the counter then reads 0/0 and both
        // buttons are disabled.
        view.findViewById(R.id.empty_set).setVisibility(itemsId.isEmpty() ? View.VISIBLE : View.GONE);

        // On restore the child fragment manager brings the card back by itself.
        if (savedInstanceState == null && !itemsId.isEmpty()) {
            // Starts at currentIndex, which is 0 on a fresh start.
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.frame_layout, Card.newInstance(itemsId.get(currentIndex)), "flashcard_fragment").commit();
        }
        updateControls();
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("current_index", currentIndex);
        outState.putIntegerArrayList("items_id", itemsId);
    }

    /** Shows the card one step forwards (1) or backwards (-1), sliding the way it goes. */
    private void move(int step) {
        int index = currentIndex + step;
        // Steps past either end are ignored: with 3 cards at index 2, move(1) gives 3, and nothing
        // changes.
        if (index < 0 || index >= itemsId.size()) return;
        currentIndex = index;
        // Forward slides the new card in from the right and the old one out to the left, backward
        // the reverse.
        getChildFragmentManager().beginTransaction()
                .setCustomAnimations(step > 0 ? R.anim.flashcard_fragment_enter_from_right : R.anim.flashcard_fragment_enter_from_left,
                        step > 0 ? R.anim.flashcard_fragment_exit_to_left : R.anim.flashcard_fragment_exit_to_right)
                .replace(R.id.frame_layout, Card.newInstance(itemsId.get(currentIndex)), "flashcard_fragment").commit();
        updateControls();
    }

    private void updateControls() {
        // Index 0 of 5 cards reads 1/5.
        progressCount.setText(itemsId.isEmpty() ? "0/0" : (currentIndex + 1) + "/" + itemsId.size());
        previousButton.setEnabled(currentIndex > 0);
        // With one card both buttons end up disabled, since 0 > 0 and 0 < 0 are both false.
        nextButton.setEnabled(currentIndex < itemsId.size() - 1);
    }

    private void dismiss() {
        // Hands this player to the componentBox inherited from FragmentConnection to be dismissed.
        componentBox.dismissFrameLayoutDialog(this);
    }

    @Override
    public boolean onBackPressed() {
        dismiss();
        return false;
    }

    @Override
    public int getFragmentId() {
        return 0;
    }
}
