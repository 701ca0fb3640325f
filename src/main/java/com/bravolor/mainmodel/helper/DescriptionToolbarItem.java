/*
 * Describes one toolbar button: its id, icon and strings, tint and animation flags, and the status
 * loaded from Configuration. Identity is the id alone, which lets DescriptionToolbarHelper.get
 * find an item from a bare id; running state lives only in memory and drives the adapter's
 * progress bar.
 */
package com.bravolor.mainmodel.helper;

import android.app.Activity;

import com.bravolor.model.R;

public class DescriptionToolbarItem {
    /**
     * Sentinel tints read by the adapter: TRANSPARENT clears the tint and THEME applies the
     * default grey.
     */
    public final static int COLOR_TRANSPARENT = -2;
    public final static int COLOR_THEME = -1;

    public int id;
    /**
     * Filled by updateStatus; stays 0 on items whose status was never loaded.
     */
    public int orderId;
    public int imageResourceId;
    public int titleResourceId;
    public int secondTitleResId;
    public int layoutBackground = R.drawable.shape_button_background;
    public int colorFilter = COLOR_THEME;
    public int tooltipTextId = 0;
    public boolean animationEnabled = false;
    /**
     * Both false until updateStatus or a setter runs; the helper drops items lacking either.
     */
    private boolean isActive;
    private boolean isEnabled;
    private boolean isRunning = false;
    public boolean isCustomizable = false;
    public boolean isLongPressEnabled = true;
    private boolean showTooltip = false;

    public DescriptionToolbarItem() {
    }

    public DescriptionToolbarItem(int id) {
        this.id = id;
    }

    public DescriptionToolbarItem(int id, int imageResourceId, int titleResourceId, int secondTitleResId) {
        this.id = id;
        this.imageResourceId = imageResourceId;
        this.titleResourceId = titleResourceId;
        this.secondTitleResId = secondTitleResId;
    }

    public DescriptionToolbarItem(int id,
                                  int imageResourceId, int titleResourceId, int secondTitleResId,
                                  boolean isCustomizable, boolean showTooltip, int tooltipTextId) {
        this.id = id;
        this.imageResourceId = imageResourceId;
        this.titleResourceId = titleResourceId;
        this.secondTitleResId = secondTitleResId;
        this.isCustomizable = isCustomizable;
        this.showTooltip = showTooltip;
        this.tooltipTextId = tooltipTextId;
    }

    public void setRunning(boolean running) {
        isRunning = running;
    }

    public boolean isRunning() {
        return isRunning;
    }

    /**
     * Reads three values keyed by id; no other field is touched.
     */
    public void updateStatus(Activity activity) {
        isEnabled = Configuration.getToolbarItemStatus(activity, id);
        isActive = Configuration.getToolbarItemState(activity, id);
        orderId = Configuration.getOrderId(activity, id);
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    /**
     * Compares ids only, so two items with different icons but the same id are equal; hashCode
     * returns the id to match.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof DescriptionToolbarItem)) return false;
        DescriptionToolbarItem item = (DescriptionToolbarItem) obj;
        return this.id == item.id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    public boolean showTooltip() {
        return showTooltip;
    }

    /**
     * Stored in Configuration by id, so the flag carries over to new instances of the same item.
     */
    public void setTooltipShowed(Activity activity) {
        Configuration.setToolbarItemTooltipShowedState(activity, id, true);
    }

    public boolean isTooltipShowed(Activity activity) {
        return Configuration.getToolbarItemTooltipShowedState(activity, id);
    }

    public int getTooltipTextId() {
        // A negative id falls back to the empty string resource; the default 0 is returned
        // unchanged.
        return tooltipTextId > -1 ? tooltipTextId : R.string.empty_string;
    }
}
