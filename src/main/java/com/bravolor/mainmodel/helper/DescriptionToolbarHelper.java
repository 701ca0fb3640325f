/*
 * Builds and caches the list of toolbar items shown over a word's description. getAll creates
 * every candidate, loads each item's enabled flag, active flag and order from Configuration, drops
 * disabled ones and sorts by order. init keeps a static copy of that list with inactive items
 * removed as well. update clears the cache and rebuilds it, and get finds an item in any list by
 * id.
 */
package com.bravolor.mainmodel.helper;

import android.app.Activity;

import com.bravolor.model.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DescriptionToolbarHelper {
    /**
     * Stable ids: DescriptionToolbarItem compares by id, and Configuration keys each item's
     * status, state, order and tooltip flag by it.
     */
    public static final int ID_FAVORITE = 1;
    public static final int ID_BOOKMARK = 2;
    public static final int ID_NOTE = 3;
    public static final int ID_SHARE = 4;
    public static final int ID_TTS_TITLE = 5;
    public static final int ID_RANDOM = 6;
    public static final int ID_TTS_DESCRIPTION = 7;
    public static final int ID_NEXT = 8;
    public static final int ID_PREVIOUS = 9;
    public static final int ID_EDIT = 10;

    public static final int ID_VIEW_MODE = 11;
    public static final int ID_TEXT_SIZE_INCREASE = 12;
    public static final int ID_TEXT_SIZE_DECREASE = 13;
    public static final int ID_HISTORY = 14;
    public static final int ID_SETTING = 15;
    public static final int ID_CLIPBOARD = 16;
    public static final int ID_AI = 17;

    /**
     * Static cache shared by init, update and sort(); null until init runs.
     */
    private static List<DescriptionToolbarItem> items;

    public static DescriptionToolbarItem get(List<DescriptionToolbarItem> items, int id) {
        if (items == null) return null;
        //noinspection ConstantConditions
        int index = items.indexOf(new DescriptionToolbarItem(id));
        return index > -1 ? items.get(index) : null;
    }

    public static List<DescriptionToolbarItem> init(Activity activity) {
        // Builds only once; later calls return the same list object even if configuration changed,
        // until update resets it.
        if (items == null) {
            items = getAll(activity);
            for (int i = 0; i < items.size(); i++) {
                // Stepping i back after a removal re-checks the item that slid into the freed
                // slot; without it the following item would be skipped.
                if (!items.get(i).isEnabled() || !items.get(i).isActive()) {
                    items.remove(i);
                    i--;
                }
            }
            sort(items);
        }
        return items;
    }

    public static void update(Activity activity) {
        // Clearing first forces init to rebuild from configuration instead of returning the cached
        // list.
        items = null;
        init(activity);
    }

    /**
     * Returns every item the configuration allows, with status loaded and disabled items removed.
     * Inactive items are kept. AI, share, next, previous, view mode, both text-size items,
     * clipboard and setting are always added before filtering.
     */
    public static List<DescriptionToolbarItem> getAll(Activity activity) {
        List<DescriptionToolbarItem> descriptionToolbarItems = new ArrayList<>();
        // Transparent filter plus animation, so the adapter leaves this drawable untinted and
        // starts it.
        DescriptionToolbarItem aiAssistantItem = new DescriptionToolbarItem(ID_AI,
                R.drawable.ai_assistant_animation,
                R.string.toolbar_item_ai,
                R.string.toolbar_item_ai);
        aiAssistantItem.colorFilter = DescriptionToolbarItem.COLOR_TRANSPARENT;
        aiAssistantItem.animationEnabled = true;
        descriptionToolbarItems.add(aiAssistantItem);
        // Favorite, bookmark, note and history items exist only when their page is visible.
        if (Configuration.getPageVisibility(activity, Configuration.FAVORITE_PAGE_ID)) {
            descriptionToolbarItems.add(new DescriptionToolbarFavoriteItem());
        }
        if (Configuration.getPageVisibility(activity, Configuration.BOOKMARK_PAGE_ID)) {
            descriptionToolbarItems.add(new DescriptionToolbarBookmarkItem());
        }
        if (Configuration.getPageVisibility(activity, Configuration.NOTE_PAGE_ID)) {
            descriptionToolbarItems.add(new DescriptionToolbarNoteItem());
        }
        // TTS support adds two items, one reading the title and one the description.
        if (Configuration.isTtsSupport(activity)) {
            DescriptionToolbarTTSItem ttsTitleItem = new DescriptionToolbarTTSItem(ID_TTS_TITLE,
                    R.drawable.ic_volume_title_24dp,
                    R.string.toolbar_listen_title,
                    R.string.toolbar_listen_title);
            descriptionToolbarItems.add(ttsTitleItem);
            DescriptionToolbarTTSItem ttsDescriptionItem = new DescriptionToolbarTTSItem(ID_TTS_DESCRIPTION,
                    R.drawable.ic_volume_description_24dp,
                    R.string.toolbar_listen_description, R.string.toolbar_listen_description);
            descriptionToolbarItems.add(ttsDescriptionItem);
        }
        if (Configuration.isRandomSupport(activity)) {
            // The extra arguments mark the item customizable and give it a tooltip.
            DescriptionToolbarItem randomItem = new DescriptionToolbarItem(ID_RANDOM,
                    R.drawable.ic_dice_24dp,
                    R.string.toolbar_random,
                    R.string.flashcard_set_random, true, true, R.string.toolbar_random_tooltip);
            descriptionToolbarItems.add(randomItem);
        }
        if (Configuration.isSupportEditWord(activity)) {
            DescriptionToolbarItem editItem = new DescriptionToolbarItem(ID_EDIT,
                    R.drawable.ic_lead_pencil_24dp,
                    R.string.toolbar_edit, R.string.toolbar_edit);
            descriptionToolbarItems.add(editItem);
        }
        if (Configuration.getPageVisibility(activity, Configuration.HISTORY_PAGE_ID)) {
            DescriptionToolbarItem historyItem = new DescriptionToolbarItem(ID_HISTORY,
                    R.drawable.ic_history_24dp,
                    R.string.toolbar_history,
                    R.string.flashcard_set_history);
            descriptionToolbarItems.add(historyItem);
        }
        DescriptionToolbarItem shareItem = new DescriptionToolbarItem(ID_SHARE,
                R.drawable.ic_share_variant_24dp,
                R.string.toolbar_share, R.string.toolbar_share);
        descriptionToolbarItems.add(shareItem);
        DescriptionToolbarItem nextItem = new DescriptionToolbarItem(ID_NEXT,
                R.drawable.ic_arrow_right_24dp,
                R.string.toolbar_next,
                R.string.next, true, true, R.string.toolbar_next_tooltip);
        descriptionToolbarItems.add(nextItem);
        DescriptionToolbarItem previousItem = new DescriptionToolbarItem(ID_PREVIOUS,
                R.drawable.ic_arrow_left_24dp,
                R.string.toolbar_previous,
                R.string.previous, true, true, R.string.toolbar_previous_tooltip);
        descriptionToolbarItems.add(previousItem);
        DescriptionToolbarItem viewModeItem = new DescriptionToolbarItem(ID_VIEW_MODE,
                R.drawable.ic_fullscreen_24dp,
                R.string.toolbar_view_mode, R.string.toolbar_view_mode);
        descriptionToolbarItems.add(viewModeItem);
        DescriptionToolbarItem increaseTextSizeItem = new DescriptionToolbarItem(ID_TEXT_SIZE_INCREASE,
                R.drawable.ic_font_size_increase_24dp,
                R.string.toolbar_font_size_increase,
                R.string.toolbar_font_size_increase);
        descriptionToolbarItems.add(increaseTextSizeItem);
        DescriptionToolbarItem decreaseTextSizeItem = new DescriptionToolbarItem(ID_TEXT_SIZE_DECREASE,
                R.drawable.ic_font_size_decrease_24dp,
                R.string.toolbar_font_size_decrease,
                R.string.toolbar_font_size_decrease);
        descriptionToolbarItems.add(decreaseTextSizeItem);
        DescriptionToolbarItem clipboardItem = new DescriptionToolbarItem(ID_CLIPBOARD,
                R.drawable.ic_content_copy_grey600_24dp,
                R.string.toolbar_clipboard,
                R.string.toolbar_clipboard, true, true, R.string.toolbar_copying_tooltip);
        descriptionToolbarItems.add(clipboardItem);

        DescriptionToolbarSettingItem settingItem = new DescriptionToolbarSettingItem();
        descriptionToolbarItems.add(settingItem);

        // Status is loaded here, after all items exist; an item disabled in configuration is
        // removed, and i is stepped back so the next one is not skipped.
        for (int i = 0; i < descriptionToolbarItems.size(); i++) {
            DescriptionToolbarItem item = descriptionToolbarItems.get(i);
            item.updateStatus(activity);
            if (!item.isEnabled()) {
                descriptionToolbarItems.remove(i);
                i--;
            }
        }


        // Sorted by orderId ascending; Collections.sort is stable, so equal order ids keep the
        // insertion order above.
        sort(descriptionToolbarItems);
        return descriptionToolbarItems;
    }

    /**
     * Re-sorts the cached list in place, for example after order ids on its items changed; does
     * nothing before init.
     */
    public static void sort() {
        if (items == null) return;
        Collections.sort(items, new Comparator<DescriptionToolbarItem>() {
            @Override
            public int compare(DescriptionToolbarItem item1, DescriptionToolbarItem item2) {
                return Integer.compare(item1.orderId, item2.orderId);
            }
        });
    }

    public static void sort(List<DescriptionToolbarItem> items) {
        if (items == null) return;
        Collections.sort(items, new Comparator<DescriptionToolbarItem>() {
            @Override
            public int compare(DescriptionToolbarItem item1, DescriptionToolbarItem item2) {
                return Integer.compare(item1.orderId, item2.orderId);
            }
        });
    }
}
