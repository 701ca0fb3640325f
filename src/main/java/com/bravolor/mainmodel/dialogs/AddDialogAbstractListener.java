package com.bravolor.mainmodel.dialogs;

import com.bravolor.mainmodel.helper.DictItem;

/**
 * Told what EditManagerKt did to a word; callers override the events they need.
 */
public abstract class AddDialogAbstractListener {

    /** A new word was added; null when the database refused it. */
    public void itemAdded(DictItem addedItem) {
    }

    /** The word's body was changed; the item as it reads now. */
    public void itemEdited(DictItem item) {
    }

    /** The word's own body is back; the item as it reads now. */
    public void itemRestored(DictItem item) {
    }

    /** A word the user had added was removed. */
    public void itemDeleted(int itemId) {
    }
}
