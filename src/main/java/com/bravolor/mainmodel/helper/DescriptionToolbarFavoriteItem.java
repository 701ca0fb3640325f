/*
 * Fixes the favourite toolbar button's id, icon and label, passing the same label string as both
 * its title and second title.
 */
package com.bravolor.mainmodel.helper;

import com.bravolor.model.R;

/**
 * Description toolbar item for the entry's favourite mark.
 */
public class DescriptionToolbarFavoriteItem extends DescriptionToolbarItem {

    public DescriptionToolbarFavoriteItem() {
        super(DescriptionToolbarHelper.ID_FAVORITE, R.drawable.ic_favorite_24dp,
                R.string.toolbar_favorite, R.string.toolbar_favorite);
    }
}
