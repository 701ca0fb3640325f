/*
 * Base class for app pages, which are Fragments whose host activity is cast to ComponentBox in
 * onCreate. Pages exchange Action objects. onReceiveAction drops actions whose source equals this
 * page's id and maps each other known type to an overridable hook, all empty by default. Actions
 * queued as sticky are replayed the same way once the view exists. While the view is resumed, the
 * page adds a shared options menu: one checkable item makes it the default start page and another
 * opens the tab-visibility dialog. The toolbar title is set on each resume.
 */
package com.bravolor.mainmodel.helper;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.bravolor.mainmodel.appads.AdController;
import com.bravolor.mainmodel.appads.AppAds;
import com.bravolor.mainmodel.dialogs.TabVisibilityManager;
import com.bravolor.mainmodel.screen.bookmark.Bookmark;
import com.bravolor.mainmodel.screen.bookmark.BookmarkItem;
import com.bravolor.mainmodel.screen.note.NoteItem;
import com.bravolor.model.R;

import java.util.Map;

import timber.log.Timber;

public abstract class FragmentConnection extends Fragment implements MenuProvider {
    static final int ORGANIZE_TAB_MENU_ITEM_ID = 100000;
    /**
     * Set in onCreate and used by menu handling, sticky replay and customizeToolbar. It is null
     * before onCreate.
     */
    public ComponentBox componentBox;
    /**
     * Kept from onCreateMenu so later callbacks can toggle the check mark without holding the
     * Menu.
     */
    private MenuItem startPageMenuItem;
    /**
     * The class never changes this flag itself; it changes only through setFragmentCreated.
     */
    private boolean fragmentCreated = false;

    /**
     * This id serves both to drop self-sent actions and as the value stored for the default start
     * page.
     */
    public abstract int getFragmentId();

