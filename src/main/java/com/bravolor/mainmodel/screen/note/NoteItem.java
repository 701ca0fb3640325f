/*
 * Holds one note with its id, its text, the id of the entry it belongs to and that entry, and
 * compares notes by id alone.
 */
package com.bravolor.mainmodel.screen.note;

import com.bravolor.mainmodel.helper.DictItem;

/**
 * A note written on a dictionary entry; dictItem is the entry it belongs to. Notes are equal when
 * their ids are, as the note page's lists look them up.
 */
public class NoteItem {
    public int id;
    public String note;
    public int itemId;
    public DictItem dictItem;

    public NoteItem(int id, String note, int itemId, DictItem dictItem) {
        this.id = id;
        this.note = note;
        this.itemId = itemId;
        this.dictItem = dictItem;
    }

    public int getId() {
        return id;
    }

    public int getItemId() {
        return itemId;
    }

    @Override
    public boolean equals(Object obj) {
        // Only id is compared, so a note whose text or entry object differs still matches one with
        // the same id in a list lookup.
        return obj instanceof NoteItem && ((NoteItem) obj).id == id;
    }

    @Override
    public int hashCode() {
        // The id itself is the hash, consistent with equals.
        return id;
    }
}
