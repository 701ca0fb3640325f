/*
 * Fixes the bookmark toolbar button's id, icon and label, passing the same label string as both
 * its title and second title.
 */
package com.bravolor.mainmodel.helper;

import com.bravolor.model.R;

/**
 * Description toolbar item for adding the entry to a bookmark list.
 */
public class DescriptionToolbarBookmarkItem extends DescriptionToolbarItem {

    public DescriptionToolbarBookmarkItem() {
        super(DescriptionToolbarHelper.ID_BOOKMARK, R.drawable.ic_bookmark_24dp,
                R.string.toolbar_bookmark, R.string.toolbar_bookmark);
    }
}
