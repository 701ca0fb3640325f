/*
 * Passes every value to the base item unchanged, so callers choose this button's id, icon and both
 * title strings.
 */
package com.bravolor.mainmodel.helper;

/**
 * Description toolbar item that reads the title or the description aloud.
 */
public class DescriptionToolbarTTSItem extends DescriptionToolbarItem {

    public DescriptionToolbarTTSItem(int id, int imageResourceId, int titleResourceId, int secondTitleResId) {
        super(id, imageResourceId, titleResourceId, secondTitleResId);
    }
}
