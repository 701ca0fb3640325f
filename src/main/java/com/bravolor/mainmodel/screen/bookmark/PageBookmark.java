/*
 * Runs one list page in two modes, chosen by whether bookmark is null: the folder list, shown
 * through FolderAdapter, or one folder's words, shown through the base page's adapter and query.
 * open and close switch modes by swapping the list adapter, the toolbar and the options menu, and
 * finish any action mode first. The bookmarks list is shared by the folder rows, the toolbar
 * spinner and indexOf, and the on… callbacks keep it and the open folder in step with Actions sent
 * by other pages or by BookmarkManager. Sorting is stored per folder id and read when a folder
 * opens.
 */
package com.bravolor.mainmodel.screen.bookmark;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.RecyclerView;

import com.bravolor.mainmodel.helper.Action;
import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.mainmodel.helper.DictItem;
import com.bravolor.mainmodel.helper.Helper;
import com.bravolor.mainmodel.pages.ItemListPage;
import com.bravolor.model.R;
import com.bravolor.model.databinding.ToolbarBookmarkCustomViewBinding;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The bookmark page (id 5): the folders with their colour and number of words; a tap opens a
 * folder's words, a long press deletes the folder. Inside a folder the toolbar spinner switches
 * folders, back returns to the list, and the menu sorts (kept per folder), reads aloud, empties,
 * edits or deletes it. New and edited folders come from BookmarkManager.
 */
public class PageBookmark extends ItemListPage {
    /**
     * All folders, in the order the database returns them; a row position and a spinner position
     * both index this list.
     */
    private final List<Bookmark> bookmarks = new ArrayList<>();
    private FolderAdapter folderAdapter;
    /** The open folder, null on the folder list. */
    private Bookmark bookmark;
    /**
     * Read from the stored setting for the open folder each time a folder is opened, so every
     * folder keeps its own order.
     */
    private int sortType;
    /**
     * Created once, the first time a folder is open and an action bar exists, then reused.
     */
    private ToolbarBookmarkCustomViewBinding toolbarBinding;

    @Override
    public int getFragmentId() {
        return Configuration.BOOKMARK_PAGE_ID;
    }

