package com.bravolor.mainmodel.dialogs;

import com.bravolor.mainmodel.helper.DictItem;

/**
 * Told about the word the add dialog saved.
 */
public abstract class AddDialogAbstractListener {
    public abstract void itemAdded(DictItem addedItem);
}
