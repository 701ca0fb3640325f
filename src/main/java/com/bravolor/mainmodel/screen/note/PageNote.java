/*
 * Shows the user's notes in a RecyclerView, read from DatabaseHelper page by page in a sort order
 * picked from the options menu. onCreate reads the first page and builds the adapter. onCreateView
 * adds a scroll listener that, near the end of the list, moves startOffSet forward and starts a
 * thread running loadMoreListItems, which hands the page to returnRes for appending. loadingMore
 * gates this: it is cleared when a fetch starts and set again only when a page brought rows.
 * Selecting rows opens an action mode whose menu acts on the selected notes. Local changes are
 * broadcast through componentBox.sendProcess, and the on* callbacks apply changes made elsewhere
 * to this list.
 */
package com.bravolor.mainmodel.screen.note;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravolor.mainmodel.fb.AnalyticHelper;
import com.bravolor.mainmodel.helper.Action;
import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.DictItem;
import com.bravolor.mainmodel.helper.FragmentConnection;
import com.bravolor.mainmodel.helper.Helper;
import com.bravolor.mainmodel.others.GetItemsAsysn;
import com.bravolor.mainmodel.pages.DialogTextToSpeech;
import com.bravolor.mainmodel.screen.bookmark.BookmarkManager;
import com.bravolor.mainmodel.screen.export.ExportDialog;
import com.bravolor.model.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

public class PageNote extends FragmentConnection implements NoteAdapter.Listener {

    /**
     * Rows shown by the adapter, which gets this list in its constructor; every change made to it
     * here is followed by a notify call on the adapter.
     */
    List<NoteItem> noteItems;
    /**
     * Latest fetched page; returnRes strips entries already in noteItems before appending the
     * rest.
     */
    List<NoteItem> newNoteItems;
    /**
     * Row offset passed to getNotes: 0 for the first read and after a re-sort or renew, then 100
     * more for each scroll-triggered fetch, so the second such fetch reads from 200.
     */
    int startOffSet;
    RecyclerView list;
    /**
     * True while a scroll may start a fetch; at most one background page load is meant to be in
     * flight at a time.
     */
    boolean loadingMore;
    ImageView resultImageView;
    LinearLayout resultLayout;
    DatabaseHelper db;
    /**
     * One of the Configuration.SORT_BY_* constants, passed to every getNotes call so later pages
     * keep the order of the first.
     */
    int sortType;

    /**
     * Set in onCreateOptionsMenu and null until then, which is why updateResultLayout checks each
     * one.
     */
    MenuItem defaultSortMenuItem;
    MenuItem clearMenuItem;
    MenuItem exportMenuItem;
    MenuItem ttsMenuItem;

    NoteAdapter adapter;

    /**
     * Non-null only while the selection action mode is open; set in onListItemSelect and cleared
     * by onDestroyActionMode or finishActionMode.
     */
    private ActionMode mActionMode;
    private Runnable loadMoreListItems;
    private Runnable returnRes;

    private static Fragment fragment;

    public PageNote() {
    }

