/*
 * Binds a list of DictItem rows into a RecyclerView and routes row gestures to a Listener. Row
 * clicks, long presses and checkbox taps go to the listener, while toggleSelectionItem and
 * removeSelection change the selection from outside; the adapter reads it only to decide whether a
 * tap opens or selects. Whether any id is selected switches every row between selection mode, with
 * checkboxes, and normal mode, with delete buttons, which is why selection changes rebind all
 * rows. The list passed in is kept by reference, and row deletion removes from it directly.
 */
package com.bravolor.mainmodel.helper;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bravolor.model.R;

import java.util.List;

/**
 * The rows of a list page of entries. A tap opens the entry, or toggles it while rows are
 * selected; a long press selects it; the delete button removes it through {@link #delete}. The
 * selection is kept by item id.
 */
public class DictItemAdapter extends RecyclerView.Adapter<DictItemAdapter.DictItemHolder> {

    /**
     * Callbacks for row gestures; onListItemSelect serves both a long press and a tap made while
     * any row is selected, and updateResultLayout gets the item count left after a delete.
     */
    public interface Listener {
        void onCheckBoxClicked(DictItemHolder dictItemHolder);

        void onListItemSelect(DictItemHolder dictItemHolder);

        void onDictItemClick(int position);

        void updateResultLayout(int count);
    }

    /** A row; item is the entry it shows. */
    public static class DictItemHolder extends RecyclerView.ViewHolder {
        /**
         * Set on every bind, so the click handlers made in onCreateViewHolder act on the entry
         * currently shown, not the one the holder was first bound to.
         */
        public DictItem item;
        final CheckBox checkBox;
        final TextView title;
        final TextView subtitle;
        final ImageView noteIcon;
        final ImageView editedIcon;
        final View delete;

        DictItemHolder(View view) {
            super(view);
            checkBox = view.findViewById(R.id.checkbox);
            title = view.findViewById(R.id.title);
            subtitle = view.findViewById(R.id.subtitle);
            noteIcon = view.findViewById(R.id.note_icon);
            editedIcon = view.findViewById(R.id.edited_icon);
            delete = view.findViewById(R.id.delete);
        }
    }

    protected final Context context;
    protected final Listener listener;
    protected final List<DictItem> items;
    /**
     * Keys are item ids, not positions, so a selection stays with its entry when rows move or are
     * removed; this class stores only true and deletes ids instead of storing false, so size()
     * counts the selected rows.
     */
    private final SparseBooleanArray selectedIds = new SparseBooleanArray();
    /**
     * Cached by updateStyle, so binding a row reads no settings.
     */
    private int badgeColor;
    private int textAppearance;

    public DictItemAdapter(Context context, Listener listener, List<DictItem> items) {
        this.context = context;
        this.listener = listener;
        this.items = items;
        // Loads the style before any bind can need it.
        updateStyle();
    }

    /** Removes the entry of a row's delete button; a result above 0 drops the row. */
    protected long delete(int itemId) {
        // Nothing is removed here, so the row stays; a subclass returns a positive count to let
        // the delete handler drop the row.
        return 0;
    }

    /** The row's second line, none when null. */
    protected String subtitle(DictItem item) {
        // Entries without a category get no second line.
        return item.categoryItem != null ? item.categoryItem.title : null;
    }

    public SparseBooleanArray getSelectedIds() {
        return selectedIds;
    }

    public int getSelectedCount() {
        return selectedIds.size();
    }

    public void toggleSelectionItem(DictItemHolder holder) {
        // A missing id reads as false, so the first toggle selects the row and the second
        // unselects it.
        if (selectedIds.get(holder.item.id)) selectedIds.delete(holder.item.id);
        else selectedIds.put(holder.item.id, true);
        // Every row is rebound because selecting the first id or removing the last switches all
        // rows between checkbox and delete button.
        notifyDataSetChanged();
    }

    public void removeSelection() {
        // Clearing leaves selection mode, so after the rebind every row shows its delete button
        // again.
        selectedIds.clear();
        notifyDataSetChanged();
    }

    /** Takes up the app colour again, for badges, and the chosen text appearance, for titles. */
    public void updateStyle() {
        // Rows already on screen keep their old style until rebound, since nothing is notified
        // here.
        badgeColor = Configuration.getPrimaryColor(context);
        textAppearance = Configuration.getTextAppearance(context);
    }

    /**
     * Listeners are attached once per holder here rather than in onBindViewHolder, so they look up
     * the holder's current position and item each time they fire.
     */
    @NonNull
    @Override
    public DictItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        DictItemHolder holder = new DictItemHolder(LayoutInflater.from(context).inflate(R.layout.dict_item_row, parent, false));
        holder.itemView.setOnClickListener(v -> {
            int position = holder.getBindingAdapterPosition();
            // A negative position means the holder is no longer bound to a row, so the tap is
            // ignored.
            if (position < 0) return;
            // While any row is selected, a tap toggles the row like a long press instead of
            // opening the entry.
            if (selectedIds.size() > 0) listener.onListItemSelect(holder);
            else listener.onDictItemClick(position);
        });
        holder.itemView.setOnLongClickListener(v -> {
            listener.onListItemSelect(holder);
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        });
        holder.checkBox.setOnClickListener(v -> listener.onCheckBoxClicked(holder));
        holder.delete.setOnClickListener(v -> {
            int position = holder.getBindingAdapterPosition();
            // The entry leaves the list only when delete reports more than 0; a result of 0, as
            // this class gives, leaves both list and row untouched.
            if (position < 0 || delete(holder.item.id) <= 0) return;
            // The list shrinks before notifyItemRemoved so the adapter count already matches, and
            // the listener then gets the new size, for example 0 after the last row goes.
            items.remove(position);
            notifyItemRemoved(position);
            listener.updateResultLayout(items.size());
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull DictItemHolder holder, int position) {
        DictItem item = items.get(position);
        holder.item = item;
        holder.title.setText(item.title);
        // setTextAppearance also replaces the text colour, so the colours in effect before are
        // saved and put back, changing only size and style.
        ColorStateList titleColors = holder.title.getTextColors();
        holder.title.setTextAppearance(textAppearance);
        holder.title.setTextColor(titleColors);
        String subtitle = subtitle(item);
        holder.subtitle.setText(subtitle);
        // A null subtitle hides the view entirely, so it takes no space under the title.
        holder.subtitle.setVisibility(subtitle == null ? View.GONE : View.VISIBLE);
        holder.noteIcon.setVisibility(item.hasNote ? View.VISIBLE : View.GONE);
        holder.editedIcon.setVisibility(item.isEdited ? View.VISIBLE : View.GONE);
        holder.noteIcon.setColorFilter(badgeColor);
        holder.editedIcon.setColorFilter(badgeColor);
        // Selection mode is judged per bind from the shared set, so rows agree with each other
        // only after a full rebind, which toggleSelectionItem and removeSelection trigger.
        boolean selecting = selectedIds.size() > 0;
        holder.checkBox.setVisibility(selecting ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(selectedIds.get(item.id));
        // While selecting, delete is hidden so only row and checkbox taps act on the rows.
        holder.delete.setVisibility(selecting ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
