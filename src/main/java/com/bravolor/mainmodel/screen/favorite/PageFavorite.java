/*
 * Fills the base list page from the favourites query in the current sort order, and turns delete
 * and clear into database changes followed by Actions to the other pages. Actions from other pages
 * come back through onAddFavorite, onDeleteFavorite and onClearFavorites to change the list in
 * place. The sort order lives only in this instance and is not saved.
 */
package com.bravolor.mainmodel.screen.favorite;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.annotation.NonNull;

import com.bravolor.mainmodel.helper.Action;
import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.mainmodel.helper.DictItem;
import com.bravolor.mainmodel.pages.ItemListPage;
import com.bravolor.model.R;

import java.util.List;

/**
 * The favourites page (id 3): the favourite words, newest first or in the order picked from the
 * menu, which also clears, refreshes and reads them aloud.
 */
public class PageFavorite extends ItemListPage {
    /**
     * Starts newest first each time the page is created.
     */
    private int sortType = Configuration.SORT_BY_DATE_DESC;
    /**
     * Kept so the renew item can tick the default sort again.
     */
    private MenuItem defaultSortMenuItem;

    @Override
    public int getFragmentId() {
        return Configuration.FAVORITE_PAGE_ID;
    }

    @Override
    public String getTitle() {
        return getString(R.string.nav_favorite_title);
    }

    @Override
    protected List<DictItem> query(int offset) {
        return db.getFavoriteItems(offset, sortType);
    }

    @Override
    protected boolean remove(int itemId) {
        // Every listed row is a favourite, so the toggle removes it.
        if (db.updateFavorite(itemId, false) != 0) return false;
        // Reached only when updateFavorite returns 0; other pages then drop the favourite too.
        componentBox.sendProcess(new Action.DeleteFavorite(getFragmentId(), itemId));
        return true;
    }

    @Override
    protected void clearAll() {
        // A negative result sends no Action, so the other pages keep their lists.
        if (db.clearFavorites() > -1) componentBox.sendProcess(new Action.ClearFavorites(getFragmentId()));
    }

    @Override
    protected boolean canAddFavorites() {
        return false;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.favorite_options_menu, menu);
        defaultSortMenuItem = menu.findItem(R.id.menu_favorite_sort_by_date_desc);
        listMenuItems.clear();
        listMenuItems.add(menu.findItem(R.id.menu_favorite_clear_items));
        listMenuItems.add(menu.findItem(R.id.menu_favorite_tts));
        // The read-aloud item shows only where text-to-speech is supported.
        menu.findItem(R.id.menu_favorite_tts).setVisible(Configuration.isTtsSupport(getContext()));
        updateResultLayout(items.size());
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // Any other item in the sort group falls back to newest first.
        if (item.getGroupId() == R.id.favorite_sort_group) {
            item.setChecked(true);
            if (id == R.id.menu_favorite_sort_by_date_asc) sortType = Configuration.SORT_BY_DATE_ASC;
            else if (id == R.id.menu_favorite_sort_by_name_asc) sortType = Configuration.SORT_BY_NAME_ASC;
            else if (id == R.id.menu_favorite_sort_by_name_desc) sortType = Configuration.SORT_BY_NAME_DESC;
            else sortType = Configuration.SORT_BY_DATE_DESC;
            reload();
        } else if (id == R.id.menu_favorite_clear_items) confirmClear();
        else if (id == R.id.menu_favorite_renew) {
            // Renew resets the order to newest first and ticks that item before querying again.
            sortType = Configuration.SORT_BY_DATE_DESC;
            if (defaultSortMenuItem != null) defaultSortMenuItem.setChecked(true);
            reload();
        } else if (id == R.id.menu_favorite_tts) listen(listedIds());
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAddFavorite(DictItem dictItem) {
        // The flag passed tells addItem whether the list is sorted newest first.
        addItem(dictItem, sortType == Configuration.SORT_BY_DATE_DESC);
    }

    @Override
    public void onDeleteFavorite(int itemId) {
        dropItem(itemId);
    }

    @Override
    public void onClearFavorites() {
        // The whole list is queried again.
        reload();
    }

    public static void finish() {
    }
}
