/*
 * Messages passed between pages. Each subclass names one change to shared data (favourites,
 * history, bookmarks, notes, entry bodies, ads results) or one UI request, and carries what a
 * receiver needs to apply it. Receivers branch on the subclass, and because the class is sealed, a
 * Kotlin when over it can cover every case. The source id is fixed at construction and cannot
 * change; only the sticky flag can be changed later.
 */
package com.bravolor.mainmodel.helper

import com.bravolor.mainmodel.appads.AdController
import com.bravolor.mainmodel.appads.AppAds
import com.bravolor.mainmodel.screen.bookmark.Bookmark
import com.bravolor.mainmodel.screen.bookmark.BookmarkItem
import com.bravolor.mainmodel.screen.note.NoteItem

/**
 * Every action carries the int it was created with; listeners receive it unchanged with the
 * action.
 * The source is the id of the page that sent it (FragmentConnection skips actions from its own
 * page); actions built without one carry NO_SOURCE. A sticky action is meant to be kept for pages
 * that are not there yet.
 */
sealed class Action(val source: Int) {
    /**
     * No constructor takes this flag, so every action starts out not sticky, and whoever
     * dispatches it has to set the flag after building it.
     */
    var isSticky: Boolean = false

    class AddFavorite(source: Int, val item: DictItem) : Action(source)
    class DeleteFavorite(source: Int, val itemId: Int) : Action(source)
    class AddHistoryItem(source: Int, val historyItem: HistoryItem) : Action(source)
    class AddBookmark(source: Int, val bookmark: Bookmark) : Action(source)
    class UpdateBookmark(source: Int, val bookmark: Bookmark) : Action(source)
    class DeleteBookmark(source: Int, val bookmarkId: Int) : Action(source)
    class AddBookmarkItem(source: Int, val bookmarkItem: BookmarkItem) : Action(source)
    /**
     * One entry inside one folder is named by both ids. DeleteBookmarkItems, below, carries only
     * the folder id and so stands for all of that folder's entries.
     */
    class DeleteBookmarkItem(source: Int, val bookmarkId: Int, val itemId: Int) : Action(source)
    class DeleteBookmarkItems(source: Int, val bookmarkId: Int) : Action(source)
    class ClearBookmarkItems : Action(NO_SOURCE)
    class ClearBookmark(source: Int) : Action(source)
    class AddNote(source: Int, val noteItem: NoteItem) : Action(source)
    class UpdateNote(source: Int, val noteItem: NoteItem) : Action(source)
    class DeleteNote(source: Int, val noteItem: NoteItem) : Action(source)
    class ClearNotes(source: Int) : Action(source)
    class ClearFavorites(source: Int) : Action(source)
    class ClearHistory(source: Int) : Action(source)
    class EditItemDescription(source: Int, val item: DictItem) : Action(source)
    class UpdateItemDescription(source: Int, val item: DictItem) : Action(source)
    class RestoreItemDescription(source: Int, val item: DictItem) : Action(source)
    class DeleteItem(source: Int, val itemId: Int) : Action(source)
    class UpdateViews : Action(NO_SOURCE)
    class HideSearchViewKeyboard : Action(NO_SOURCE)
    class ChangeClipboard : Action(NO_SOURCE)
    class CloseDescription : Action(NO_SOURCE)
    class StartAppAdsUpdate : Action(NO_SOURCE)
    class FinishAppAdsUpdate(source: Int, val appAdsResult: AppAds.AppAdsResult) : Action(source)
    class FinishAdControllerUpdate(source: Int, val processResult: AdController.ProcessResult) : Action(source)
    class ShowCategoryItems(source: Int, val categoryItem: CategoryItem) : Action(source)
    class ChangeDefaultStartPage(source: Int) : Action(source)
    class SearchWord(source: Int, val search: String) : Action(source)
    /**
     * Unlike SearchWord, SearchWords and AddWord take no page id and always carry NO_SOURCE, so
     * they cannot be told apart by sender.
     */
    class SearchWords(val search: String) : Action(NO_SOURCE)
    class AddWord(val search: String) : Action(NO_SOURCE)
    /**
     * A free-form action for messages that have no class of their own: actionType names the
     * message and data holds its values by key.
     */
    class ManualAction(val actionType: String, val data: Map<String, Any>) : Action(NO_SOURCE)

    companion object {
        const val NO_SOURCE = -1
    }
}
