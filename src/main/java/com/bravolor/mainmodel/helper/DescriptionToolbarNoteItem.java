/*
 * Fixes the note toolbar button's id, icon and label, passing the same label string as both its
 * title and second title.
 */
package com.bravolor.mainmodel.helper;

import com.bravolor.model.R;

/**
 * Description toolbar item for the entry's note.
 */
public class DescriptionToolbarNoteItem extends DescriptionToolbarItem {

    public DescriptionToolbarNoteItem() {
        super(DescriptionToolbarHelper.ID_NOTE, R.drawable.ic_note_24dp,
                R.string.toolbar_note, R.string.toolbar_note);
    }
}
