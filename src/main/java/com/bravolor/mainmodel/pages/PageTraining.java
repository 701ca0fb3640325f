/*
 * Shows the training page, where five cards each open a ManagerV2 dialog under the tag
 * "set_manager" and log events in the TRAINING analytics category. onCreateView registers the
 * fragment as listener on every card, and onClick dispatches by view id. Four cards go to
 * openPlayer with one of four ready-made Set instances; the create card goes to createNewSet. The
 * options menu is inflated from training_options_menu, and item selection is passed to the
 * superclass.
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

public class PageTraining extends FragmentConnection implements View.OnClickListener {

    private static Fragment fragment;

    public static Fragment newInstance() {
        return new PageTraining();
    }

    public static void finish() {
        fragment = null;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the inherited created-flag is already set, onCreate stops after the superclass call
        // and skips enabling the options menu again.
        if (isFragmentCreated()) {
            return;
        }

        setFragmentCreated(true);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached to the container here; the fragment manager adds it after this
        // returns.
        View parent = inflater.inflate(R.layout.page_training_2, container, false);

        parent.findViewById(R.id.favorite_set_card_view).setOnClickListener(this);
        parent.findViewById(R.id.bookmark_set_card_view).setOnClickListener(this);
        parent.findViewById(R.id.history_set_card_view).setOnClickListener(this);
        parent.findViewById(R.id.random_set_card_view).setOnClickListener(this);

        parent.findViewById(R.id.create_new_set).setOnClickListener(this);
        return parent;
    }

    @Override
    public int getFragmentId() {
        return Configuration.TRAINING_PAGE_ID;
    }

    @Override
    public void onClick(View v) {
        // Each branch shows its dialog first and then logs its own action. Because the open
        // helpers discard exceptions, a failed show still produces the analytics events.
        if (v.getId() == R.id.favorite_set_card_view) {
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

            createNewSet();
            AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.TRAINING, AnalyticHelper.ACTION.NEW, getContext());
        }
        // Logged after whichever branch ran, so every click records OPEN in addition to its
        // specific action, for example RANDOM then OPEN.
        AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.TRAINING, AnalyticHelper.ACTION.OPEN, getContext());
    }

    private void openPlayer(Set set) {
        try {
            // Differs from PageQuiz only in the second argument, 1 here against 2 there.
            // Exceptions from creating or showing the dialog are ignored, so a failure leaves the
            // page unchanged.
            ManagerV2.Companion.newInstance(1, 1, set).show(getFragmentManager(), "set_manager");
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

    private void createNewSet() {
        try {
            // Passes 2 and 1 without a set, unlike openPlayer's 1, 1 and set. It reuses the
            // "set_manager" tag.
            ManagerV2.Companion.newInstance(2, 1).show(getFragmentManager(), "set_manager");
        } catch (Exception ignore) {
        }
    }
}
