/*
 * Builds Tab rows for the available pages of PAGE_IDS, sorts them by their stored page order and
 * shows them in a drag list. The adapter writes tick changes straight into each Tab. OK passes the
 * adapter's current list order to save, which writes orders and visibility back to Configuration
 * before the listener is told. isAvailable, isVisible and title are static so other code can ask
 * the same questions. Each of these folds the training tab out of three pages by looping over
 * TRAINING_PAGE_IDS.
 */
package com.bravolor.mainmodel.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.model.R;
import com.bravolor.model.databinding.TabVisibilityViewBinding;
import com.woxthebox.draglistview.DragItemAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * "Organize tabs" dialog: the tab pages in their order, each with a tick for showing it. Rows are
 * dragged by their handle to reorder. OK stores the order and the ticks (Configuration's page
 * order and page visibility) and tells the listener; the search page is always shown. The
 * training tab stands for flashcards, quiz and listening together.
 */
public class TabVisibilityManager extends DialogFragment {
    /**
     * Candidate tabs; their order here only breaks ties, since the dialog sorts by the stored page
     * order.
     */
    public static final int[] PAGE_IDS = {
            Configuration.ID_HOME_PAGE_ID, Configuration.SEARCH_PAGE_ID, Configuration.FAVORITE_PAGE_ID,
            Configuration.BOOKMARK_PAGE_ID, Configuration.HISTORY_PAGE_ID, Configuration.NOTE_PAGE_ID,
            Configuration.TRAINING_HOME_PAGE_ID, Configuration.REMINDER_PAGE_ID, Configuration.WORDLE_PAGE_ID,
            Configuration.APPS_PAGE_ID, Configuration.APP_WIDGET_PAGE_ID, Configuration.ADDED_WORDS_PAGE_ID};
    /**
     * The three pages that are shown and hidden together as the single training tab.
     */
    private static final int[] TRAINING_PAGE_IDS = {
            Configuration.TRAINING_PAGE_ID, Configuration.QUIZ_PAGE_ID, Configuration.LISTENING_PAGE_ID};

