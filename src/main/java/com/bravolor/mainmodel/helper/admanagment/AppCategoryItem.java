/*
 * Identifies an app category by its name alone, with index carried as data that equality ignores.
 */
package com.bravolor.mainmodel.helper.admanagment;

import java.util.Objects;

/**
 * One category of an app with its position in the app's list. Two items are equal when their
 * category is, whatever the index, so AppCategory.contains finds an item by category alone.
 */
public class AppCategoryItem {
    public int index;
    public String category;

    public AppCategoryItem(int index, String category) {
        this.index = index;
        this.category = category;
    }

    /**
     * Leaves index at 0, which is enough for lookups since equality ignores it.
     */
    public AppCategoryItem(String category) {
        this.category = category;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof AppCategoryItem)) return false;
        // Objects.equals treats two null categories as equal, and hashCode agrees by hashing the
        // same field.
        return Objects.equals(category, ((AppCategoryItem) obj).category);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(category);
    }
}
