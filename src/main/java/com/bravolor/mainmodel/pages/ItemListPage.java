/*
 * Base class for the list pages. It keeps the loaded rows in items, which the DictItemAdapter
 * shows, and grows that list page by page. onCreate builds the adapter and starts the first load,
 * and onCreateView binds the list and asks for the next page when scrolling nears the end. Each
 * load's answer is dropped if a reload has started since then, which is decided by comparing the
 * run counter loads. Selecting a row opens an ActionMode titled with the selection count; it ends
 * when the count falls to zero, and its menu items act on selectedIds. Actions from other pages
 * reach the rows through mark and dropItem.
 */
package com.bravolor.mainmodel.pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravolor.mainmodel.helper.Action;
import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.DictItem;
import com.bravolor.mainmodel.helper.DictItemAdapter;
import com.bravolor.mainmodel.helper.FragmentConnection;
import com.bravolor.mainmodel.helper.Helper;
import com.bravolor.mainmodel.others.GetItemsAsysn;
import com.bravolor.mainmodel.screen.bookmark.BookmarkManager;
import com.bravolor.mainmodel.screen.export.ExportDialog;
import com.bravolor.mainmodel.screen.note.NoteItem;
import com.bravolor.model.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

/**
 * A page listing entries (favourites, history, a bookmark folder): pages of rows loaded on a
 * worker as the list scrolls, an empty state, a multi-select action mode (delete, bookmark,
 * favourite, export, listen) and clearing with confirmation. Rows follow the note, edit and delete
 * Actions of other pages; subclasses give the query, the removal and their own Actions.
 */
public abstract class ItemListPage extends FragmentConnection implements DictItemAdapter.Listener {
    /**
     * The loaded rows in display order. The adapter shows this same list, so every change here
     * must be followed by a notify call on the adapter.
     */
    protected final List<DictItem> items = new ArrayList<>();
    /**
     * Created in onCreate. Its delete hook goes through remove, so the subclass decides what
     * removing an entry means.
     */
    protected DictItemAdapter adapter;
    protected DatabaseHelper db;
    protected RecyclerView list;
    /**
     * The empty-state view. It is null until onCreateView, and updateResultLayout checks for that
     * because a load can finish before the view exists.
     */
    private View resultLayout;
    /**
     * Non-null while the selection mode is shown; onDestroyActionMode sets it back to null.
     */
    private ActionMode actionMode;
    /**
     * True from the start of a load until its answer is applied. It keeps the scroll listener from
     * starting a second load for the same offset.
     */
    private boolean loading;
    /**
     * Set when a load returns no rows. After that, scrolling asks for nothing more until reload
     * clears it.
     */
    private boolean complete;
    /**
     * Counts the loads started. Each load keeps its own number, and its answer is used only while
     * that number is still the latest.
     */
    private int loads;
    /** Menu items that need rows, set by subclasses. */
    protected final List<MenuItem> listMenuItems = new ArrayList<>();

    /** Rows from {@code offset} in the page's order; runs on a worker. */
    protected abstract List<DictItem> query(int offset);

    /** Takes the entry out of this list in the database and tells the other pages; true when it was in. */
    protected abstract boolean remove(int itemId);

    /** Empties this list in the database and tells the other pages. */
    protected abstract void clearAll();

