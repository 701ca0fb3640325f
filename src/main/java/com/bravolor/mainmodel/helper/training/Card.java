/*
 * Shows one dictionary word as a two-sided card and turns it over on a tap. newInstance puts the
 * item id into the arguments, and onCreateView reads it back to fill the front with the title and
 * the back with the entry. flip then swaps the two sides with a pair of animators. showingBack is
 * the only state the flips share; it starts false, so the first flip turns the front away.
 */
package com.bravolor.mainmodel.helper.training;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.DictItem;
import com.bravolor.model.R;

/**
 * A flashcard: the word on the front, its entry on the back; a tap turns it over with the
 * card_flip animators. It asks nothing of its host.
 */
public class Card extends Fragment {
    private View front;
    private View back;
    private boolean showingBack;

    /**
     * The id travels in the arguments, which the fragment manager keeps when it recreates the
     * fragment, so the card reloads the same word.
     */
    public static Card newInstance(int itemId) {
        Card card = new Card();
        Bundle args = new Bundle();
        args.putInt("item_id", itemId);
        card.setArguments(args);
        return card;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.flashcard_card, container, false);
        front = view.findViewById(R.id.card_front);
        back = view.findViewById(R.id.card_back);

        DictItem item = DatabaseHelper.newInstance(getContext(), null).getItem(requireArguments().getInt("item_id"), false, false);
        // If there is no item for the id, the title and body keep whatever the layout holds, and
        // the card still flips.
        if (item != null) {
            ((TextView) view.findViewById(R.id.card_title)).setText(item.title);
            ((TextView) view.findViewById(R.id.card_body)).setText(Html.fromHtml(item.getBody(getContext())));
        }
        // The back scrolls, so its text takes the tap too.
        view.setOnClickListener(v -> flip());
        view.findViewById(R.id.card_body).setOnClickListener(v -> flip());
        return view;
    }

    /** Turns the card over: the shown side turns away and the other turns in. */
    public void flip() {
        View out = showingBack ? back : front;
        View in = showingBack ? front : back;
        // Both sides are chosen before showingBack changes. After the toggle, true means the back
        // is turning in with the right-hand animators, and false means the front returns with the
        // left-hand ones.
        showingBack = !showingBack;

        Animator outAnimator = AnimatorInflater.loadAnimator(getContext(), showingBack ? R.animator.card_flip_right_out : R.animator.card_flip_left_out);
        Animator inAnimator = AnimatorInflater.loadAnimator(getContext(), showingBack ? R.animator.card_flip_right_in : R.animator.card_flip_left_in);
        outAnimator.setTarget(out);
        inAnimator.setTarget(in);
        outAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The outgoing side is hidden only once its turn is over, so it stays drawn while
                // it turns.
                out.setVisibility(View.GONE);
            }
        });
        // The incoming side has to be visible before its animator starts, or its half of the turn
        // would not be drawn.
        in.setVisibility(View.VISIBLE);
        outAnimator.start();
        inAnimator.start();
    }
}
