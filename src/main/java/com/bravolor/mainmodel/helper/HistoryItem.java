/*
 * Wraps one DictItem so history lists hold the entry that was looked up.
 */
package com.bravolor.mainmodel.helper;

/**
 * An entry the user has looked up.
 */
public class HistoryItem {
    public DictItem dictItem;

    public HistoryItem(DictItem dictItem) {
        this.dictItem = dictItem;
    }
}