    public static Fragment newInstance() {
        if(fragment == null) fragment = new PageNote();
        return new PageNote();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The FragmentConnection flag makes a later onCreate on this instance keep its fields and
        // loaded rows instead of resetting and reloading them.
        if(isFragmentCreated()) return;
        setFragmentCreated(true);
        setHasOptionsMenu(true);
        sortType = Configuration.SORT_BY_DATE_DESC;
        startOffSet = 0;
        // Starts open so the first scroll near the end can request the page at offset 100.
        loadingMore = true;
        db = DatabaseHelper.newInstance(getActivity(), null);
        // Loads the next page of notes on a worker thread; the page is handed to returnRes on the
        // UI thread, so a later load can't replace it first; skipped when detached from an activity.
        loadMoreListItems = () -> {
            List<NoteItem> page = db.getNotes(startOffSet, sortType, 0);
            if(getActivity() != null) getActivity().runOnUiThread(() -> {
                newNoteItems = page;
                returnRes.run();
            });
        };

        // Appends only the rows not already listed. It touches the adapter's list, so it runs on
        // the UI thread; loadingMore is reset only when the page returned rows, so an empty page
        // stops scrolling from asking for more.
        returnRes = new Runnable() {
            @Override
            public void run() {
                if(noteItems != null && newNoteItems != null && newNoteItems.size() > 0){
                    // Walks backwards so that removing an entry by index never shifts entries still
                    // to be checked.
                    for(int i = newNoteItems.size() - 1; i >= 0; i--) if(noteItems.contains(newNoteItems.get(i))) newNoteItems.remove(i);
                    if(newNoteItems.size() > 0){
                        noteItems.addAll(newNoteItems);
                        adapter.notifyDataSetChanged();
                    }
                    updateResultLayout(noteItems.size());
                    loadingMore = true;
                }
            }
        };

        // Reads the first page in doInBackground; onPostExecute then reports any database error
        // and builds the adapter.
        new GetItemsAsysn(){
            @Override
            protected String doInBackground(String... strings) {
                noteItems = db.getNotes(startOffSet, sortType, 0);
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if(db != null && db.databaseErrorListener != null) db.databaseErrorListener.onShowErrorMessage();
                // No adapter is built if the read gave null or the fragment has left its activity,
                // so later callbacks that check adapter for null do nothing.
                if(noteItems != null && getActivity() != null){
                    adapter = new NoteAdapter(getContext(), PageNote.this, noteItems);
                    // list is null if onCreateView has not run yet; in that case onCreateView
                    // attaches the adapter itself, so either order of the two works.
                    if(list != null) list.setAdapter(adapter);
                    updateResultLayout(noteItems.size());
                }

            }
        }.execute("");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.page_note_2, container, false);

        resultLayout = rootView.findViewById(R.id.result_layout);
        resultImageView = rootView.findViewById(R.id.result_image_view);

        list = rootView.findViewById(R.id.recycler_view);
        list.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        list.setLayoutManager(linearLayoutManager);
        // Covers the case where the first read finished before the view was inflated.
        if(adapter != null) list.setAdapter(adapter);

