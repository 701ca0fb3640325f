/*
 * Shows a training hub with three entries whose visibility follows
 * Configuration.getPageAvailability for the training, listening and quiz page ids. Views come from
 * the PageTrainingV2Binding built in onCreateView. onClick maps each entry to openNewSet, which
 * shows a ManagerV2 dialog under the tag "set_manager". Analytics events use the TRAINING
 * category, and the options menu comes from the same training_options_menu as PageTraining.
 */
package com.bravolor.mainmodel.pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bravolor.mainmodel.fb.AnalyticHelper;
import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.mainmodel.helper.FragmentConnection;
import com.bravolor.mainmodel.screen.training.ManagerV2;
import com.bravolor.mainmodel.screen.training.Set;
import com.bravolor.model.R;
import com.bravolor.model.databinding.PageTrainingV2Binding;

public class PageTrainingV2 extends FragmentConnection implements View.OnClickListener {

    private static Fragment fragment;
    /**
     * Set in onCreateView, and the only route to the entry views.
     */
    private PageTrainingV2Binding binding;

    public static Fragment newInstance() {
        return new PageTrainingV2();
    }

    public static void finish() {
        fragment = null;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A set created-flag makes onCreate return before setHasOptionsMenu, so only the first
        // pass enables the menu.
        if (isFragmentCreated()) {
            return;
        }

        setFragmentCreated(true);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated against the container without attaching; the fragment manager attaches the
        // returned root.
        binding = PageTrainingV2Binding.inflate(inflater, container, false);

        binding.flashcardView.setOnClickListener(this);
        binding.listeningView.setOnClickListener(this);
        binding.quizView.setOnClickListener(this);



        // Each entry is shown only when its page is available. GONE removes it from the layout, so
        // with the quiz page unavailable quizView takes no space and no click can reach
        // openNewSet(2).
        binding.flashcardView.setVisibility(Configuration.getPageAvailability(getContext(), Configuration.TRAINING_PAGE_ID) ? View.VISIBLE : View.GONE);
        binding.listeningView.setVisibility(Configuration.getPageAvailability(getContext(), Configuration.LISTENING_PAGE_ID) ? View.VISIBLE : View.GONE);
        binding.quizView.setVisibility(Configuration.getPageAvailability(getContext(), Configuration.QUIZ_PAGE_ID) ? View.VISIBLE : View.GONE);

        return binding.getRoot();
    }

    @Override
    public int getFragmentId() {
        // Returns the same id as PageTraining.
        return Configuration.TRAINING_PAGE_ID;
    }

    @Override
    public void onClick(View v) {
        // The three entries open the set manager for their player (1 flashcards, 3 listening,
        // 2 quiz), where the set is made.
        if (v.getId() == R.id.flashcard_view) {
            // The entry branches log no action of their own; only the OPEN event after the chain
            // records them.
            openNewSet(1);
        } else if (v.getId() == R.id.listening_view) {
            openNewSet(3);
        } else if (v.getId() == R.id.quiz_view) {
            openNewSet(2);
        } else if (v.getId() == R.id.favorite_set_card_view) {
            openPlayer(new Set.FavoriteSet());
            AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.TRAINING, AnalyticHelper.ACTION.FAVORITE, getContext());

        } else if (v.getId() == R.id.bookmark_set_card_view) {
            openPlayer(new Set.BookmarkSet());
            AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.TRAINING, AnalyticHelper.ACTION.BOOKMARK, getContext());

        } else if (v.getId() == R.id.history_set_card_view) {
            openPlayer(new Set.HistorySet());
            AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.TRAINING, AnalyticHelper.ACTION.HISTORY, getContext());

        } else if (v.getId() == R.id.random_set_card_view) {
            openPlayer(new Set.RandomSet());
            AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.TRAINING, AnalyticHelper.ACTION.RANDOM, getContext());

        } else if (v.getId() == R.id.create_new_set) {

            AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.TRAINING, AnalyticHelper.ACTION.NEW, getContext());
        }
        // OPEN is logged for every click on the three entries registered above.
        AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.TRAINING, AnalyticHelper.ACTION.OPEN, getContext());
    }

    private void openPlayer(Set set) {
        try {
            // Uses the same arguments as PageTraining.openPlayer and drops any exception from
            // building or showing the dialog.
            ManagerV2.Companion.newInstance(1, 1, set).show(getFragmentManager(), "set_manager");
        } catch (Exception ignore) {
        }
    }

    /** The set manager in mode 2, as PageTraining's createNewSet opens it, for this player. */
    private void openNewSet(int player) {
        try {
            // Any exception is dropped, so onClick still logs OPEN after a failed show.
            ManagerV2.Companion.newInstance(2, player).show(getFragmentManager(), "set_manager");
        } catch (Exception ignore) {
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.nav_training_title);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.training_options_menu, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
