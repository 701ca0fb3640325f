/*
 * Fills the shared item list from the database's history calls and sends removal and clearing to
 * them as well. Each time the options menu is inflated, its clear and read-aloud items are handed
 * to the base class through listMenuItems. History callbacks keep the list ordered: a word opened
 * again is taken out of its old place and added anew, and a cleared history triggers a full
 * reload.
 */
package com.bravolor.mainmodel.pages;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.annotation.NonNull;

import com.bravolor.mainmodel.helper.Action;
import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.mainmodel.helper.DictItem;
import com.bravolor.mainmodel.helper.HistoryItem;
import com.bravolor.model.R;

import java.util.List;

/**
 * The history page (id 2): the words opened, each once, the latest first; the menu clears,
 * refreshes and reads them aloud.
 */
public class PageHistory extends ItemListPage {

    @Override
    public int getFragmentId() {
        return Configuration.HISTORY_PAGE_ID;
    }

    @Override
    public String getTitle() {
        return getString(R.string.nav_history_title);
    }

    @Override
    protected List<DictItem> query(int offset) {
        return db.getHistoryItems(offset);
    }

    @Override
    protected boolean remove(int itemId) {
        return db.deleteHistoryItem(itemId);
    }

    @Override
    protected void clearAll() {
        // A result of -1 from clearHistory is treated as failure, so the clear action is sent only
        // after the delete went through.
        if (db.clearHistory() > -1) componentBox.sendProcess(new Action.ClearHistory(getFragmentId()));
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.history_options_menu, menu);
        // Each inflation brings a new Menu, so items kept from the previous one are dropped before
        // the current ones are collected for updateResultLayout.
        listMenuItems.clear();
        listMenuItems.add(menu.findItem(R.id.menu_history_clear_items));
        listMenuItems.add(menu.findItem(R.id.menu_history_tts));
        menu.findItem(R.id.menu_history_tts).setVisible(Configuration.isTtsSupport(getContext()));
        updateResultLayout(items.size());
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_history_clear_items) confirmClear();
        else if (id == R.id.menu_history_renew) reload();
        else if (id == R.id.menu_history_tts) listen(listedIds());
        return super.onOptionsItemSelected(item);
    }

    /** A word opened again moves to the top. */
    @Override
    public void onAddHistoryItem(HistoryItem historyItem) {
        // The lookup relies on DictItem equality; a word not yet listed gives -1 and is simply
        // added.
        int index = items.indexOf(historyItem.dictItem);
        if (index > -1) {
            items.remove(index);
            adapter.notifyItemRemoved(index);
        }
        addItem(historyItem.dictItem, true);
    }

    @Override
    public void onClearHistory() {
        reload();
    }

    public static void finish() {
    }
}
