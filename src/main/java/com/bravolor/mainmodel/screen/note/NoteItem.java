package com.bravolor.mainmodel.screen.note;

import com.bravolor.mainmodel.helper.DictItem;

/**
 * A note written on a dictionary entry; dictItem is the entry it belongs to.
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
}