    public interface Listener {
        void onTabsChanged();
    }

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private static class Tab {
        final int id;
        final int title;
        /**
         * Changed by the row's checkbox; id and title never change.
         */
        boolean visible;

        Tab(int id, int title, boolean visible) {
            this.id = id;
            this.title = title;
            this.visible = visible;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        TabVisibilityViewBinding binding = TabVisibilityViewBinding.inflate(getLayoutInflater());
        binding.alertTitle.setText(R.string.menu_organize_tabs);
        binding.sd.setText(R.string.organize_tabs_hint);

        List<Tab> tabs = new ArrayList<>();
        for (int id : PAGE_IDS) {
            // Unavailable pages get no row, so save leaves their stored order and visibility
            // untouched.
            if (isAvailable(requireActivity(), id)) tabs.add(new Tab(id, title(id), isVisible(requireContext(), id)));
        }
        // List.sort is stable, so pages with equal stored orders keep their PAGE_IDS order.
        tabs.sort((a, b) -> Integer.compare(Configuration.getPageOrderId(requireContext(), a.id),
                Configuration.getPageOrderId(requireContext(), b.id)));

        TabAdapter adapter = new TabAdapter();
        adapter.setItemList(tabs);
        binding.dragListView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // The true flag tells the drag list that all rows share one size.
        binding.dragListView.setAdapter(adapter, true);
        binding.dragListView.setCanDragHorizontally(false);

        binding.button1.setText(android.R.string.ok);
        binding.button1.setOnClickListener(v -> {
            // getItemList holds the rows in their dragged order, which save turns into order ids.
            save(adapter.getItemList());
            dismiss();
            if (listener != null) listener.onTabsChanged();
        });
        binding.button2.setText(android.R.string.cancel);
        binding.button2.setOnClickListener(v -> dismiss());
        // This dialog has no third button.
        binding.button3.setVisibility(View.GONE);

        AppCompatDialog dialog = new AppCompatDialog(requireContext());
        dialog.setContentView(binding.getRoot());
        return dialog;
    }

    /**
     * Whether the product has the page at all (the widget page also needs widget support).
     */
    public static boolean isAvailable(Activity activity, int id) {
        // The training tab exists when at least one of its three pages exists.
        if (id == Configuration.TRAINING_HOME_PAGE_ID) {
            for (int page : TRAINING_PAGE_IDS) {
                if (Configuration.getPageAvailability(activity, page)) return true;
            }
            return false;
        }
        if (id == Configuration.APP_WIDGET_PAGE_ID && !Configuration.isAppWidgetSupport(activity)) {
            return false;
        }
        return Configuration.getPageAvailability(activity, id);
    }

    /**
     * Whether the page shows as a tab: the search page always, the training tab when one of its
     * pages does.
     */
    public static boolean isVisible(Context context, int id) {
        // Search shows regardless of its stored visibility.
        if (id == Configuration.SEARCH_PAGE_ID) return true;
        // Any one visible training page makes the training tab ticked.
        if (id == Configuration.TRAINING_HOME_PAGE_ID) {
            for (int page : TRAINING_PAGE_IDS) {
                if (Configuration.getPageVisibility(context, page)) return true;
            }
            return false;
        }
        return Configuration.getPageVisibility(context, id);
    }

    private void save(List<Tab> tabs) {
        for (int i = 0; i < tabs.size(); i++) {
            Tab tab = tabs.get(i);
            // Orders start at 1 and follow list position, so the tab dragged to the top gets 1.
            Configuration.setPageOrderId(requireContext(), tab.id, i + 1);
            if (tab.id == Configuration.TRAINING_HOME_PAGE_ID) {
                for (int page : TRAINING_PAGE_IDS) {
                    // The training tick is copied to all three pages, so unticking it hides
                    // flashcards, quiz and listening, including any that are unavailable.
                    Configuration.setPageVisibility(requireContext(), page, tab.visible);
                }
            } else if (tab.id != Configuration.SEARCH_PAGE_ID) {
                Configuration.setPageVisibility(requireContext(), tab.id, tab.visible);
            }
        }
    }

    public static int title(int id) {
        switch (id) {
            case Configuration.ID_HOME_PAGE_ID: return R.string.nav_home_title;
            case Configuration.SEARCH_PAGE_ID: return R.string.nav_search_title;
            case Configuration.FAVORITE_PAGE_ID: return R.string.nav_favorite_title;
            case Configuration.BOOKMARK_PAGE_ID: return R.string.nav_bookmark_title;
            case Configuration.HISTORY_PAGE_ID: return R.string.nav_history_title;
            case Configuration.NOTE_PAGE_ID: return R.string.nav_note_title;
            case Configuration.TRAINING_HOME_PAGE_ID: return R.string.nav_training_title;
            case Configuration.REMINDER_PAGE_ID: return R.string.reminder_dialog_title;
            case Configuration.WORDLE_PAGE_ID: return R.string.nav_wordle_title;
            case Configuration.APPS_PAGE_ID: return R.string.nav_apps_title;
            case Configuration.ADDED_WORDS_PAGE_ID: return R.string.added_words;
            // Any id not listed above, the widget page among them, gets the widget title.
            default: return R.string.nav_widget_title;
        }
    }

    private static class TabAdapter extends DragItemAdapter<Tab, TabAdapter.Holder> {

        static class Holder extends DragItemAdapter.ViewHolder {
            final CheckBox checkBox;

            Holder(View view) {
                // A drag starts from the handle view with a plain touch, not a long press.
                super(view, R.id.drag_handle, false);
                checkBox = view.findViewById(R.id.check_box);
            }
        }

        @Override
        public long getUniqueItemId(int position) {
            // The page id is the stable id that the drag list tracks each row by.
            return mItemList.get(position).id;
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.tab_visibility_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            // Lets the drag adapter set up the row before its checkbox is bound.
            super.onBindViewHolder(holder, position);
            Tab tab = mItemList.get(position);
            // The old listener is removed first, so setChecked on a recycled row does not write
            // into the Tab it showed before.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setText(tab.title);
            holder.checkBox.setChecked(tab.visible);
            // The search row can't be unticked.
            holder.checkBox.setEnabled(tab.id != Configuration.SEARCH_PAGE_ID);
            // Writes straight into the Tab, which save later reads through getItemList.
            holder.checkBox.setOnCheckedChangeListener((button, checked) -> tab.visible = checked);
        }
    }
}