    /** Whether the selection can be made favourites here. */
    protected boolean canAddFavorites() {
        // Subclasses can override this; by default it follows whether the favourite page is shown.
        return Configuration.getPageVisibility(getContext(), Configuration.FAVORITE_PAGE_ID);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes onCreateOptionsMenu get called for this fragment, where subclasses can add the
        // items kept in listMenuItems.
        setHasOptionsMenu(true);
        db = DatabaseHelper.newInstance(getActivity(), null);
        // The anonymous adapter turns the boolean from remove into a count of 1 or 0 deleted rows.
        adapter = new DictItemAdapter(requireContext(), this, items) {
            @Override
            protected long delete(int itemId) {
                return remove(itemId) ? 1 : 0;
            }
        };
        // The first page is requested before any view exists. Its answer fills items, and
        // onCreateView shows whatever is loaded by then.
        reload();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_favorite_2, container, false);
        resultLayout = view.findViewById(R.id.result_layout);
        ((ImageView) view.findViewById(R.id.result_image_view)).setColorFilter(Configuration.getPrimaryColor(getActivity()));
        list = view.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);
        // Example: with 40 rows loaded, a load starts once the last visible position reaches 30.
        // The check is skipped while a load runs or after an empty page.
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // The next page is asked for when the last rows come into view.
                if (!loading && !complete && layoutManager.findLastVisibleItemPosition() >= items.size() - 10) load();
            }
        });
        // Rows loaded before the view existed need the empty state set now.
        updateResultLayout(items.size());
        return view;
    }

    /** Loads the list again from the top. */
    protected void reload() {
        // Clearing first makes load compute offset 0.
        items.clear();
        adapter.notifyDataSetChanged();
        // Resetting complete lets scrolling load further pages again.
        complete = false;
        load();
    }

    private void load() {
        loading = true;
        // The next page starts after the rows already held; for example, 50 loaded rows give
        // offset 50.
        final int offset = items.size();
        // A reload makes the answers of earlier loads stale.
        final int run = ++loads;
        new GetItemsAsysn() {
            List<DictItem> page;

            @Override
            protected String doInBackground(String... strings) {
                // Runs off the main thread. The rows are kept in the field page for onPostExecute.
                page = query(offset);
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                // A stale answer is discarded entirely, and loading is left as the newer load set
                // it.
                if (run != loads) return;
                // When the database has an error listener, it is called after every applied load.
                if (db.databaseErrorListener != null) db.databaseErrorListener.onShowErrorMessage();
                loading = false;
                // An empty page marks the end of the list.
                complete = page.isEmpty();
                // Rows already present, such as ones inserted at the top by addItem, are not added
                // twice. This relies on DictItem equality, which the indexOf(new DictItem(id))
                // lookups also rely on.
                for (DictItem item : page) if (!items.contains(item)) items.add(item);
                adapter.notifyDataSetChanged();
                updateResultLayout(items.size());
            }
        }.execute("");
    }

    /** Shows a new entry: at the top when the order allows, else by loading again. */
    protected void addItem(DictItem item, boolean onTop) {
        // An entry that is already listed stays where it is.
        if (items.contains(item)) return;
        // When the page's order would not put the entry first, the whole list is loaded again so
        // the entry lands in its proper place.
        if (!onTop) {
            reload();
            return;
        }
        // Inserting at position 0 avoids a full refresh, so the scroll state and the other rows
        // stay as they are.
        items.add(0, item);
        adapter.notifyItemInserted(0);
        updateResultLayout(items.size());
    }

    /** Drops the entry's row if it is listed. */
    protected void dropItem(int itemId) {
        // A DictItem built from the id alone serves as the search key.
        int index = items.indexOf(new DictItem(itemId));
        if (index < 0) return;
        items.remove(index);
        // The id also leaves the selection so the count stays right; updateActionMode then
        // retitles the mode or ends it.
        adapter.getSelectedIds().delete(itemId);
        adapter.notifyItemRemoved(index);
        updateResultLayout(items.size());
        updateActionMode();
    }

    @Override
    public void updateResultLayout(int count) {
        // INVISIBLE rather than GONE keeps the empty view's space in the layout.
        if (resultLayout != null) resultLayout.setVisibility(count == 0 ? View.VISIBLE : View.INVISIBLE);
        // Menu items that need rows are disabled while the list is empty.
        for (MenuItem item : listMenuItems) item.setEnabled(count != 0);
    }

    @Override
    public void onDictItemClick(int position) {
        // Positions outside the loaded rows are ignored.
        if (position >= 0 && position < items.size()) componentBox.showDescription(items.get(position).id, getFragmentId());
    }

    @Override
    public void onCheckBoxClicked(DictItemAdapter.DictItemHolder dictItemHolder) {
        // A checkbox tap selects only while the selection mode is already open; otherwise it does
        // nothing.
        if (actionMode != null) onListItemSelect(dictItemHolder);
    }

    @Override
    public void onListItemSelect(DictItemAdapter.DictItemHolder dictItemHolder) {
        // Holders without an item are ignored.
        if (dictItemHolder.item == null) return;
        adapter.toggleSelectionItem(dictItemHolder);
        // The first selected row starts the selection mode; later selections only update its
        // title.
        if (adapter.getSelectedCount() > 0 && actionMode == null) {
            actionMode = ((AppCompatActivity) requireActivity()).startSupportActionMode(new ActionModeCallback());
        }
        updateActionMode();
    }

    private void updateActionMode() {
        if (actionMode == null) return;
        // The title is the selection count, for example "3". At zero the mode finishes, and
        // onDestroyActionMode then clears the selection.
        if (adapter.getSelectedCount() > 0) actionMode.setTitle(String.valueOf(adapter.getSelectedCount()));
        else actionMode.finish();
    }

    protected void finishActionMode() {
        if (actionMode != null) actionMode.finish();
    }

    /**
     * Copies the keys of the adapter's selection in the map's index order, one per selected row.
     */
    private int[] selectedIds() {
        int[] ids = new int[adapter.getSelectedCount()];
        for (int i = 0; i < ids.length; i++) ids[i] = adapter.getSelectedIds().keyAt(i);
        return ids;
    }

    /** Ids of every row loaded. */
    protected int[] listedIds() {
        int[] ids = new int[items.size()];
        for (int i = 0; i < ids.length; i++) ids[i] = items.get(i).id;
        return ids;
    }

    /** Asks, then empties the list. */
    protected void confirmClear() {
        // Runs only after the user confirms. The database is emptied first, then the rows and the
        // empty state.
        Helper.promptConfirmationDialog(R.string.action_confirmation_dialog_message, 0, getContext(), true, false, (dialog, which) -> {
            clearAll();
            // Ends any selection, since its ids no longer have rows.
            finishActionMode();
            items.clear();
            adapter.notifyDataSetChanged();
            updateResultLayout(0);
            Helper.showSnackMessage(getView(), R.string.messages_successfully_removed, null);
        });
    }

    /** Opens the listen dialog for the words. */
    protected void listen(int[] ids) {
        // An empty id array opens nothing.
        if (ids.length > 0) show(DialogTextToSpeech.newInstance(ids), "tts_dialog");
    }

    private void show(DialogFragment dialog, String tag) {
        // componentBox observes the dialog's lifecycle.
        dialog.getLifecycle().addObserver(componentBox);
        // Showing can throw, for example after the fragment's state is saved. The error is
        // recorded in Crashlytics and the dialog is not shown.
        try {
            dialog.show(getParentFragmentManager(), tag);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void removeSelections() {
        // Rows are removed only after the user confirms.
        Helper.promptConfirmationDialog(R.string.action_confirmation_dialog_message, 0, getContext(), false, false, (dialog, which) -> {
            for (int id : selectedIds()) {
                // A row goes only when remove reports that the entry was in the list; the other
                // rows stay.
                if (remove(id)) items.remove(new DictItem(id));
            }
            // One full refresh covers all the removed positions.
            adapter.notifyDataSetChanged();
            updateResultLayout(items.size());
            finishActionMode();
            Helper.showSnackMessage(getView(), R.string.messages_successfully_removed, null);
        });
    }

    private void addSelectionToFavorites() {
        for (int id : selectedIds()) {
            int index = items.indexOf(new DictItem(id));
            // Ids without a loaded row are skipped. So are ids for which the database does not
            // answer FAV_UPDATE. Only the rest get the favourite flag and an AddFavorite action.
            if (index < 0 || db.updateFavorite(id, true) != DatabaseHelper.FAV_UPDATE) continue;
            DictItem item = items.get(index);
            item.favorite = 1;
            // Tells the other pages, tagged with this page's id.
            componentBox.sendProcess(new Action.AddFavorite(getFragmentId(), item));
        }
        finishActionMode();
        Helper.showSnackMessage(getView(), R.string.messages_successfully_added, null);
    }

    private void addSelectionToBookmark() {
        // The bookmark dialog gets the selected ids. The mode stays open until the dialog's
        // listener fires.
        BookmarkManager bookmarkManager = BookmarkManager.newInstance(selectedIds(), BookmarkManager.ACTION_TYPE.ADD_ITEMS);
        bookmarkManager.setListener(() -> {
            finishActionMode();
            Helper.showSnackMessage(getView(), R.string.messages_successfully_added, null);
        });
        show(bookmarkManager, "bookmark_dialog");
    }

    private class ActionModeCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Each menu item is shown only when its feature applies: TTS support, canAddFavorites,
            // bookmark page visibility and export support.
            mode.getMenuInflater().inflate(R.menu.action_mode_selected_menu_v2, menu);
            menu.findItem(R.id.action_mode_tts).setVisible(Configuration.isTtsSupport(getActivity()));
            menu.findItem(R.id.action_mode_favorite).setVisible(canAddFavorites());
            menu.findItem(R.id.action_mode_bookmark).setVisible(Configuration.getPageVisibility(getContext(), Configuration.BOOKMARK_PAGE_ID));
            menu.findItem(R.id.action_mode_export).setVisible(Configuration.isExportSupport(getActivity()));
            // componentBox is told the mode is on and resizes the description view.
            componentBox.setEnableActionMode(true);
            componentBox.descriptionViewUpdateSize();
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false reports that the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            int id = item.getItemId();
            if (id == R.id.action_mode_delete) removeSelections();
            else if (id == R.id.action_mode_bookmark) addSelectionToBookmark();
            else if (id == R.id.action_mode_favorite) addSelectionToFavorites();
            else if (id == R.id.action_mode_export) show(ExportDialog.newInstance(selectedIds()), "export_dialog");
            else if (id == R.id.action_mode_tts) listen(selectedIds());
            // Every click counts as handled, including ids that none of the branches match.
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // The description view is resized back only when componentBox is set.
            if (componentBox != null) {
                componentBox.setEnableActionMode(false);
                componentBox.descriptionViewUpdateSize();
            }
            // Clears the adapter's selection and resets actionMode, so the next selection starts a
            // new mode.
            adapter.removeSelection();
            actionMode = null;
        }
    }

    /** Sets the note or edit badge (null: unchanged) of the entry's row, if it is listed. */
    private void mark(int itemId, Boolean hasNote, Boolean isEdited) {
        // Entries that are not loaded in this page are ignored.
        int index = items.indexOf(new DictItem(itemId));
        if (index < 0) return;
        // A null argument leaves that badge unchanged; onAddNote passes (true, null) and
        // onRestoreItemDescription passes (null, false).
        if (hasNote != null) items.get(index).hasNote = hasNote;
        if (isEdited != null) items.get(index).isEdited = isEdited;
        // Only that one row is redrawn.
        adapter.notifyItemChanged(index);
    }

    @Override
    public void onAddNote(NoteItem noteItem) {
        mark(noteItem.getItemId(), true, null);
    }

    @Override
    public void onDeleteNote(NoteItem noteItem) {
        mark(noteItem.getItemId(), false, null);
    }

    @Override
    public void onClearNotes() {
        // Every loaded row loses its note badge.
        for (DictItem item : items) item.hasNote = false;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onEditItemDescription(DictItem dictItem) {
        // Both an edit and an update mark the row as edited; a restore clears the mark.
        mark(dictItem.id, null, true);
    }

    @Override
    public void onUpdateItemDescription(DictItem dictItem) {
        mark(dictItem.id, null, true);
    }

    @Override
    public void onRestoreItemDescription(DictItem dictItem) {
        mark(dictItem.id, null, false);
    }

    @Override
    public void onDeleteItem(int itemId) {
        // An entry deleted elsewhere leaves this list too, together with its selection.
        dropItem(itemId);
    }

    @Override
    public void onUpdateViews() {
        // Applies the new style to the adapter, then redraws every row.
        adapter.updateStyle();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the mode so its callback clears the selection and the componentBox state.
        finishActionMode();
    }
}
