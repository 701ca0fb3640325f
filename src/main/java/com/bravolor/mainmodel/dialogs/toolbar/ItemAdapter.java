/*
 * Shows a list of toolbar items as draggable rows, each with a title, an icon and a checkbox.
 * Tapping a row flips its checkbox and writes the new state straight into that item's isActive
 * field, so the list passed to the constructor is changed in place. Row ids come from each item's
 * id, which the drag library needs to track rows while they move.
 */
package com.bravolor.mainmodel.dialogs.toolbar;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravolor.mainmodel.dialogs.DescriptionToolbarManager;
import com.bravolor.model.R;
import com.woxthebox.draglistview.DragItemAdapter;

import java.util.List;

public class ItemAdapter extends DragItemAdapter<DescriptionToolbarManager.ToolbarItem, ItemAdapter.ViewHolder> {

    private int mLayoutId;
    private int mGrabHandleId;
    private boolean mDragOnLongPress;

    public ItemAdapter(List<DescriptionToolbarManager.ToolbarItem> list, int layoutId, int grabHandleId, boolean dragOnLongPress) {
        mLayoutId = layoutId;
        mGrabHandleId = grabHandleId;
        mDragOnLongPress = dragOnLongPress;
        // Stable ids are turned on before the list is set, and getUniqueItemId supplies them, so
        // no two items should share an id.
        setHasStableIds(true);
        setItemList(list);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Lets the drag base class bind its own state for this row before the row's views are
        // filled in.
        super.onBindViewHolder(holder, position);
        DescriptionToolbarManager.ToolbarItem item = mItemList.get(position);
        holder.mText.setText(item.titleResId);
        holder.mIcon.setImageResource(item.iconResId);

        holder.itemView.setTag(mItemList.get(position));
        holder.mCheckBox.setChecked(mItemList.get(position).isActive);
        // Skips the checkbox animation, so a recycled row shows the new item's state at once
        // instead of animating from the previous item's state.
        holder.mCheckBox.jumpDrawablesToCurrentState();

        // A new listener replaces the old one on every bind and captures this item, so a recycled
        // holder only ever updates the item it currently shows.
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.mCheckBox.setChecked(!holder.mCheckBox.isChecked());

                item.isActive = holder.mCheckBox.isChecked();
            }
        });


    }


    @Override
    public long getUniqueItemId(int position) {
        return mItemList.get(position).id;
    }

    class ViewHolder extends DragItemAdapter.ViewHolder {
        View mainLayout;
        ImageView mIcon;
        TextView mText;
        CheckBox mCheckBox;

        ViewHolder(final View itemView) {
            // Reads the adapter's grab handle id and long-press flag, which is why this holder is
            // an inner, non-static class.
            super(itemView, mGrabHandleId, mDragOnLongPress);
            // The layout given as mLayoutId must contain these four ids, or the fields stay null
            // and binding fails.
            mainLayout = itemView.findViewById(R.id.item_layout);
            mIcon = itemView.findViewById(R.id.icon);
            mText = itemView.findViewById(R.id.text);
            mCheckBox = itemView.findViewById(R.id.checkbox);
        }
    }
}