        // Scroll bars are hidden when Configuration reports a test run.
        if(Configuration.isRunningTest()){
            list.setVerticalScrollBarEnabled(false);
            list.setHorizontalScrollBarEnabled(false);
        }


        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // For example, with 100 rows loaded and row 10 the last visible, 100 - 10 = 90 is
                // under 100, so the page at offset 100 is requested.
                int itemCount = linearLayoutManager.getItemCount();
                int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                // Fetch the next page when close to the end of the list
                if(loadingMore && (itemCount - lastVisibleItemPosition) < 100){
                    startOffSet += 100;
                    new Thread(null, loadMoreListItems).start();
                    // Closes the gate so further onScrolled calls start no more threads until
                    // returnRes reopens it after a non-empty page.
                    loadingMore = false;
                }
            }
        });

        resultImageView.setColorFilter(Configuration.getPrimaryColor(getActivity()));
        // Uses 0 when the first read has not finished, which shows the empty-state layout until
        // rows arrive.
        updateResultLayout(noteItems == null ? 0 : noteItems.size());

        return rootView;
    }

    @Override
    public String getTitle() {
        return getString(R.string.nav_note_title);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.note_options_menu, menu);

        // Kept so renew can check the date-descending option again when it resets the sort.
        defaultSortMenuItem = menu.findItem(R.id.menu_note_sort_by_date_desc);
        clearMenuItem = menu.findItem(R.id.menu_note_clear_items);
        exportMenuItem = menu.findItem(R.id.menu_note_items_export);
        ttsMenuItem = menu.findItem(R.id.menu_note_items_tts);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item in the sort group becomes checked; an id not matched below falls back to date
        // descending, and updateList then reloads from offset 0.
        if (item.getGroupId() == R.id.note_sort_group){
            item.setChecked(true);
            if(item.getItemId() == R.id.menu_note_sort_by_date_asc) sortType = Configuration.SORT_BY_DATE_ASC;
            else if(item.getItemId() == R.id.menu_note_sort_by_name_asc) sortType = Configuration.SORT_BY_NAME_ASC;
            else if(item.getItemId() == R.id.menu_note_sort_by_name_desc) sortType = Configuration.SORT_BY_NAME_DESC;
            else sortType = Configuration.SORT_BY_DATE_DESC;
            updateList();
        }
        else if(item.getItemId() == R.id.menu_note_clear_items) clearNotes();
        else if(item.getItemId() == R.id.menu_note_renew) renew();
        else if(item.getItemId() == R.id.menu_note_items_export) exportItems();
        else if(item.getItemId() == R.id.menu_note_items_tts) showTextToSpeechDialog();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Collects the dictionary ids of the rows loaded so far, not of every note in the database,
     * and opens the speech dialog with them; nothing happens on an empty list.
     */
    private void showTextToSpeechDialog() {
        if(noteItems == null || noteItems.size() == 0) return;
        int[] ids = new int[noteItems.size()];
        for(int i = 0; i < noteItems.size(); i++) ids[i] = noteItems.get(i).dictItem.id;
        DialogTextToSpeech dialogTextToSpeech = DialogTextToSpeech.newInstance(ids);
        // componentBox observes the dialog's lifecycle, as it does for each dialog opened here.
        dialogTextToSpeech.getLifecycle().addObserver(componentBox);
        if (getActivity() != null && !getActivity().isFinishing()) {
            // A failure to show the dialog is recorded to Crashlytics instead of crashing; the
            // analytics event below is logged either way.
            try{ dialogTextToSpeech.show(getFragmentManager(), "tts_dialog");}
            catch (Exception e){ FirebaseCrashlytics.getInstance().recordException(e);}
        }
        AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.PAGE_NOTE, AnalyticHelper.ACTION.TTS_PLAYER, getContext());
    }

    /**
     * Same flow as showTextToSpeechDialog, but opens the export dialog with the ids of the loaded
     * rows.
     */
    private void exportItems() {
        if(noteItems == null || noteItems.size() == 0) return;
        int[] ids = new int[noteItems.size()];
        for(int i = 0; i < noteItems.size(); i++) ids[i] = noteItems.get(i).dictItem.id;
        ExportDialog exportDialog = ExportDialog.newInstance(ids);
        exportDialog.getLifecycle().addObserver(componentBox);
        if (getActivity() != null && !getActivity().isFinishing()) {
            try{ exportDialog.show(getFragmentManager(), "export_dialog");}
            catch (Exception e){ FirebaseCrashlytics.getInstance().recordException(e);}
        }
        AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.PAGE_NOTE, AnalyticHelper.ACTION.EXPORT_DLG, getContext());
    }

    private void clearNotes(){
        // Deletes all notes only after the user confirms.
        Helper.promptConfirmationDialog(R.string.action_confirmation_dialog_message, 0, getContext(), true, false, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Any result of -1 or less from clearNotes leaves the list and the views
                // untouched.
                if(db.clearNotes() > -1){
                    // The size is taken before clearing so the removed range is right, e.g. 250
                    // loaded rows give notifyItemRangeRemoved(0, 250).
                    int size = noteItems == null ? 0 : noteItems.size();

                    if(noteItems != null) noteItems.clear();
                    if(newNoteItems != null) newNoteItems.clear();
                    if(adapter != null) adapter.notifyItemRangeRemoved(0, size);
                    updateResultLayout(0);
                    finishActionMode();
                    // Tells other pages that all notes were removed; onClearNotes is the receiving
                    // side of this for this page.
                    componentBox.sendProcess(new Action.ClearNotes(getFragmentId()));
                    Helper.showSnackMessage(getView(), R.string.messages_successfully_removed, null);
                }
            }
        });
    }

    /**
     * Reloads from the top in the new sortType. If noteItems is still null, returnRes drops the
     * fetched page.
     */
    private void updateList(){
        if(noteItems != null) noteItems.clear();
        if(newNoteItems != null) newNoteItems.clear();
        if(adapter != null) adapter.notifyDataSetChanged();
        startOffSet = 0;
        // As in onScrolled: the layout after the scroll must not start a fetch that moves startOffSet first.
        loadingMore = false;
        list.scrollToPosition(0);
        new Thread(null, loadMoreListItems).start();
    }

    @Override
    public void onNoteItemClick(int index) {
        // Ignores an index outside the loaded rows.
        if(index >= noteItems.size() || index < 0) return;
        NoteItem noteItem = noteItems.get(index);
        // Opens the description of the note's dictionary entry, tagged with this page's id.
        if(noteItem != null) componentBox.showDescription(noteItem.dictItem.id, getFragmentId());
    }

    @Override
    public boolean onDeleteNote(NoteItem noteItem, boolean deleteCheck) {
        // Deletes one note from the database. It does not remove the row from noteItems;
        // removeSelections does that. The DeleteNote action is sent only when the delete succeeds.
        boolean result = db.deleteNote(noteItem.getId());
        if(result){
            if(deleteCheck && mActionMode != null && adapter.getSelectedIds().size() > 0){
                // Probe holder built from the note id and a null note, used only for the indexOf
                // lookup in the selection list.
                NoteAdapter.NoteItemHolder noteItemHolder = new NoteAdapter.NoteItemHolder(noteItem.getId(), null);
                int index = adapter.getSelectedIds().indexOf(noteItemHolder);
                if(index > -1){
                    adapter.getSelectedIds().remove(index);
                    // Retitles the action mode, or finishes it when that was the last selected
                    // row.
                    updateActionMode();
                }
            }
            componentBox.sendProcess(new Action.DeleteNote(getFragmentId(), noteItem));
            AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.PAGE_NOTE, AnalyticHelper.ACTION.DELETE, getContext());
        }

        return result;
    }

    @Override
    public void onCheckBoxClicked(NoteAdapter.NoteItemHolder noteItemHolder) {
        // Checkbox taps count only while the action mode is open; otherwise they are ignored.
        if(mActionMode != null) onListItemSelect(noteItemHolder);
    }

    @Override
    public void onListItemSelect(NoteAdapter.NoteItemHolder noteItemHolder) {
        // The first selection starts the action mode and refreshes every row. When the count drops
        // to 0 the mode is finished, and the title always shows the count, e.g. "3".
        adapter.toggleSelectionItem(noteItemHolder);
        boolean hasCheckedItems = adapter.getSelectedCount() > 0;
        if (hasCheckedItems && mActionMode == null) {
            mActionMode = ((AppCompatActivity)getActivity()).startSupportActionMode(new ActionModeCallback());
            adapter.notifyDataSetChanged();
        }
        else if (!hasCheckedItems && mActionMode != null){
            if(mActionMode != null) mActionMode.finish();
        }
        if(mActionMode != null) mActionMode.setTitle(String.valueOf(adapter.getSelectedCount()));
    }

    /**
     * Builds the selection menu, hiding actions that Configuration marks as unsupported or whose
     * pages are hidden, and routes taps to the helpers below.
     */
    private class ActionModeCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.action_mode_selected_menu_v2, menu);
            if(!Configuration.isTtsSupport(getActivity())) menu.findItem(R.id.action_mode_tts).setVisible(false);
            if(!Configuration.getPageVisibility(getContext(), Configuration.FAVORITE_PAGE_ID)) menu.findItem(R.id.action_mode_favorite).setVisible(false);
            if(!Configuration.getPageVisibility(getContext(), Configuration.BOOKMARK_PAGE_ID)) menu.findItem(R.id.action_mode_bookmark).setVisible(false);
            if(!Configuration.isExportSupport(getActivity())) menu.findItem(R.id.action_mode_export).setVisible(false);
            // componentBox is told the action mode is on and resizes the description view;
            // onDestroyActionMode reverses both.
            componentBox.setEnableActionMode(true);
            componentBox.descriptionViewUpdateSize();
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false means the menu is not changed after onCreateActionMode built it.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            int itemID = item.getItemId();
            if(itemID == R.id.action_mode_bookmark) addItemsToBookmark();
            else if(itemID == R.id.action_mode_delete) removeSelections();
            else if(itemID == R.id.action_mode_export) exportSelectedItems();
            else if(itemID == R.id.action_mode_tts) listenSelectedItems();
            else if(itemID == R.id.action_mode_favorite) addFavoriteItems();
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            if(componentBox != null){
                componentBox.setEnableActionMode(false);
                componentBox.descriptionViewUpdateSize();
            }
            // Runs however the mode ends, by finish() or by the user closing it, so the selection
            // is always cleared with it.
            adapter.removeSelection();
            if(mActionMode != null) mActionMode = null;
        }
    }

    /**
     * Used after a single delete changes the selection, without toggling any row.
     */
    private void updateActionMode(){
        boolean hasCheckedItems = adapter.getSelectedCount() > 0;
        if (hasCheckedItems && mActionMode != null) mActionMode.setTitle(String.valueOf(adapter.getSelectedCount()));
        else if (!hasCheckedItems && mActionMode != null) mActionMode.finish();
    }

    /**
     * Passes the dictionary ids of the selected rows, in selection order, to the speech dialog.
     */
    private void listenSelectedItems(){
        if(adapter.getSelectedIds() == null || adapter.getSelectedIds().size() == 0) return;
        int count = adapter.getSelectedIds().size();
        int[] id = new int[count];
        for(int i = 0; i < count; i++) id[i] = adapter.getSelectedIds().get(i).noteItem.dictItem.id;
        if(id.length > 0){
            DialogTextToSpeech dialogTextToSpeech = DialogTextToSpeech.newInstance(id);
            dialogTextToSpeech.getLifecycle().addObserver(componentBox);
            if (getActivity() != null && !getActivity().isFinishing()) {
                try{ dialogTextToSpeech.show(getFragmentManager(), "tts_dialog");}
                catch (Exception e){ FirebaseCrashlytics.getInstance().recordException(e);}
            }
            AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.PAGE_NOTE, AnalyticHelper.ACTION.TTS_PLAYER, getContext());
        }
    }

    /**
     * Same as exportItems, but limited to the selected rows in selection order.
     */
    private void exportSelectedItems(){
        if(adapter.getSelectedIds() == null || adapter.getSelectedIds().size() == 0) return;
        int count = adapter.getSelectedIds().size();
        int[] ids = new int[count];
        for(int i = 0; i < count; i++) ids[i] = adapter.getSelectedIds().get(i).noteItem.dictItem.id;
        ExportDialog exportDialog = ExportDialog.newInstance(ids);
        exportDialog.getLifecycle().addObserver(componentBox);
        if (getActivity() != null && !getActivity().isFinishing()) {
            try{ exportDialog.show(getFragmentManager(), "export_dialog");}
            catch (Exception e){ FirebaseCrashlytics.getInstance().recordException(e);}
        }
        AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.PAGE_NOTE, AnalyticHelper.ACTION.EXPORT_DLG, getContext());
    }

    private void addItemsToBookmark(){
        if(adapter.getSelectedIds() == null || adapter.getSelectedIds().size() == 0) return;
        int count = adapter.getSelectedIds().size();
        int[] itemsID = new int[count];
        // Selected items are passed in reverse selection order
        for(int i = 0; i < count; i++) itemsID[i] = adapter.getSelectedIds().get(count - 1 - i).noteItem.dictItem.id;
        // With A, B and C selected in that order, the manager gets the ids of C, B and A.
        BookmarkManager bookmarkManager = BookmarkManager.newInstance(itemsID, BookmarkManager.ACTION_TYPE.ADD_ITEMS);
        bookmarkManager.getLifecycle().addObserver(componentBox);
        bookmarkManager.setListener(new BookmarkManager.Listener() {
            @Override
            public void onAcceptedEvent() {
                // Runs only when the user accepts in the bookmark dialog; otherwise the selection
                // stays open.
                if(adapter != null) adapter.removeSelection();
                finishActionMode();
                Helper.showSnackMessage(getView(), R.string.messages_successfully_added, null);
            }
        });

        if (getActivity() != null && !getActivity().isFinishing()) {
            try{ bookmarkManager.show(getFragmentManager(), "bookmark_dialog");}
            catch (Exception e){ FirebaseCrashlytics.getInstance().recordException(e);}
        }
    }

    /**
     * Marks each selected entry as favorite, newest selection first, skipping rows without a
     * dictionary entry.
     */
    private void addFavoriteItems(){
        if(adapter.getSelectedIds() == null || adapter.getSelectedIds().size() <= 0) return;
        DictItem dictItem;
        int counter = adapter.getSelectedIds().size();
        for(int i = 0; i < counter; i++){
            dictItem = adapter.getSelectedIds().get(counter - 1 - i).noteItem.dictItem;
            if(dictItem == null) continue;
            // Only an update that returns FAV_UPDATE sets the local flag and sends AddFavorite;
            // other results leave the entry alone, yet the success message below is still shown.
            if(db.updateFavorite(dictItem.id, true) == DatabaseHelper.FAV_UPDATE){
                dictItem.favorite = 1;
                componentBox.sendProcess(new Action.AddFavorite(getFragmentId(), dictItem));
            }
        }
        mActionMode.finish();
        adapter.notifyDataSetChanged();
        Helper.showSnackMessage(getView(), R.string.messages_successfully_added, null);
    }

    private void removeSelections(){
        // Deletes the selected notes after the user confirms.
        Helper.promptConfirmationDialog(R.string.action_confirmation_dialog_message, 0, getContext(), false, false, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which){
                if(adapter.getSelectedIds() != null && adapter.getSelectedIds().size() > 0){

                    NoteAdapter.NoteItemHolder noteItemHolder;
                    for(int i = 0; i < adapter.getSelectedIds().size(); i++){
                        noteItemHolder = adapter.getSelectedIds().get(i);
                        // Passing false keeps onDeleteNote from removing entries from the
                        // selection list while this loop walks it by index; a row leaves noteItems
                        // only if its database delete succeeded.
                        if(onDeleteNote(noteItemHolder.noteItem, false)) noteItems.remove(noteItemHolder.noteItem);
                    }
                    adapter.notifyDataSetChanged();
                }
                finishActionMode();
                Helper.showSnackMessage(getView(), R.string.messages_successfully_removed, null);
            }
        });
    }

    /**
     * Reapplies the adapter's style and redraws all rows; does nothing before the adapter exists.
     */
    @Override
    public void onUpdateViews() {
        if(adapter == null) return;
        adapter.updateStyle();
        adapter.notifyDataSetChanged();
    }

    /**
     * A count of 0 shows the empty-state layout and disables clear, export and speech; any other
     * count hides the layout and enables them.
     */
    @Override
    public void updateResultLayout(int count) {
        if(resultLayout != null) resultLayout.setVisibility(count == 0 ? View.VISIBLE : View.INVISIBLE);
        if(clearMenuItem != null) clearMenuItem.setEnabled(count != 0);
        if(exportMenuItem != null) exportMenuItem.setEnabled(count != 0);
        if(ttsMenuItem != null) ttsMenuItem.setEnabled(count != 0);
    }

    /**
     * Applies a clear made elsewhere to the loaded rows only; the database is not touched here.
     */
    @Override
    public void onClearNotes() {
        if(noteItems == null || adapter == null) return;
        if(newNoteItems != null) newNoteItems.clear();
        noteItems.clear();
        adapter.notifyDataSetChanged();
        updateResultLayout(noteItems.size());
    }

    /**
     * A note added elsewhere goes to the top, matching the default newest-first order.
     */
    @Override
    public void onAddNote(NoteItem noteItem) {
        if(noteItem == null || noteItems == null || adapter == null) return;
        noteItems.add(0, noteItem);
        adapter.notifyDataSetChanged();
        updateResultLayout(noteItems.size());
    }

    /**
     * Removes a note deleted elsewhere, matched by indexOf on NoteItem; does nothing if it is not
     * loaded.
     */
    @Override
    public void onDeleteNote(NoteItem noteItem) {
        if(noteItem == null || noteItems == null || adapter == null) return;
        int index = noteItems.indexOf(noteItem);
        if(index > -1){
            noteItems.remove(index);
            adapter.notifyDataSetChanged();
            updateResultLayout(noteItems.size());
        }
    }

    /**
     * Moves an already-listed note to the top after an edit; a note not loaded is not added.
     */
    @Override
    public void onUpdateNote(NoteItem noteItem) {
        if(noteItem == null || noteItems == null || adapter == null) return;
        if(noteItems.contains(noteItem)){
            noteItems.remove(noteItem);
            noteItems.add(0, noteItem);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Flags the first row whose dictionary id matches as edited and redraws only that row.
     */
    @Override
    public void onEditItemDescription(DictItem item) {
        if(item == null || noteItems == null || adapter == null) return;
        NoteItem noteItem;
        for(int i = 0; i < noteItems.size(); i++){
            noteItem = noteItems.get(i);
            if(noteItem.dictItem.id == item.id){
                noteItem.dictItem.isEdited = true;
                adapter.notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Clears the edited flag on the first matching row; the counterpart of onEditItemDescription.
     */
    @Override
    public void onRestoreItemDescription(DictItem item) {
        if(item == null || noteItems == null || adapter == null) return;
        NoteItem noteItem;
        for(int i = 0; i < noteItems.size(); i++){
            noteItem = noteItems.get(i);
            if(noteItem.dictItem.id == item.id){
                noteItem.dictItem.isEdited = false;
                adapter.notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Same row update as onEditItemDescription, applied when a description is changed again.
     */
    @Override
    public void onUpdateItemDescription(DictItem item) {
        if(item == null || noteItems == null || adapter == null) return;
        NoteItem noteItem;
        for(int i = 0; i < noteItems.size(); i++){
            noteItem = noteItems.get(i);
            if(noteItem.dictItem.id == item.id){
                noteItem.dictItem.isEdited = true;
                adapter.notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Removes the first row whose dictionary id matches.
     */
    @Override
    public void onDeleteItem(int itemID) {
        if(noteItems == null || adapter == null) return;
        for (NoteItem noteItem : noteItems) {
            if (noteItem.dictItem.id == itemID) {
                // The loop breaks right after this removal, so the iterator never moves on over
                // the changed list.
                noteItems.remove(noteItem);
                adapter.notifyDataSetChanged();
                updateResultLayout(noteItems.size());
                break;
            }
        }
    }

    @Override
    public int getFragmentId() {
        return Configuration.NOTE_PAGE_ID;
    }

    /**
     * Closes any open selection mode when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        finishActionMode();
    }

    /**
     * finish() also runs onDestroyActionMode; the field is set to null here as well, so repeated
     * calls are harmless.
     */
    private void finishActionMode(){
        if(mActionMode != null){
            mActionMode.finish();
            mActionMode = null;
        }
    }

    /**
     * Like updateList, but also resets the sort to date descending and checks its menu item, which
     * must already be inflated.
     */
    private void renew(){
        if(noteItems != null) noteItems.clear();
        if(newNoteItems != null) newNoteItems.clear();
        if(adapter != null) adapter.notifyDataSetChanged();
        defaultSortMenuItem.setChecked(true);
        list.scrollToPosition(0);
        startOffSet = 0;
        sortType = Configuration.SORT_BY_DATE_DESC;
        // As in updateList: the layout after the scroll must not start a fetch that moves startOffSet first.
        loadingMore = false;
        new Thread(null, loadMoreListItems).start();
    }

    public static void finish(){
    }
}
