/*
 * Binds the note list to rows and turns taps, long presses, checkbox taps and delete presses into
 * calls on the Listener. The adapter holds the caller's list by reference and removes a row from
 * it itself, but only once onDeleteNote reports success. The selection lives here as
 * NoteItemHolder entries matched by note id, so a holder built fresh from a bound row finds the
 * one stored earlier. Whether anything is selected changes every row, showing checkboxes and
 * hiding delete buttons, which is why each selection change redraws the whole list.
 */
package com.bravolor.mainmodel.screen.note;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.model.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the notes page: the word and its note. A tap opens the word, or toggles the row while
 * notes are selected; a long press selects it; the delete button deletes the note. The selection
 * keeps the notes in the order they were picked.
 */
public class NoteAdapter extends RecyclerView.Adapter<NoteAdapter.RowHolder> {

    /**
     * Row taps never change the selection themselves; it changes only when toggleSelectionItem or
     * removeSelection is called, for example by the listener in answer to onListItemSelect or
     * onCheckBoxClicked.
     */
    public interface Listener {
        void onNoteItemClick(int position);

        /** Deletes the note; true when it was deleted. */
        boolean onDeleteNote(NoteItem noteItem, boolean deleteCheck);

        void onCheckBoxClicked(NoteItemHolder noteItemHolder);

        void onListItemSelect(NoteItemHolder noteItemHolder);

        /**
         * Gets the number of notes left after a delete, e.g. 4 once one of 5 notes is removed.
         */
        void updateResultLayout(int count);
    }

    /** A selected note; holders are equal when their note ids are. */
    public static class NoteItemHolder {
        public final int noteId;
        public NoteItem noteItem;

        public NoteItemHolder(int noteId, NoteItem noteItem) {
            this.noteId = noteId;
            this.noteItem = noteItem;
        }

        @Override
        public boolean equals(Object obj) {
            // Both equals and hashCode use noteId alone, so the list's remove and contains match
            // by id and the noteItem reference plays no part.
            return obj instanceof NoteItemHolder && ((NoteItemHolder) obj).noteId == noteId;
        }

        @Override
        public int hashCode() {
            return noteId;
        }
    }

    /**
     * noteItem is set on every bind and read by the click handlers; selection() needs it set, and
     * the shown code calls it only for a bound row.
     */
    static class RowHolder extends RecyclerView.ViewHolder {
        NoteItem noteItem;
        final CheckBox checkBox;
        final TextView title;
        final TextView note;
        final ImageView editedIcon;
        final View delete;

        RowHolder(View view) {
            super(view);
            checkBox = view.findViewById(R.id.checkbox);
            title = view.findViewById(R.id.title);
            note = view.findViewById(R.id.subtitle);
            editedIcon = view.findViewById(R.id.edited_icon);
            delete = view.findViewById(R.id.delete);
            // The row layout's note icon is hidden for every row here.
            view.findViewById(R.id.note_icon).setVisibility(View.GONE);
        }

        /**
         * Builds a new holder on each call; it is equal to a stored one for the same note id.
         */
        NoteItemHolder selection() {
            return new NoteItemHolder(noteItem.getId(), noteItem);
        }
    }

    private final Context context;
    private final Listener listener;
    private final List<NoteItem> noteItems;
    /**
     * Selected notes in pick order; an empty list means no selection is under way.
     */
    private final List<NoteItemHolder> selectedIds = new ArrayList<>();
    private int badgeColor;
    private int textAppearance;

    public NoteAdapter(Context context, Listener listener, List<NoteItem> noteItems) {
        this.context = context;
        this.listener = listener;
        this.noteItems = noteItems;
        updateStyle();
    }

    public List<NoteItemHolder> getSelectedIds() {
        return selectedIds;
    }

    public int getSelectedCount() {
        return selectedIds.size();
    }

    public void toggleSelectionItem(NoteItemHolder noteItemHolder) {
        // remove returns false when the note wasn't selected, so one call both unselects and
        // selects; a new pick goes to the end, so picking ids 3, 8 and then 3 again leaves [8].
        if (!selectedIds.remove(noteItemHolder)) selectedIds.add(noteItemHolder);
        // Every row is redrawn, since going from none selected to one, or back, changes the
        // checkbox and delete visibility of all rows.
        notifyDataSetChanged();
    }

    public void removeSelection() {
        selectedIds.clear();
        notifyDataSetChanged();
    }

    /** Takes up the app colour again, for badges, and the chosen text appearance, for titles. */
    public void updateStyle() {
        // Values are read once here; rows already shown keep their old look until they are bound
        // again.
        badgeColor = Configuration.getPrimaryColor(context);
        textAppearance = Configuration.getTextAppearance(context);
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RowHolder holder = new RowHolder(LayoutInflater.from(context).inflate(R.layout.dict_item_row, parent, false));
        holder.itemView.setOnClickListener(v -> {
            int position = holder.getBindingAdapterPosition();
            // A holder that is being removed or not yet laid out reports a negative position, and
            // the tap is then ignored.
            if (position < 0) return;
            // While anything is selected, a tap goes to selection instead of opening the note.
            if (selectedIds.size() > 0) listener.onListItemSelect(holder.selection());
            else listener.onNoteItemClick(position);
        });
        holder.itemView.setOnLongClickListener(v -> {
            // A long press always goes to selection and returns true, so the event counts as
            // handled.
            listener.onListItemSelect(holder.selection());
            return true;
        });
        holder.checkBox.setOnClickListener(v -> listener.onCheckBoxClicked(holder.selection()));
        holder.delete.setOnClickListener(v -> {
            int position = holder.getBindingAdapterPosition();
            // The row is removed only when the listener reports the note deleted; otherwise list
            // and rows stay as they are.
            if (position < 0 || !listener.onDeleteNote(holder.noteItem, true)) return;
            // Removing from the caller's list at the same position that is notified keeps list and
            // rows in step, and notifyItemRemoved animates just this row out.
            noteItems.remove(position);
            notifyItemRemoved(position);
            listener.updateResultLayout(noteItems.size());
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        NoteItem noteItem = noteItems.get(position);
        holder.noteItem = noteItem;
        holder.title.setText(noteItem.dictItem.title);
        // setTextAppearance can replace the text colour with the appearance's own, so the current
        // colours are kept first and put back after, taking only size and style from the chosen
        // appearance.
        ColorStateList titleColors = holder.title.getTextColors();
        holder.title.setTextAppearance(textAppearance);
        holder.title.setTextColor(titleColors);
        holder.note.setText(noteItem.note);
        holder.editedIcon.setVisibility(noteItem.dictItem.isEdited ? View.VISIBLE : View.GONE);
        // The edited badge is tinted with the app colour read in updateStyle.
        holder.editedIcon.setColorFilter(badgeColor);
        boolean selecting = selectedIds.size() > 0;
        holder.checkBox.setVisibility(selecting ? View.VISIBLE : View.GONE);
        // contains compares by note id, so the freshly built holder finds the stored one.
        holder.checkBox.setChecked(selectedIds.contains(holder.selection()));
        // Delete and checkbox swap places: exactly one of them shows, depending on whether
        // anything is selected.
        holder.delete.setVisibility(selecting ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return noteItems.size();
    }
}
