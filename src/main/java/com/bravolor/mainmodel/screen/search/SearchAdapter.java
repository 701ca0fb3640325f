package com.bravolor.mainmodel.screen.search;

import com.bravolor.mainmodel.helper.DictItem;

/**
 * The search page's result list.
 */
public class SearchAdapter {

    /** One result row. */
    public static class DictItemHolder {
        public DictItem item;
    }

    /** What the search page does for the list's rows. */
    public interface Listener {
        long onDeleteHistoryItems(int itemId, boolean userInput);

        void onFavoriteAdd(DictItem item);

        void onAddBookmark(DictItem item);

        void updateResultLayout(int size);

        void onDictItemClick(int position);

        void onListItemSelect(DictItemHolder itemHolder);

        void onCheckBoxClicked(DictItemHolder itemHolder);
    }
}