    /**
     * The checks run top to bottom and only the first matching type is dispatched. An action of a
     * type not listed is ignored without error.
     */
    public void onReceiveAction(Action key) {
        // Actions whose source is this page's own id are skipped, so a page never gets the actions
        // it sent itself.
        if(key.getSource() != getFragmentId()) {
            if (key instanceof Action.AddFavorite) {
                onAddFavorite(((Action.AddFavorite) key).getItem());

            } else if (key instanceof Action.DeleteFavorite) {
                onDeleteFavorite(((Action.DeleteFavorite) key).getItemId());

            } else if (key instanceof Action.AddHistoryItem) {
                onAddHistoryItem(((Action.AddHistoryItem) key).getHistoryItem());

            } else if (key instanceof Action.AddBookmark) {
                onAddBookmark(((Action.AddBookmark) key).getBookmark());

            } else if (key instanceof Action.DeleteBookmarkItem) {
                Action.DeleteBookmarkItem action = ((Action.DeleteBookmarkItem) key);
                onDeleteBookmarkItem(action.getBookmarkId(), action.getItemId());

            } else if (key instanceof Action.AddNote) {
                onAddNote(((Action.AddNote) key).getNoteItem());

            } else if (key instanceof Action.UpdateNote) {
                onUpdateNote(((Action.UpdateNote) key).getNoteItem());

            } else if (key instanceof Action.DeleteNote) {
                onDeleteNote(((Action.DeleteNote) key).getNoteItem());

            } else if (key instanceof Action.EditItemDescription) {
                onEditItemDescription((((Action.EditItemDescription) key).getItem()));

            } else if (key instanceof Action.UpdateItemDescription) {
                onUpdateItemDescription(((Action.UpdateItemDescription) key).getItem());

            } else if (key instanceof Action.RestoreItemDescription) {
                onRestoreItemDescription(((Action.RestoreItemDescription) key).getItem());

            } else if (key instanceof Action.DeleteItem) {
                onDeleteItem(((Action.DeleteItem) key).getItemId());

            } else if (key instanceof Action.UpdateViews) {
                onUpdateViews();

            } else if (key instanceof Action.ClearHistory) {
                onClearHistory();

            } else if (key instanceof Action.AddBookmarkItem) {
                onAddBookmarkItem(((Action.AddBookmarkItem) key).getBookmarkItem());

            } else if (key instanceof Action.DeleteBookmarkItems) {
                // DeleteBookmarkItems goes to the int overload of onClearBookmarkItems, while
                // ClearBookmarkItems further down goes to the no-argument overload.
                onClearBookmarkItems(((Action.DeleteBookmarkItems) key).getBookmarkId());

            } else if (key instanceof Action.DeleteBookmark) {
                onRemoveBookmark(((Action.DeleteBookmark) key).getBookmarkId());

            } else if (key instanceof Action.UpdateBookmark) {
                onUpdateBookmark(((Action.UpdateBookmark) key).getBookmark());

            } else if (key instanceof Action.ClearBookmarkItems) {
                onClearBookmarkItems();

            } else if (key instanceof Action.HideSearchViewKeyboard) {
                hideSearchViewKeyboard();

            } else if (key instanceof Action.ClearNotes) {
                onClearNotes();

            } else if (key instanceof Action.ClearFavorites) {
                onClearFavorites();

            } else if (key instanceof Action.ClearBookmark) {
                onClearBookmarks();

            } else if (key instanceof Action.FinishAdControllerUpdate) {
                onFinishAdControllerUpdate(((Action.FinishAdControllerUpdate) key).getProcessResult());

            } else if (key instanceof Action.ChangeClipboard) {
                onChangeClipboard();

            } else if (key instanceof Action.StartAppAdsUpdate) {
                onStartAppAdsUpdate();

            } else if (key instanceof Action.FinishAppAdsUpdate) {
                onFinishAppAdsUpdate(((Action.FinishAppAdsUpdate) key).getAppAdsResult());

            } else if (key instanceof Action.ShowCategoryItems) {
                onShowCategoryItems(((Action.ShowCategoryItems) key).getCategoryItem());

            } else if (key instanceof Action.ChangeDefaultStartPage) {
                onDefaultStartPageChanged();

            } else if (key instanceof Action.CloseDescription) {
                onCloseDescription();

            } else if (key instanceof Action.SearchWord) {
                onSearchWord(((Action.SearchWord) key).getSearch());

            } else if (key instanceof Action.AddWord) {
                onAddWord(((Action.AddWord) key).getSearch());

            } else if (key instanceof Action.SearchWords) {
                onSearchWords(((Action.SearchWords) key).getSearch());

            } else if (key instanceof Action.ManualAction) {
                Action.ManualAction action = ((Action.ManualAction) key);
                // Manual actions carry a free-form type string and data map. Subclasses interpret
                // them in onReceiveManualAction.
                onReceiveManualAction(action.getActionType(), action.getData());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast throws ClassCastException if the host activity is not a ComponentBox, and gives
        // null if there is no activity.
        componentBox = (ComponentBox) getActivity();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if(getActivity() != null) {
            // Removing the provider first keeps it from being registered twice when the view is
            // created again. Binding it to the view lifecycle at RESUMED shows the items only
            // while the page is resumed.
            getActivity().removeMenuProvider(this);
            getActivity().addMenuProvider(this, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
            // Forces the menu to be rebuilt so onCreateMenu runs for this page.
            getActivity().invalidateMenu();
        }
        // Sticky actions sent before this page was there.
        if (componentBox != null) {
            // Replayed actions pass through the normal dispatch, so the own-source filter still
            // applies to them.
            for (Action action : componentBox.takeStickyActions()) onReceiveAction(action);
        }
    }

    @Override
    public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.fragment_options_menu, menu);

        // This is null if the inflated menu has no such item, and every later use checks for that.
        startPageMenuItem = menu.findItem(R.id.set_default_start_page);
        if(startPageMenuItem != null) {
            // The check mark reflects whether the stored default start page equals this page's id.
            startPageMenuItem.setChecked(
                    Configuration.getDefaultStartPage(getContext()) == getFragmentId()
            );
        }
    }

    @Override
    public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
        Timber.v("onMenuItemSelected");

        // Choosing the item only checks it here. Other pages receive ChangeDefaultStartPage and
        // clear their own check, while this page skips the action because it is the source.
        if(startPageMenuItem != null && menuItem.getItemId() == startPageMenuItem.getItemId() ) {
            startPageMenuItem.setChecked(true);
            Configuration.setDefaultStartPage(getContext(), getFragmentId());
            componentBox.sendProcess(new Action.ChangeDefaultStartPage(getFragmentId()));
        }
        else if(menuItem.getItemId() == R.id.menu_organize_tabs) {

            // componentBox observes the dialog's lifecycle, and the dialog's listener restarts the
            // host through componentBox.restart.
            TabVisibilityManager manager = new TabVisibilityManager();
            manager.getLifecycle().addObserver(componentBox);
            manager.setListener(() -> componentBox.restart());
            // Any exception from showing the dialog is ignored, and nothing else in this handler
            // depends on it.
            try {
                if(getActivity() != null) {
                    manager.show(
                            getActivity().getSupportFragmentManager(),
                            "tab_visibility_fragment_manager"
                    );
                }
            } catch (Exception e) {
                // no handling
            }
        }

        // It returns false even when an item was handled, so the selection is reported as not
        // consumed.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so the action bar title follows whichever page came to the
        // front.
        customizeToolbar();
    }

