/*
 * Shows the quiz page, where five cards each open a ManagerV2 dialog under the tag "set_manager"
 * and log events in the QUIZ analytics category. onCreateView makes the fragment the click
 * listener of all five views, and onClick routes by view id. Four cards go to openPlayer, each
 * with its own Set instance; the create card goes to createNewSet, which passes no set. The
 * options menu comes from quiz_options_menu, and item handling is left to the superclass.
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

public class PageQuiz extends FragmentConnection implements View.OnClickListener {

    private static Fragment fragment;


    public static Fragment newInstance() {
        return new PageQuiz();
    }

    public static void finish() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the inherited created-flag is already set, the method returns right after
        // super.onCreate, so setHasOptionsMenu is called only on the pass that sets the flag.
        if (isFragmentCreated()) {
            return;
        }

        setFragmentCreated(true);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View parent = inflater.inflate(R.layout.page_quiz_2, container, false);

        parent.findViewById(R.id.favorite_set_card_view).setOnClickListener(this);
        parent.findViewById(R.id.bookmark_set_card_view).setOnClickListener(this);
        parent.findViewById(R.id.history_set_card_view).setOnClickListener(this);
        parent.findViewById(R.id.random_set_card_view).setOnClickListener(this);

        parent.findViewById(R.id.create_new_set).setOnClickListener(this);
        return parent;
    }

    @Override
    public int getFragmentId() {
        return Configuration.QUIZ_PAGE_ID;
    }

    @Override
    public void onClick(View v) {
        // Ids are compared in turn, and the matching branch shows its dialog before logging its
        // own action. openPlayer and createNewSet swallow their exceptions, so the logging still
        // runs when showing fails.
        if (v.getId() == R.id.favorite_set_card_view) {
            openPlayer(new Set.FavoriteSet());
            AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.QUIZ, AnalyticHelper.ACTION.FAVORITE, getContext());

        } else if (v.getId() == R.id.bookmark_set_card_view) {
            openPlayer(new Set.BookmarkSet());
            AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.QUIZ, AnalyticHelper.ACTION.BOOKMARK, getContext());

        } else if (v.getId() == R.id.history_set_card_view) {
            openPlayer(new Set.HistorySet());
            AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.QUIZ, AnalyticHelper.ACTION.HISTORY, getContext());

        } else if (v.getId() == R.id.random_set_card_view) {
            openPlayer(new Set.RandomSet());
            AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.QUIZ, AnalyticHelper.ACTION.RANDOM, getContext());

        } else if (v.getId() == R.id.create_new_set) {

            createNewSet();
            AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.QUIZ, AnalyticHelper.ACTION.NEW, getContext());
        }
        // Runs after the chain for every click, so one tap logs two events, for example FAVORITE
        // and then OPEN.
        AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.QUIZ, AnalyticHelper.ACTION.OPEN, getContext());
    }

    private void openPlayer(Set set) {
        try {
            // The first argument is 1 here, with a set, and 2 in createNewSet, without one. The
            // second argument is 2 on this page, where PageTraining passes 1. Any exception from
            // building or showing the dialog is dropped, which leaves the page as it was.
            ManagerV2.Companion.newInstance(1, 2, set).show(getFragmentManager(), "set_manager");
        } catch (Exception ignore) {
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.nav_quiz_title);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.quiz_options_menu, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    private void createNewSet() {
        try {
            // Uses the same tag as openPlayer, so both dialogs are registered as "set_manager".
            ManagerV2.Companion.newInstance(2, 2).show(getFragmentManager(), "set_manager");
        } catch (Exception ignore) {
        }
    }
}
