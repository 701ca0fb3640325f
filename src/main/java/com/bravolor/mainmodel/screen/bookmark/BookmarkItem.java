/*
 * Pairs a folder id with a word; AddBookmarkItem Actions carry it so pages can update counts and
 * lists.
 */
package com.bravolor.mainmodel.screen.bookmark;

import com.bravolor.mainmodel.helper.DictItem;

/**
 * An entry placed in a bookmark list.
 */
public class BookmarkItem {
    public int bookmarkId;
    public DictItem dictItem;

    public BookmarkItem(int bookmarkId, DictItem dictItem) {
        this.bookmarkId = bookmarkId;
        this.dictItem = dictItem;
    }
}