    @Override
    public String getTitle() {
        return getString(R.string.nav_bookmark_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        folderAdapter = new FolderAdapter();
        super.onCreate(savedInstanceState);
        loadFolders();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The list shows folder rows only on the folder list; with a folder open its adapter is
        // left untouched here.
        if (bookmark == null) list.setAdapter(folderAdapter);
        return view;
    }

    /**
     * Re-reads every folder, including counts; the result count follows the folder count only
     * while no folder is open.
     */
    private void loadFolders() {
        bookmarks.clear();
        bookmarks.addAll(db.getBookmarks());
        folderAdapter.notifyDataSetChanged();
        if (bookmark == null) updateResultLayout(0);
    }

    /**
     * Linear search by id; returns -1 when the folder is not in the list.
     */
    private int indexOf(int bookmarkId) {
        for (int i = 0; i < bookmarks.size(); i++) if (bookmarks.get(i).id == bookmarkId) return i;
        return -1;
    }

    /** Shows the folder's words. */
    public void open(Bookmark folder) {
        // Any selection from the previous list is ended first, and sortType is set before reload
        // so query uses this folder's order.
        finishActionMode();
        bookmark = folder;
        sortType = Configuration.getBookmarkOrderType(folder.id, getContext());
        // list is null when the view does not exist yet; onCreateView then leaves the base adapter
        // in place because bookmark is set.
        if (list != null) list.setAdapter(adapter);
        reload();
        customizeToolbar();
        requireActivity().invalidateOptionsMenu();
    }

    /** Back to the folder list. */
    private void close() {
        // items is emptied so the word rows of the folder just left are dropped.
        finishActionMode();
        bookmark = null;
        items.clear();
        if (list != null) list.setAdapter(folderAdapter);
        loadFolders();
        customizeToolbar();
        requireActivity().invalidateOptionsMenu();
    }

    @Override
    public boolean onBackPressed() {
        // On the folder list nothing changes and true is returned; inside a folder it closes the
        // folder and returns false.
        if (bookmark == null) return true;
        close();
        return false;
    }

    @Override
    protected List<DictItem> query(int offset) {
        // Read once, so the null check and the query use the same folder.
        Bookmark folder = bookmark;
        return folder == null ? Collections.emptyList() : db.getBookmarkItems(folder.id, offset, sortType);
    }

    @Override
    protected boolean remove(int itemId) {
        // The count drops only after the database reports the row deleted; the Action lets other
        // pages drop it too.
        if (!db.deleteBookmarkItem(bookmark.id, itemId)) return false;
        bookmark.itemsCount--;
        componentBox.sendProcess(new Action.DeleteBookmarkItem(getFragmentId(), bookmark.id, itemId));
        return true;
    }

    @Override
    protected void clearAll() {
        // A negative result leaves the count and the other pages unchanged.
        if (db.clearBookmarkItems(bookmark.id) < 0) return;
        bookmark.itemsCount = 0;
        componentBox.sendProcess(new Action.DeleteBookmarkItems(getFragmentId(), bookmark.id));
    }

    @Override
    public void updateResultLayout(int count) {
        // On the folder list the count argument is ignored; with 4 folders, updateResultLayout(0)
        // passes 4.
        super.updateResultLayout(bookmark == null ? bookmarks.size() : count);
    }

    /** In a folder, the spinner of folders takes the title's place. */
    @Override
    public void customizeToolbar() {
        // On the folder list, or without an action bar, the base title is used.
        ActionBar bar = componentBox == null ? null : componentBox.getSupportActionBar();
        if (bookmark == null || bar == null) {
            super.customizeToolbar();
            return;
        }
        if (toolbarBinding == null) {
            toolbarBinding = ToolbarBookmarkCustomViewBinding.inflate(getLayoutInflater());
            // The arrow icon opens the spinner's dropdown.
            toolbarBinding.bookmarkToolbarDownIcon.setOnClickListener(v -> toolbarBinding.bookmarkToolbarSpinner.performClick());
            toolbarBinding.bookmarkToolbarSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Selecting the folder already open does nothing, so setting the selection
                    // programmatically does not reopen it; the size check guards against a
                    // position from an older list.
                    if (bookmark != null && position < bookmarks.size() && bookmarks.get(position).id != bookmark.id) open(bookmarks.get(position));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
        List<String> titles = new ArrayList<>();
        for (Bookmark folder : bookmarks) titles.add(folder.title);
        // A new adapter is built from the current folders each time, so added or renamed folders
        // appear.
        ArrayAdapter<String> titlesAdapter = new ArrayAdapter<>(requireContext(), R.layout.toolbar_bookmark_spinner_item, R.id.text1, titles);
        titlesAdapter.setDropDownViewResource(R.layout.toolbar_bookmark_spinner_dropdown_item);
        toolbarBinding.bookmarkToolbarSpinner.setAdapter(titlesAdapter);
        // false selects without animation.
        toolbarBinding.bookmarkToolbarSpinner.setSelection(indexOf(bookmark.id), false);
        bar.setCustomView(toolbarBinding.getRoot());
        bar.setDisplayShowTitleEnabled(false);
        bar.setDisplayShowCustomEnabled(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.bookmark_options_menu, menu);
        boolean inFolder = bookmark != null;
        menu.findItem(R.id.menu_bookmark_new_folder).setVisible(!inFolder);
        menu.setGroupVisible(R.id.bookmark_sort_group, inFolder);
        menu.findItem(R.id.menu_bookmark_tts).setVisible(inFolder && Configuration.isTtsSupport(getContext()));
        menu.findItem(R.id.menu_bookmark_clear_items).setVisible(inFolder);
        menu.findItem(R.id.menu_bookmark_delete_folder).setVisible(inFolder);
        menu.findItem(R.id.menu_bookmark_edit_folder).setVisible(inFolder);
        // sortType is used directly as an index into this array; values outside 0 to 3 leave no
        // sort item checked.
        int[] sortItems = {R.id.menu_bookmark_sort_by_date_desc, R.id.menu_bookmark_sort_by_date_asc,
                R.id.menu_bookmark_sort_by_name_desc, R.id.menu_bookmark_sort_by_name_asc};
        if (sortType >= 0 && sortType < sortItems.length) menu.findItem(sortItems[sortType]).setChecked(true);
        // The clear and read-aloud items are handed to the base page through listMenuItems.
        listMenuItems.clear();
        listMenuItems.add(menu.findItem(R.id.menu_bookmark_clear_items));
        listMenuItems.add(menu.findItem(R.id.menu_bookmark_tts));
        updateResultLayout(items.size());
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_bookmark_new_folder || id == R.id.menu_bookmark_edit_folder) {
            BookmarkManager manager = id == R.id.menu_bookmark_new_folder
                    ? BookmarkManager.newInstance(new int[0], BookmarkManager.ACTION_TYPE.CREATE) : BookmarkManager.newInstance(bookmark);
            manager.getLifecycle().addObserver(componentBox);
            manager.show(getParentFragmentManager(), "bookmark_manager");
        } else if (item.getGroupId() == R.id.bookmark_sort_group && bookmark != null) {
            // The order is saved under the open folder's id and the words are queried again in it.
            item.setChecked(true);
            if (id == R.id.menu_bookmark_sort_by_date_asc) sortType = Configuration.SORT_BY_DATE_ASC;
            else if (id == R.id.menu_bookmark_sort_by_name_asc) sortType = Configuration.SORT_BY_NAME_ASC;
            else if (id == R.id.menu_bookmark_sort_by_name_desc) sortType = Configuration.SORT_BY_NAME_DESC;
            else sortType = Configuration.SORT_BY_DATE_DESC;
            Configuration.setBookmarkOrderType(bookmark.id, sortType, getContext());
            reload();
        } else if (id == R.id.menu_bookmark_tts) listen(listedIds());
        else if (id == R.id.menu_bookmark_clear_items) confirmClear();
        else if (id == R.id.menu_bookmark_delete_folder) confirmDelete(bookmark);
        // Every branch still falls through to the base handler.
        return super.onOptionsItemSelected(item);
    }

    private void confirmDelete(Bookmark folder) {
        // Deletion happens only after confirmation; on success other pages get the Action, and
        // onRemoveBookmark closes the folder if it is the one open.
        Helper.promptConfirmationDialog(R.string.action_confirmation_dialog_message, 0, getContext(), true, false, (dialog, which) -> {
            if (!db.deleteBookmark(folder.id)) return;
            componentBox.sendProcess(new Action.DeleteBookmark(getFragmentId(), folder.id));
            onRemoveBookmark(folder.id);
            Helper.showSnackMessage(getView(), R.string.messages_successfully_removed, null);
        });
    }

    @Override
    public void onAddBookmark(Bookmark folder) {
        // A folder already listed is ignored, so hearing the same folder twice adds no duplicate
        // row.
        if (indexOf(folder.id) > -1) return;
        bookmarks.add(folder);
        folderAdapter.notifyDataSetChanged();
        // With a folder open, the spinner is rebuilt so it lists the new folder.
        if (bookmark == null) updateResultLayout(0);
        else customizeToolbar();
    }

    @Override
    public void onUpdateBookmark(Bookmark folder) {
        loadFolders();
        // The open folder's spinner shows the new name.
        if (bookmark != null) customizeToolbar();
    }

    @Override
    public void onRemoveBookmark(int bookmarkId) {
        // Deleting the open folder returns to the list, and close reloads the folders.
        if (bookmark != null && bookmark.id == bookmarkId) close();
        else loadFolders();
    }

    @Override
    public void onAddBookmarkItem(BookmarkItem bookmarkItem) {
        // Counts rise for any folder; the word row is added only when that folder is open, passing
        // whether the order is newest first.
        int index = indexOf(bookmarkItem.bookmarkId);
        if (index > -1) bookmarks.get(index).itemsCount++;
        folderAdapter.notifyDataSetChanged();
        if (bookmark != null && bookmark.id == bookmarkItem.bookmarkId && bookmarkItem.dictItem != null) {
            addItem(bookmarkItem.dictItem, sortType == Configuration.SORT_BY_DATE_DESC);
        }
    }

    @Override
    public void onDeleteBookmarkItem(int bookmarkId, int itemId) {
        int index = indexOf(bookmarkId);
        // Count and row are dropped as in onAddBookmarkItem.
        if (index > -1) bookmarks.get(index).itemsCount--;
        folderAdapter.notifyDataSetChanged();
        if (bookmark != null && bookmark.id == bookmarkId) dropItem(itemId);
    }

    @Override
    public void onClearBookmarkItems(int bookmarkId) {
        // The folder id is not used; everything is read again.
        onClearBookmarkItems();
    }

    /** Folders and words are read again (after a restore, or a folder emptied elsewhere). */
    @Override
    public void onClearBookmarkItems() {
        // On the list, folders are re-read; inside a folder that no longer exists the page closes;
        // otherwise the words are queried again.
        if (bookmark == null) loadFolders();
        else if (indexOf(bookmark.id) < 0) close();
        else reload();
    }

    @Override
    public void onClearBookmarks() {
        loadFolders();
        // Inside a folder, the open folder is then checked against the fresh list.
        if (bookmark != null) onClearBookmarkItems();
    }

    @Override
    public void onDeleteItem(int itemId) {
        super.onDeleteItem(itemId);
        // Deleting a word can change folder counts, so the folders are re-read.
        loadFolders();
    }

    public static void finish() {
    }

    /** The folder rows. */
    private class FolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bookmark_folder_row, parent, false);
            // A bare holder is enough because onBindViewHolder looks up the views by id.
            RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(view) {
            };
            view.setOnClickListener(v -> {
                // The position is -1 while the row is being removed, and such taps are ignored.
                int position = holder.getBindingAdapterPosition();
                if (position > -1) open(bookmarks.get(position));
            });
            view.setOnLongClickListener(v -> {
                int position = holder.getBindingAdapterPosition();
                if (position > -1) confirmDelete(bookmarks.get(position));
                return true;
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Bookmark folder = bookmarks.get(position);
            Context context = holder.itemView.getContext();
            ((ImageView) holder.itemView.findViewById(R.id.color)).setColorFilter(folder.color);
            ((TextView) holder.itemView.findViewById(R.id.title)).setText(folder.title);
            ((TextView) holder.itemView.findViewById(R.id.count)).setText(context.getString(R.string.bookmark_items_count, folder.itemsCount));
        }

        @Override
        public int getItemCount() {
            return bookmarks.size();
        }
    }
}
