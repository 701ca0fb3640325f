/*
 * Lists the toolbar items from DescriptionToolbarHelper.getAll in a drag list, leaving out the
 * settings item. Edits stay in mutable ToolbarItem rows until a button writes them. OK calls save
 * and then finish, and the restore button resets each listed id in Configuration and then calls
 * finish. Cancel only dismisses. finish rebuilds the helper's list before the listener hears of
 * the change.
 */
package com.bravolor.mainmodel.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bravolor.mainmodel.dialogs.toolbar.ItemAdapter;
import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.mainmodel.helper.DescriptionToolbarHelper;
import com.bravolor.mainmodel.helper.DescriptionToolbarItem;
import com.bravolor.model.R;
import com.bravolor.model.databinding.TabVisibilityViewBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * Description toolbar settings: every item the dictionary allows, in toolbar order, each with a
 * tick for showing it. Rows are dragged by their handle. OK stores the order and the ticks
 * (Configuration's toolbar order and state), rebuilds DescriptionToolbarHelper's list and tells
 * the listener; the neutral button brings back the defaults. The settings item itself always stays.
 */
public class DescriptionToolbarManager extends DialogFragment {

    /** One row of the list; ItemAdapter writes isActive when the row is tapped. */
    public static class ToolbarItem {
        public int id;
        public int titleResId;
        public int iconResId;
        /**
         * Starts from the item's own state and is flipped in place by the adapter; save reads it
         * from here.
         */
        public boolean isActive;

        ToolbarItem(DescriptionToolbarItem item) {
            id = item.id;
            titleResId = item.titleResourceId;
            iconResId = item.imageResourceId;
            isActive = item.isActive();
        }
    }

    public interface Listener {
        void onToolbarChanged();
    }

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        TabVisibilityViewBinding binding = TabVisibilityViewBinding.inflate(getLayoutInflater());
        binding.alertTitle.setText(R.string.toolbar_manager_title);
        binding.sd.setText(R.string.toolbar_manager_hint);

        List<ToolbarItem> items = new ArrayList<>();
        for (DescriptionToolbarItem item : DescriptionToolbarHelper.getAll(requireActivity())) {
            // Because the settings item is left out, it is never reordered, hidden or restored by
            // this dialog.
            if (item.id != DescriptionToolbarHelper.ID_SETTING) items.add(new ToolbarItem(item));
        }
        binding.dragListView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // The true flag tells the drag list that every row has the same size.
        binding.dragListView.setAdapter(new ItemAdapter(items, R.layout.description_toolbar_manager_item,
                R.id.drag_handle, false), true);
        // Rows move only up and down.
        binding.dragListView.setCanDragHorizontally(false);

        binding.button1.setText(android.R.string.ok);
        binding.button1.setOnClickListener(v -> {
            save(items);
            finish();
        });
        binding.button2.setText(android.R.string.cancel);
        binding.button2.setOnClickListener(v -> dismiss());
        binding.button3.setText(R.string.toolbar_manager_restore);
        binding.button3.setVisibility(View.VISIBLE);
        binding.button3.setOnClickListener(v -> {
            // Restores order and shown state for the listed ids only, so the settings item's
            // stored values are untouched.
            for (ToolbarItem item : items) {
                Configuration.restoreOrderId(requireActivity(), item.id);
                Configuration.restoreToolbarItemState(requireActivity(), item.id);
            }
            finish();
        });

        AppCompatDialog dialog = new AppCompatDialog(requireContext());
        dialog.setContentView(binding.getRoot());
        return dialog;
    }

    /** Orders follow the list from 1; the settings item keeps its own. */
    void save(List<ToolbarItem> items) {
        for (int i = 0; i < items.size(); i++) {
            // Positions become orders starting at 1: after dragging to B, A, C, the stored orders
            // are B=1, A=2, C=3.
            Configuration.setOrderId(requireActivity(), items.get(i).id, i + 1);
            Configuration.setToolbarItemState(requireActivity(), items.get(i).id, items.get(i).isActive);
        }
    }

    private void finish() {
        // The helper's list is rebuilt before the listener runs, so the listener sees the new
        // order and ticks.
        DescriptionToolbarHelper.update(requireActivity());
        dismiss();
        // The listener is only a field filled by setListener, so it is null unless set on this
        // instance.
        if (listener != null) listener.onToolbarChanged();
    }
}