    /**
     * Reached through a ChangeDefaultStartPage action from another page. That page became the
     * default, so this page clears its own check.
     */
    public void onDefaultStartPageChanged() {
        if(startPageMenuItem != null) {
            startPageMenuItem.setChecked(false);
        }
    }

    /**
     * onReceiveAction has no branch for this hook, so only direct calls reach it.
     */
    public void onStartAdControllerUpdate(int requestId) {
    }

    public void onShowCategoryItems(CategoryItem categoryItem) {
    }

    /**
     * Returns true unless a subclass overrides it.
     */
    public boolean onBackPressed() {
        return true;
    }

    /**
     * onReceiveAction does not dispatch to this hook either.
     */
    public void onSelectedCategoryRemoved(Bundle bundle) {
    }

    public boolean checkTtsRunning() {
        return false;
    }

    /**
     * The hooks from here on do nothing by default, and subclasses override only the ones they
     * need.
     */
    public void onChangeClipboard() {};

    public void onUpdateViews() {};

    public void onAddNote(NoteItem noteItem) {};

    public void onUpdateNote(NoteItem noteItem) {};

    public void onDeleteNote(NoteItem noteItem) {};

    public void onClearNotes() {};

    public void onClearFavorites() {};

    public void onClearBookmarks() {};

    public void onAddFavorite(DictItem dictItem) {};

    public void onDeleteFavorite(int itemId) {};

    public void onAddBookmark(Bookmark bookmark) {};

    public void onUpdateBookmark(Bookmark bookmark) {};

    public void onRemoveBookmark(int bookmarkId) {};

    public void onClearBookmarkItems(int bookmarkId) {};

    public void onClearBookmarkItems() {};

    public void onAddBookmarkItem(BookmarkItem bookmarkItem) {};

    public void onDeleteBookmarkItem(int bookmarkId, int itemId) {};

    public void onAddHistoryItem(HistoryItem historyItem) {};

    public void onClearHistory() {};

    public void onDeleteItem(int itemId) {};

    public void onStartAppAdsUpdate() {};

    public void onFinishAdControllerUpdate(AdController.ProcessResult adId) {};

    public void onFinishAppAdsUpdate(AppAds.AppAdsResult result) {};

    public void onEditItemDescription(DictItem dictItem) {};

    public void onUpdateItemDescription(DictItem dictItem) {};

    public void onRestoreItemDescription(DictItem dictItem) {};

    /**
     * onReceiveAction has no branch for this hook or for mainActivityDestroyed below.
     */
    public void descriptionViewAnimationFinished() {};

    public void hideSearchViewKeyboard() {};

    public void onCloseDescription() {};

    public void onSearchWord(String data) {};

    public void onAddWord(String data) {};

    public void onSearchWords(String data) {};

    public void onReceiveManualAction(String actionType, Map<String, Object> data) {};

    public void mainActivityDestroyed() {};

    /**
     * A null title makes customizeToolbar leave the action bar unchanged.
     */
    public String getTitle() {
        return null;
    }

    public void customizeToolbar() {
        if(componentBox != null ) {
            // It acts only when both an action bar and a title exist, switching the bar from a
            // custom view to its standard title before setting the text.
            if(componentBox.getSupportActionBar() != null && getTitle() != null) {
                componentBox.getSupportActionBar().setDisplayShowCustomEnabled(false);
                componentBox.getSupportActionBar().setDisplayShowTitleEnabled(true);
                componentBox.setTitle(getTitle());
            }
        }
    }

    /**
     * The class stores the flag and never reads it itself.
     */
    public boolean isFragmentCreated() {
        return fragmentCreated;
    }

    public void setFragmentCreated(boolean fragmentCreated) {
        this.fragmentCreated = fragmentCreated;
    }
}
