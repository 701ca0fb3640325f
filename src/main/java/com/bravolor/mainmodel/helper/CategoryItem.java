/*
 * Holds one category or folder of the dictionary tree, extending DictItem with a parent link,
 * counts of items and subfolders, display flags and an extra Bundle. Static helpers provide one
 * shared root item and turn a category number into a drawable resource id. Each id lookup is
 * cached in a map that lasts as long as the class stays loaded.
 */
package com.bravolor.mainmodel.helper;

import android.content.Context;
import android.os.Bundle;

import com.bravolor.model.R;

import java.util.HashMap;

public class CategoryItem extends DictItem {
    /**
     * The parent id of the category
     */
    public int parentId;
    public int index_1, index_2;
    /**
     * The number of items that the
     * folder contains.
     */
    public int itemCount;
    /**
     * The number of folders in the folder
     */
    public int folderCount;
    /**
     * Has its corresponding icon file
     * in the drawable folder.
     */
    public boolean hasIcon;
    public String searchTitle;
    public boolean isNew;
    public boolean isUpdated;
    /**
     * A bundle for storing extra data
     */
    public Bundle bundle;

    public boolean isAdded;


    public CategoryItem() {
        super();
    }

    /**
     * Created lazily on the first root() call and then shared; with id 0 and parentId 0 it is its
     * own parent.
     */
    private static CategoryItem rootItem;

    /**
     * Maps names such as "ic_category_5" or "ic_category_large_5" to resolved ids, fallbacks
     * included, so each name is looked up only once.
     */
    private static HashMap<String, Integer> iconMap = new HashMap<>();

    private final static int smallIcon = R.drawable.ic_folder_single_small;
    private final static int largeIcon = R.drawable.ic_folder_personal;

    public static int defaultSmallIcon() {
        return smallIcon;
    }
    public static int defaultLargeIcon() {
        return largeIcon;
    }

    public static CategoryItem root() {
        if (rootItem == null) {
            rootItem = new CategoryItem();
            rootItem.folderCount = 1;
            rootItem.id = 0;
            rootItem.parentId = 0;
        }
        return rootItem;
    }

    /**
     * For value 7 and isLarge false it looks up drawable "ic_category_7"; getIdentifier returns 0
     * when no such drawable exists, and then the default small folder icon is used and cached
     * under that name.
     */
    public static int getIcon(int value, boolean isLarge, Context context) {
        String iconId = isLarge ? "ic_category_large_" : "ic_category_";

        String key = iconId + value;
        if (!iconMap.containsKey(key)) {
            int iconResId = context.getResources().getIdentifier(key, "drawable", context.getPackageName());
            if (iconResId == 0) {
                iconResId = isLarge ? defaultLargeIcon() : defaultSmallIcon();
            }
            iconMap.put(key, iconResId);
            return iconResId;
        } else {
            return iconMap.get(key);
        }
    }

    @Override
    public String toString() {
        return "CategoryItem{" +
                "title='" + title + '\'' +
                ", searchTitle='" + searchTitle + '\'' +
                ", parentId=" + parentId +
                ", index_1=" + index_1 +
                ", index_2=" + index_2 +
                ", itemCount=" + itemCount +
                ", folderCount=" + folderCount +
                ", hasIcon=" + hasIcon +
                ", isNew=" + isNew +
                ", isUpdated=" + isUpdated +
                ", bundle=" + bundle +
                ", isAdded=" + isAdded +
                '}';
    }
}
