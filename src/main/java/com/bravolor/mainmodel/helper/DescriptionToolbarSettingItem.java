/*
 * Fixes the settings toolbar button's id, icon and label, passing the same label string as both
 * its title and second title.
 */
package com.bravolor.mainmodel.helper;

import com.bravolor.model.R;

/**
 * Description toolbar item for the toolbar's settings.
 */
public class DescriptionToolbarSettingItem extends DescriptionToolbarItem {

    public DescriptionToolbarSettingItem() {
        super(DescriptionToolbarHelper.ID_SETTING, R.drawable.ic_settings_24dp,
                R.string.toolbar_setting, R.string.toolbar_setting);
    }
}
