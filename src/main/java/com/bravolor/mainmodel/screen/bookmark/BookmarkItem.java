package com.bravolor.mainmodel.screen.bookmark;

/**
 * An entry placed in a bookmark list.
 */
public class BookmarkItem {
}
