/*
 * Shows the user's added words from the database in pages of 50 rows, loading more as the list
 * scrolls, and lets selected rows be deleted, bookmarked, exported or read aloud. onCreate fetches
 * the first page on an async task and builds the adapter over dictItems. After that, the scroll
 * listener, renew and updateList each start a background thread running loadMoreListItems, which
 * hands its page to returnRes on the UI thread. startOffSet and loadingMore are shared by these
 * steps: the listener advances the offset and clears the flag, and returnRes sets it again after
 * merging. A first selection starts an ActionModeCallback, whose buttons act on the adapter's
 * selected ids; ending the mode clears the selection.
 */
package com.bravolor.mainmodel.screen.addedwords;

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

import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.DictItem;
import com.bravolor.mainmodel.helper.FragmentConnection;
import com.bravolor.mainmodel.helper.Helper;
import com.bravolor.mainmodel.others.GetItemsAsysn;
import com.bravolor.mainmodel.pages.DialogTextToSpeech;
import com.bravolor.mainmodel.screen.bookmark.BookmarkManager;
import com.bravolor.mainmodel.screen.export.ExportDialog;
import com.bravolor.mainmodel.screen.note.NoteItem;
import com.bravolor.model.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PageAddedWords extends FragmentConnection implements AddedWordsAdapter.Listener {

    /**
     * First-page loader, created and executed once in onCreate.
     */
    private GetItemsAsysn getAddedWords;
    private DatabaseHelper db;
    /**
     * Rows on screen; each later page is appended to this same list object, and renew and
     * updateList clear it in place.
     */
    private List<DictItem> dictItems;
    /**
     * Most recent page from loadMoreListItems, trimmed by returnRes to the rows not already in
     * dictItems.
     */
    private List<DictItem> newDictItems;
    /**
     * Offset passed to db.getAddedItems for the next load; it advances in steps of 50 (0, 50, 100,
     * ...) and goes back to 0 on renew.
     */
    private int startOffSet;
    private Runnable returnRes;
    private Runnable loadMoreListItems;
    private RecyclerView list;
    private AddedWordsAdapter adapter;
    /**
     * True while the scroll listener may start a load; cleared when a load starts and set again by
     * returnRes.
     */
    private boolean loadingMore;
    private static Fragment fragment;
    private ImageView resultImageView;
    private LinearLayout resultLayout;
    private MenuItem clearMenuItem;
    /**
     * Non-null while selection mode is active; onDestroyActionMode and finishActionMode set it
     * back to null.
     */
    private ActionMode mActionMode;

    public static Fragment newInstance() {
        return new PageAddedWords();
    }

    public static void finish() {
    }

    /**
     * Everything set up here is kept in fields, so the loaders and the database handle stay with
     * this fragment instance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Once the created flag is set, a repeated onCreate keeps the existing loaders, list and
        // database handle and does not start a second first-page load.
        if(isFragmentCreated()){
            return;
        }

        setFragmentCreated(true);
        setHasOptionsMenu(true);
        startOffSet = 0;
        // Starts as true so the first scroll after the first page can request the next one.
        loadingMore = true;
        db = DatabaseHelper.newInstance(getActivity(), null);

        // Runs on a plain background thread started from the scroll listener, renew and
        // updateList; the page it loads is handed to returnRes on the UI thread, so a later load
        // can't replace it first.
        loadMoreListItems = () -> {
            List<DictItem> page = new ArrayList<>();
            try {
                page = db.getAddedItems(startOffSet, 50);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (getActivity() != null) {
                List<DictItem> loaded = page;
                getActivity().runOnUiThread(() -> {
                    newDictItems = loaded;
                    returnRes.run();
                });
            }
        };

        // Merges the loaded page into dictItems, the adapter's list, so it runs on the UI thread.
        returnRes = () -> {
            // A page that arrives while dictItems is still null, before the first load has
            // finished, is dropped. An empty page also skips the reset below, so loadingMore stays
            // false.
            if (dictItems != null && newDictItems != null && newDictItems.size() > 0) {
                // Walks backwards so each removal only shifts indexes that have already been
                // checked; contains matches through DictItem equality.
                for (int i = newDictItems.size() - 1; i >= 0; i--) {
                    if (dictItems.contains(newDictItems.get(i))) {
                        newDictItems.remove(i);
                    }
                }
                if (newDictItems.size() > 0) {
                    dictItems.addAll(newDictItems);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                // Lets the scroll listener start the next page only after this one has been
                // merged.
                loadingMore = true;
            }
        };

        // Loads the first page off the UI thread, then builds the adapter on the UI thread in
        // onPostExecute.
        getAddedWords = new GetItemsAsysn() {

            int firstVisiblePosition;
            int savedStartOffSet;

            @Override
            protected String doInBackground(String... params) {
                savedStartOffSet = 0;
                firstVisiblePosition = -1;

                try {
                    dictItems = db.getAddedItems(startOffSet, 50);
                } catch (Exception e) {
                    // On a failed query the list is empty, so onPostExecute still builds an
                    // adapter and shows the empty-state layout.
                    dictItems = new ArrayList<>();
                }

                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);

                // Reports through the database helper's error listener whenever one is set.
                if (db != null && db.databaseErrorListener != null) {
                    db.databaseErrorListener.onShowErrorMessage();
                }

                if (dictItems != null && getActivity() != null) {
                    // The adapter is built here or not at all; onCreateView attaches it only if it
                    // already exists, so a view made earlier gets its adapter here.
                    adapter = new AddedWordsAdapter(getContext(), PageAddedWords.this, dictItems);
                    if (list != null) {
                        list.setAdapter(adapter);
                    }

                    // A first page with 0 rows makes the empty-state layout visible.
                    updateResultLayout(dictItems.size());


                    if (firstVisiblePosition > 0) {
                        startOffSet = savedStartOffSet;
                        if (list != null) {
                            list.scrollToPosition(firstVisiblePosition);
                        }
                    }
                }
            }
        };

        getAddedWords.execute("");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)  {
        View view = inflater.inflate(R.layout.page_favorite_2, container, false);
        resultLayout = view.findViewById(R.id.result_layout);
        resultImageView = view.findViewById(R.id.result_image_view);


        list = view.findViewById(R.id.recycler_view);
        list.setHasFixedSize(true);

        // use a linear layout manager
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        list.setLayoutManager(linearLayoutManager);


        // If the first load finished before this view existed, the adapter is attached now;
        // otherwise onPostExecute attaches it.
        if(adapter!=null) {
            list.setAdapter(adapter);
        }


        // Under test runs, scrollbars are turned off.
        if (Configuration.isRunningTest()) {
            list.setVerticalScrollBarEnabled(false);
            list.setHorizontalScrollBarEnabled(false);
        }


        // RecyclerView onScrollListener
        list.addOnScrollListener( new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int itemCount = linearLayoutManager.getItemCount();
                int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();

                if (loadingMore) {
                    // This fires while the last visible row is within 50 of the end. With 50 items
                    // loaded and row 5 last on screen, 50 - 5 = 45 triggers a load at once.
                    if (itemCount - lastVisibleItemPosition < 50) {
                        // The offset moves before the thread starts, so loadMoreListItems reads
                        // the new value. From 0 the first scroll load requests rows 50 to 99.
                        startOffSet = startOffSet + 50;
                        new Thread(null, loadMoreListItems).start();
                        // Blocks further scroll events from starting another load until returnRes
                        // merges this one.
                        loadingMore = false;
                    }
                }
            }
        });


        resultImageView.setColorFilter(Configuration.getPrimaryColor(getActivity()));
        // Until the first page arrives, dictItems is null, so 0 is used and the empty-state layout
        // shows.
        updateResultLayout(dictItems != null ? dictItems.size() : 0);

        return view;
    }

    @Override
    public String getTitle() {
        return getString(R.string.added_words);
    }

    /**
     * A checkbox tap changes the selection only while action mode is active; outside it the tap
     * does nothing here.
     */
    @Override
    public void onCheckBoxClicked(AddedWordsAdapter.DictItemHolder dictItemHolder) {
        if(mActionMode != null){
            onListItemSelect(dictItemHolder);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.favorite_options_menu, menu);
        clearMenuItem = menu.findItem(R.id.menu_favorite_clear_items);
        // The sort entries are hidden, so rows keep the order db.getAddedItems returns.
        menu.findItem(R.id.menu_favorite_sort_by_date_desc).setVisible(false);
        menu.findItem(R.id.menu_favorite_sort_by_date_asc).setVisible(false);
        menu.findItem(R.id.menu_favorite_sort_by_name_asc).setVisible(false);
        menu.findItem(R.id.menu_favorite_sort_by_name_desc).setVisible(false);

        // hide "word training" and "Quiz" items
        menu.findItem(R.id.menu_favorite_training).setVisible(false);
        menu.findItem(R.id.menu_favorite_quiz).setVisible(false);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The clear item gets no handling here beyond the call to super; renew reloads from offset
        // 0, and tts opens the speech dialog for the selected rows.
        if (item.getItemId() != R.id.menu_favorite_clear_items) {
            if(item.getItemId() == R.id.menu_favorite_renew){
                renew();
            } else if (item.getItemId() == R.id.menu_favorite_tts) {
                listenItems();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns early when nothing is selected, so the dialog always gets at least one id.
     */
    private void listenItems(){
        if(adapter.getSelectedIds() == null || adapter.getSelectedIds().size() == 0){
            return;
        }
        int size = adapter.getSelectedIds().size();
        int [] itemIds = new int[size];
        // Ids are taken in the selection's key order; each key is an item id, not a row position.
        for (int i = 0; i < size; i++) {
            itemIds[i] = adapter.getSelectedIds().keyAt(i);
        }

        if (size > 0) {
            final DialogTextToSpeech bottomSheetDialog = DialogTextToSpeech.newInstance(itemIds);
            bottomSheetDialog.getLifecycle().addObserver(componentBox);
            // The dialog is shown only while the activity is alive. A failure in show is recorded
            // to Crashlytics instead of being thrown.
            if (getActivity() != null && !getActivity().isFinishing()) {
                try {
                    bottomSheetDialog.show(getFragmentManager(), "tts_dialog");
                }catch(Exception e){
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }
    }


    /**
     * Clears the rows and reloads from offset 0 on a background thread; this runs the same steps
     * as renew, with the scroll placed after the offset reset.
     */
    private void updateList(){
        if (dictItems != null) {
            dictItems.clear();
        }
        if (newDictItems != null) {
            newDictItems.clear();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        startOffSet = 0;
        // The layout after the scroll must not start a fetch that moves startOffSet first.
        loadingMore = false;
        list.scrollToPosition(0);

        new Thread(null, loadMoreListItems).start();

    }

    /**
     * Called when a row's selection is toggled. The first selected row starts action mode, and
     * removing the last one finishes it.
     */
    @Override
    public void onListItemSelect(AddedWordsAdapter.DictItemHolder dictItemHolder) {
        if(dictItemHolder.item==null){
            return;
        }

        adapter.toggleSelectionItem(dictItemHolder);
        boolean hasCheckedItems = adapter.getSelectedCount() > 0;

        if (hasCheckedItems && mActionMode == null) {
            // there are some selected items, start the actionMode
            mActionMode = ((AppCompatActivity)getActivity()).startSupportActionMode(new PageAddedWords.ActionModeCallback());
            // Rebinds every row once action mode starts, not only the row that was toggled.
            adapter.notifyDataSetChanged();
        } else if (!hasCheckedItems && mActionMode != null) {
            // there no selected items, finish the actionMode
            mActionMode.finish();
        }

        if (mActionMode != null) {
            // The action mode title shows the number of selected rows, for example "3".
            mActionMode.setTitle(String.valueOf(adapter.getSelectedCount()));
        }

    }

    /**
     * Used after a deleted id has been dropped from the selection: it refreshes the count, or ends
     * the mode when the count reaches 0.
     */
    private void updateActionMode(){
        boolean hasCheckedItems = adapter.getSelectedCount() > 0;
        if (hasCheckedItems && mActionMode != null) {
            mActionMode.setTitle(String.valueOf(adapter.getSelectedCount()));
        } else if (!hasCheckedItems && mActionMode != null) {
            mActionMode.finish();
        }
    }

    /**
     * Opens the speech dialog for the selected item ids, in key order; the action mode's tts
     * button calls this.
     */
    private void showTextToSpeechDialog(){
        if(adapter.getSelectedIds() == null || adapter.getSelectedIds().size() == 0){
            return;
        }

        int size = adapter.getSelectedIds().size();
        int [] itemIds = new int[size];
        for (int i = 0; i < size; i++) {
            itemIds[i] = adapter.getSelectedIds().keyAt(i);
        }

        if (size > 0) {
            final DialogTextToSpeech bottomSheetDialog = DialogTextToSpeech.newInstance(itemIds);
            bottomSheetDialog.getLifecycle().addObserver(componentBox);
            if (getActivity() != null && !getActivity().isFinishing()) {
                try {
                    bottomSheetDialog.show(getFragmentManager(), "tts_dialog");
                }catch(Exception e){
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }
    }

    /**
     * Opens the export dialog for the selected item ids; with no selection it returns before
     * building the dialog.
     */
    private void exportItems(){
        if(adapter.getSelectedIds() == null || adapter.getSelectedIds().size() == 0){
            return;
        }

        int size = adapter.getSelectedIds().size();
        int [] itemIds = new int[size];
        for (int i = 0; i < size; i++) {
            itemIds[i] = adapter.getSelectedIds().keyAt(i);
        }

        final ExportDialog bottomSheetDialog = ExportDialog.newInstance(itemIds);
        bottomSheetDialog.getLifecycle().addObserver(componentBox);
        if (getActivity() != null && !getActivity().isFinishing()) {
            try {
                bottomSheetDialog.show(getFragmentManager(), "export_dialog");
            }catch(Exception e){
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    private void addItemsToBookmark(){
        if(adapter.getSelectedIds() == null || adapter.getSelectedIds().size() == 0){
            return;
        }

        int size = adapter.getSelectedIds().size();
        int [] itemIds = new int[size];
        for (int i = 0; i < size; i++) {
            // Fills the array in reverse of the key order: keys a, b, c at indexes 0, 1, 2 give
            // {c, b, a}.
            itemIds[i] = adapter.getSelectedIds().keyAt(size - 1 - i);
        }

        final BookmarkManager bookmarkManager = BookmarkManager.newInstance(itemIds, BookmarkManager.ACTION_TYPE.ADD_ITEMS);
        bookmarkManager.getLifecycle().addObserver(componentBox);
        // Only after the bookmark dialog accepts does the selection clear and action mode end.
        bookmarkManager.setListener(new BookmarkManager.Listener() {
            @Override
            public void onAcceptedEvent() {
                if(adapter!=null) {
                    adapter.removeSelection();
                }
                finishActionMode();

                Helper.showSnackMessage(getView(), R.string.messages_successfully_added, null);
            }
        });

        if (getActivity() != null && !getActivity().isFinishing()) {
            try {
                bookmarkManager.show(getFragmentManager(), "bookmark_dialog");
            }catch(Exception e){
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    private void removeSelections(){
        // Work runs only from the confirmation dialog's click listener, not when removeSelections
        // is called.
        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (adapter.getSelectedIds() != null && adapter.getSelectedIds().size() > 0) {

                    int key;
                    for (int i = 0; i < adapter.getSelectedIds().size(); i++) {
                        key = adapter.getSelectedIds().keyAt(i);
                        // Passes false so onDeleteAddedWord leaves the selection unchanged while
                        // this loop still walks its keys by index.
                        if (onDeleteAddedWord(key, false) > 0) {
                            // A row is removed from the list only when its database delete reports
                            // success; this lookup goes through DictItem equality with a new
                            // DictItem(key).
                            dictItems.remove(new DictItem(key));
                        }
                    }
                    adapter.notifyDataSetChanged();
                    updateResultLayout(dictItems.size());
                }

                // Ending the mode also clears the adapter's selection through onDestroyActionMode.
                finishActionMode();

                Helper.showSnackMessage(getView(), R.string.messages_successfully_removed, null);

            }
        };

        Helper.promptConfirmationDialog(R.string.action_confirmation_dialog_message, 0, getContext(), false, false, listener);
    }


    @Override
    public void onDictItemClick(int position) {
        // Out-of-range positions are ignored.
        if(position < dictItems.size() && position > -1) {
            DictItem dictItem = dictItems.get(position);

            if (dictItem != null) {
                // Opens the description by the item's id, tagged with this page's id.
                componentBox.showDescription(dictItem.id, getFragmentId());
            }
        }
    }

    @Override
    public int getFragmentId() {
        return Configuration.ADDED_WORDS_PAGE_ID;
    }

    @Override
    public long onDeleteAddedWord(int itemId, boolean updateSelection) {
        // Maps the database result to 1 for removed and 0 for not removed; callers test the result
        // with > 0.
        long result = db.removeAddedItem(itemId) ? 1 : 0;

        if(result>0){
            // When asked to, and only for an id that is selected during action mode, the id leaves
            // the selection and the title count updates. Removing the row from dictItems is left
            // to the caller.
            if(updateSelection && mActionMode != null && adapter.getSelectedIds()!=null
                    && adapter.getSelectedIds().size() > 0
                    && adapter.getSelectedIds().get(itemId)){
                adapter.getSelectedIds().delete(itemId);
                updateActionMode();
            }
        }
        return result;
    }

    /** A word added from another page ("word_added") joins the list. */
    @Override
    public void onReceiveManualAction(String actionType, Map<String, Object> data) {
        // Reloads only once the view and the first page exist; the new word then comes in with
        // page 0.
        if ("word_added".equals(actionType) && list != null && dictItems != null) {
            renew();
        }
    }

    @Override
    public void onUpdateViews() {
        if(adapter == null){
            return;
        }

        // Restyles the adapter and then rebinds every row.
        adapter.updateStyle();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateResultLayout(int size) {
        if(resultLayout != null) {
            // INVISIBLE rather than GONE, so the empty-state layout keeps its space while rows are
            // shown.
            resultLayout.setVisibility(size==0?View.VISIBLE:View.INVISIBLE);
        }

        if(clearMenuItem != null) {
            // The clear item is null until the options menu is inflated; once it exists, it is
            // enabled only while the list has rows.
            clearMenuItem.setEnabled(size!=0);
        }
    }

    @Override
    public void onAddNote(NoteItem noteItem) {
        if(noteItem == null || dictItems == null || adapter == null){
            return;
        }

        // Finds the row through a DictItem built from the note's item id, then rebinds just that
        // row.
        DictItem item = new DictItem(noteItem.getItemId());
        int itemIndex = dictItems.indexOf(item);
        if(itemIndex > -1){
            dictItems.get(itemIndex).hasNote = true;
            adapter.notifyItemChanged(itemIndex);
        }
    }

    @Override
    public void onDeleteNote(NoteItem noteItem) {
        if(noteItem == null || dictItems == null || adapter == null){
            return;
        }

        // Same lookup as onAddNote; it clears the note flag on the matching row.
        DictItem item = new DictItem(noteItem.getItemId());
        int itemIndex = dictItems.indexOf(item);
        if(itemIndex > -1){
            dictItems.get(itemIndex).hasNote = false;
            adapter.notifyItemChanged(itemIndex);
        }
    }

    @Override
    public void onEditItemDescription(DictItem dictItem) {
        if(dictItem == null || dictItems == null || adapter == null){
            return;
        }

        // Matches the row by DictItem equality; a description absent from the loaded pages changes
        // nothing.
        int itemIndex = dictItems.indexOf(dictItem);
        if(itemIndex > -1){
            dictItems.get(itemIndex).isEdited = true;
            adapter.notifyItemChanged(itemIndex);
        }
    }

    @Override
    public void onRestoreItemDescription(DictItem dictItem) {
        if(dictItem == null || dictItems == null || adapter == null){
            return;
        }

        int itemIndex = dictItems.indexOf(dictItem);
        if(itemIndex > -1){
            // Clears the edited flag on the matching row and rebinds only that row.
            dictItems.get(itemIndex).isEdited = false;
            adapter.notifyItemChanged(itemIndex);
        }
    }

    @Override
    public void onUpdateItemDescription(DictItem dictItem) {
        if(dictItem == null || dictItems == null || adapter == null){
            return;
        }

        int itemIndex = dictItems.indexOf(dictItem);
        if(itemIndex > -1){
            // An updated description also marks the row as edited, as onEditItemDescription does.
            dictItems.get(itemIndex).isEdited = true;
            adapter.notifyItemChanged(itemIndex);
        }
    }

    @Override
    public void onDeleteItem(int itemId) {
        if(dictItems == null || adapter == null){
            return;
        }

        // Builds the lookup key with the no-argument constructor and then sets the id.
        DictItem item = new DictItem();
        item.id = itemId;

        int itemIndex = dictItems.indexOf(item);
        if(itemIndex > -1){
            dictItems.remove(itemIndex);
            adapter.notifyItemRemoved(itemIndex);
            // Removing the last row brings back the empty-state layout.
            updateResultLayout(dictItems.size());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends any open selection mode when the fragment is destroyed.
        finishActionMode();
    }

    private void finishActionMode(){
        if (mActionMode != null) {
            mActionMode.finish();
            // Nulls the field here as well, so later checks of mActionMode see no mode even before
            // the callback runs.
            mActionMode = null;
        }
    }

    private void renew(){
        if (dictItems != null) {
            // Cleared in place; returnRes later appends the reloaded page to this same list.
            dictItems.clear();
        }
        if (newDictItems != null) {
            newDictItems.clear();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // Scrolls before the offset reset; the loadingMore = false line below keeps any scroll
        // event from starting a second load.
        list.scrollToPosition(0);

        startOffSet = 0;
        // The layout after the scroll must not start a fetch that moves startOffSet first.
        loadingMore = false;

        // The reload goes through returnRes, which merges the new page and then sets loadingMore
        // back to true.
        new Thread(null, loadMoreListItems).start();
    }

    /**
     * Callback for the selection action bar: it builds its menu, sends button taps to the
     * selection actions, and undoes the UI changes when the mode ends.
     */
    private class ActionModeCallback implements ActionMode.Callback{

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {

            mode.getMenuInflater().inflate(R.menu.action_mode_selected_menu_v2, menu);
            // The shared menu's favourite button is hidden here; tts, bookmark and export stay
            // only when configuration allows them.
            menu.findItem(R.id.action_mode_favorite).setVisible(false);

            if(!Configuration.isTtsSupport(getActivity())){
                menu.findItem(R.id.action_mode_tts).setVisible(false);
            }

            if(!Configuration.getPageAvailability(getContext(), Configuration.BOOKMARK_PAGE_ID)){
                menu.findItem(R.id.action_mode_bookmark).setVisible(false);
            }

            if(!Configuration.isExportSupport(getActivity())){
                menu.findItem(R.id.action_mode_export).setVisible(false);
            }

            // Puts componentBox into action mode and resizes its description view;
            // onDestroyActionMode reverses both.
            componentBox.setEnableActionMode(true);
            componentBox.descriptionViewUpdateSize();

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returns false because the menu is never changed after creation.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            if (item.getItemId() == R.id.action_mode_delete) {
                removeSelections();
            } else if(item.getItemId() == R.id.action_mode_bookmark) {
                addItemsToBookmark();
            } else if(item.getItemId() == R.id.action_mode_tts){
                showTextToSpeechDialog();
            }  else if(item.getItemId() == R.id.action_mode_export){
                exportItems();
            }

            // Returns true for every item, so taps never reach other handlers.
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            if(componentBox!=null) {
                componentBox.setEnableActionMode(false);
                componentBox.descriptionViewUpdateSize();
            }
            // Clears the adapter's selection whichever way the mode ended: back button,
            // finishActionMode or the last row being deselected.
            adapter.removeSelection();
            if (mActionMode != null) {
                // Resetting the field lets the next selection start a fresh action mode.
                mActionMode = null;
            }
        }
    }

}
