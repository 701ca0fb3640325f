/*
 * Drives a search page whose result list is one ArrayList shared with SearchAdapter. Typing, the
 * on-screen keyboard, the clipboard, category taps, and language or filter choices all lead to
 * search(). search() reads Configuration, queries DatabaseHelper, refills the list, and sets the
 * category bar, the clear button and the empty-result panel. Events from other pages, such as
 * favorite changes, history changes and deletions, patch single rows in place by item id or reload
 * when recent searches are on screen. A row selection opens an action mode whose callback acts on
 * the selected ids and clears the selection when it ends.
 */
package com.bravolor.mainmodel.screen.search

import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.core.view.MenuProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bravolor.mainmodel.helper.Action
import com.bravolor.mainmodel.helper.CategoryItem
import com.bravolor.mainmodel.helper.Configuration
import com.bravolor.mainmodel.helper.DatabaseHelper
import com.bravolor.mainmodel.helper.DictItem
import com.bravolor.mainmodel.helper.FragmentConnection
import com.bravolor.mainmodel.helper.Helper
import com.bravolor.mainmodel.helper.HistoryItem
import com.bravolor.mainmodel.screen.bookmark.BookmarkManager
import com.bravolor.model.R
import com.bravolor.model.databinding.ToolbarLanguageMenuItemBinding
import com.bravolor.model.databinding.ToolbarLanguagePopupWindowBinding
import java.util.Locale

/**
 * This page is its own adapter listener, text watcher, touch and long-click listener and menu
 * provider, so one instance receives list callbacks, query edits and menu events.
 *
 * Typing searches the dictionary (DatabaseHelper.searchItems) by the settings in Configuration:
 * search language, filter mode, normalisation and full text. A blank query shows the category
 * opened through componentBox.showCategoryItems or else the recent searches.
 */
class PageSearch: FragmentConnection(),
    SearchAdapter.Listener, TextWatcher, View.OnTouchListener, View.OnLongClickListener,
    MenuProvider {
    /**
     * Opened in onCreate, so it exists before onCreateView runs the first search.
     */
    private lateinit var db: DatabaseHelper
    /**
     * The adapter holds this same list, so it is only cleared and refilled, never replaced, and
     * the adapter is notified after each change.
     */
    private val items = ArrayList<DictItem>()
    private var adapter: SearchAdapter? = null
    private var searchEditText: EditText? = null
    private var clearButton: View? = null
    private var keyboardLayout: LinearLayout? = null
    private var categoryLayout: View? = null
    private var categoryTitle: TextView? = null
    private var listTitle: View? = null
    private var resultLayout: View? = null
    private var resultText: TextView? = null
    /**
     * Non-null while rows are selected. It is set back to null in
     * ActionModeCallback.onDestroyActionMode.
     */
    private var actionMode: ActionMode? = null
    /**
     * Kept so updateLanguageView can refresh the toolbar item after the language changes.
     */
    private var languageView: ToolbarLanguageMenuItemBinding? = null
    /** Opened categories, the shown one last; back steps up one. */
    private val categories = ArrayList<CategoryItem>()
    /** 0 types the first language on the search keyboard, 1 the second. */
    private var keyboardLanguage = 0

    companion object {
        /** Called when the main screen restarts; the page keeps no static state. */
        @JvmStatic
        fun finish() {
        }
    }

    override fun getFragmentId(): Int {
        return Configuration.SEARCH_PAGE_ID
    }

    override fun getTitle(): String = getString(R.string.nav_search_title)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        db = DatabaseHelper.newInstance(requireContext(), null)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.page_search, container, false)
        val context = requireContext()
        searchEditText = view.findViewById(R.id.search_edit_text)
        clearButton = view.findViewById(R.id.clear_button)
        keyboardLayout = view.findViewById(R.id.keyboard_layout)
        categoryLayout = view.findViewById(R.id.category_layout)
        categoryTitle = view.findViewById(R.id.category_title)
        listTitle = view.findViewById(R.id.list_title)
        resultLayout = view.findViewById(R.id.result_layout)
        resultText = view.findViewById(R.id.result_text)

        // The page passes itself, so row clicks, selection and checkbox taps come back to the
        // overrides below.
        adapter = SearchAdapter(context, this, items)
        val list = view.findViewById<RecyclerView>(R.id.recycler_view)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        list.setOnTouchListener(this)

        clearButton?.setOnClickListener { searchEditText?.setText("") }
        view.findViewById<View>(R.id.category_close).setOnClickListener { closeCategory() }
        val keyboardButton = view.findViewById<View>(R.id.keyboard_button)
        keyboardButton.visibility = if (Configuration.isSupportKeyboardForSearch(context)) View.VISIBLE else View.GONE
        // Toggles the keyboard: a press shows it when it is hidden and hides it otherwise, and
        // showKeyboard saves the new state.
        keyboardButton.setOnClickListener { showKeyboard(keyboardLayout?.visibility != View.VISIBLE) }
        val filterButton = view.findViewById<View>(R.id.filter_button)
        filterButton.visibility = if (Configuration.isSupportSearchFilter(context)) View.VISIBLE else View.GONE
        filterButton.setOnClickListener { showFilterMenu(it) }

        // The last query is restored before the text watcher is attached, so this setText does not
        // search. The explicit search() below runs exactly once.
        searchEditText?.setText(Configuration.getLastSearchKeyword(context))
        searchEditText?.addTextChangedListener(this)
        // Opens the on-screen keyboard only if the dictionary supports it and it was left open
        // last time.
        showKeyboard(Configuration.isSupportKeyboardForSearch(context) && Configuration.getKeyboardStatus(context))
        search()
        return view
    }

    override fun onResume() {
        super.onResume()
        // A filter changed elsewhere since the last look applies now.
        if (Configuration.isFilterModeChanged(activity)) search()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // With searchEditText null, keyword() yields an empty string and the handlers that need
        // the edit text return early.
        searchEditText = null
        keyboardLayout = null
        // Finishing the action mode runs onDestroyActionMode, which clears the selection and sets
        // actionMode back to null.
        actionMode?.finish()
    }

    /**
     * Returns an empty string when there is no view, which makes search() fall back to the
     * category or the recent searches.
     */
    private fun keyword(): String = searchEditText?.text?.toString() ?: ""

    /** The search language: one of Configuration.PRIMARY_LANGUAGE_*, both for one-language dictionaries. */
    private fun language(): Int =
        if (Configuration.isTwoLanguageSupport(context)) Configuration.getPrimaryLanguageType(context)
        else Configuration.PRIMARY_LANGUAGE_BOTH

    /** Fills the list for the current query, category or recent searches. */
    private fun search() {
        // Skipped while the page is detached, since every setting read below needs a context.
        val context = context ?: return
        val keyword = keyword()
        // Saved on every search, so onCreateView can restore the query the next time the view is
        // built.
        Configuration.setLastSearchKeyword(context, keyword)
        // A non-blank query wins over an open category, which wins over recent searches. For
        // example, with a category open and only spaces typed, the list shows the category's
        // items.
        val found = when {
            // The ends-with flag is true only when the dictionary supports filtering and the saved
            // mode is ends-with. In every other case starts-with matching is used.
            keyword.isNotBlank() -> db.searchItems(keyword, language(),
                Configuration.isSupportSearchFilter(context) &&
                        Configuration.getFilterMode(context) == Configuration.FILTER_MATCH_CRITERIA_ENDSWITH_FLAG,
                Configuration.isNormalizeText(context), Configuration.isFulltextSearchEnabled(context),
                0, Configuration.ASYSN_SEARCH_ITEMS_LIMIT)
            categories.isNotEmpty() -> db.getCategoryItems(categories.last().id)
            // History rows are marked TYPE_HISTORY before they are listed.
            Configuration.showRecentSearches(context) -> db.getHistoryItems(0).onEach { it.type = DictItem.TYPE_HISTORY.toInt() }
            else -> emptyList()
        }
        // Any selection refers to the old rows, so the action mode is closed before the list is
        // refilled.
        actionMode?.finish()
        items.clear()
        items.addAll(found)
        adapter?.notifyDataSetChanged()
        // The category bar is shown only when the category, not a query, fills the list.
        categoryLayout?.visibility = if (keyword.isBlank() && categories.isNotEmpty()) View.VISIBLE else View.GONE
        categoryTitle?.text = categories.lastOrNull()?.title
        // This checks isEmpty rather than isBlank, so a query of only spaces still shows the clear
        // button.
        clearButton?.visibility = if (keyword.isEmpty()) View.GONE else View.VISIBLE
        updateResultLayout(items.size)
    }

    /**
     * Matches the case where search() falls through to recent searches, ignoring the
     * showRecentSearches setting.
     */
    private fun showsRecentSearches() = keyword().isBlank() && categories.isEmpty()

    override fun onDeleteHistoryItems(itemId: Int, userInput: Boolean): Long {
        // Turns the database result into a count removed, 1 or 0.
        return if (db.deleteHistoryItem(itemId)) 1 else 0
    }

    override fun onFavoriteAdd(item: DictItem?) {
        item ?: return
        // The status returned by updateFavorite sets the new flag: FAV_UPDATE gives 1, anything
        // else gives 0. Other pages are then sent an add or a delete action to match.
        item.favorite = if (db.updateFavorite(item.id, false) == DatabaseHelper.FAV_UPDATE) 1 else 0
        componentBox.sendProcess(
            if (item.favorite == 1) Action.AddFavorite(fragmentId, item) else Action.DeleteFavorite(fragmentId, item.id))
        // The row is found by DictItem equality against the current list.
        adapter?.notifyItemChanged(items.indexOf(item))
    }

    override fun onAddBookmark(item: DictItem?) {
    }

    override fun updateResultLayout(size: Int) {
        val recent = showsRecentSearches()
        // The empty-result panel appears for a query with no hits or for an empty recent list, but
        // not for an empty category. For example, with a blank query, no category and no history,
        // it shows the "no recent" text.
        resultLayout?.visibility = if (size == 0 && (keyword().isNotBlank() || recent)) View.VISIBLE else View.GONE
        resultText?.setText(if (recent) R.string.search_no_recent else R.string.search_no_results)
        // The list heading appears only above a non-empty recent-searches list.
        listTitle?.visibility = if (size > 0 && recent) View.VISIBLE else View.GONE
    }

    /** Long press on the keyboard's delete key clears the query. */
    override fun onLongClick(v: View?): Boolean {
        searchEditText?.setText("")
        return true
    }

    override fun onDictItemClick(position: Int) {
        // getOrNull ignores a position that no longer exists in the list.
        val item = items.getOrNull(position) ?: return
        if (item is CategoryItem) {
            // A category row pushes one level onto the stack and the list reloads from it. Any
            // other row opens its description.
            categories.add(item)
            search()
        } else {
            componentBox.showDescription(item.id, fragmentId)
        }
    }

    override fun onListItemSelect(itemHolder: SearchAdapter.DictItemHolder?) {
        val adapter = adapter ?: return
        itemHolder ?: return
        adapter.toggleSelectionItem(itemHolder)
        // The first selection starts the action mode and the last deselection ends it. The title
        // shows the count, so three selected rows show "3".
        if (adapter.selectedCount > 0 && actionMode == null) {
            actionMode = (activity as AppCompatActivity).startSupportActionMode(ActionModeCallback())
        } else if (adapter.selectedCount == 0) {
            actionMode?.finish()
        }
        actionMode?.title = adapter.selectedCount.toString()
    }

    override fun onCheckBoxClicked(itemHolder: SearchAdapter.DictItemHolder?) {
        // Checkbox taps change the selection only while the action mode is open.
        if (actionMode != null) onListItemSelect(itemHolder)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        // Every edit searches again, including setText calls and on-screen keyboard keys.
        search()
    }

    /** Touching the list puts the system keyboard away. */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (event?.action == MotionEvent.ACTION_DOWN) hideSearchViewKeyboard()
        return false
    }

    override fun onBackPressed(): Boolean {
        // Pops one category level per press while the query is blank. For example, with categories
        // A then B open, one press shows A, the next shows recent searches, and a third returns
        // true without any change.
        if (categories.isEmpty() || keyword().isNotBlank()) return true
        categories.removeAt(categories.size - 1)
        search()
        return false
    }

    private fun closeCategory() {
        // Clears every level at once, unlike back, which pops one level.
        categories.clear()
        search()
    }

    override fun onShowCategoryItems(categoryItem: CategoryItem?) {
        categoryItem ?: return
        categories.clear()
        categories.add(categoryItem)
        // With text typed, clearing it searches through afterTextChanged, so calling search() as
        // well would run it twice. An empty query causes no text change, so search() is called
        // directly.
        if (keyword().isEmpty()) search() else searchEditText?.setText("")
    }

    override fun hideSearchViewKeyboard() {
        // The edit text's window token tells the input method which window's keyboard to close.
        val editText = searchEditText ?: return
        (requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(editText.windowToken, 0)
    }

    /** With "search in clipboard" on, copied text becomes the query. */
    override fun onChangeClipboard() {
        val context = context ?: return
        if (!Configuration.isSearchInClipboardEnabled(context)) return
        val clip = (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip
        // Only the first clip item is read, then coerced to text and trimmed. A missing or empty
        // clip leaves the query unchanged.
        val text = clip?.takeIf { it.itemCount > 0 }?.getItemAt(0)?.coerceToText(context)?.toString()?.trim()
        if (!text.isNullOrEmpty()) onSearchWord(text)
    }

    override fun onSearchWord(data: String?) {
        val editText = searchEditText ?: return
        editText.setText(data)
        // The cursor moves to the end so further typing appends. The setText above has already
        // triggered a search.
        editText.setSelection(editText.text.length)
    }

    override fun onSearchWords(data: String?) {
        onSearchWord(data?.trim())
    }

    override fun onAddWord(data: String?) {
        componentBox.addWord(data?.trim(), "", null)
    }

    override fun onAddFavorite(dictItem: DictItem?) {
        if (dictItem != null) updateFavorite(dictItem.id, 1)
    }

    override fun onDeleteFavorite(itemId: Int) = updateFavorite(itemId, 0)

    /**
     * Mirrors a favorite change made on another page. The row is found by matching a DictItem
     * built from the id alone and is skipped when it is not listed.
     */
    private fun updateFavorite(itemId: Int, favorite: Int) {
        val index = items.indexOf(DictItem(itemId))
        if (index < 0) return
        items[index].favorite = favorite
        adapter?.notifyItemChanged(index)
    }

    override fun onAddHistoryItem(historyItem: HistoryItem?) {
        // History changes matter only when recent searches are on screen.
        if (showsRecentSearches()) search()
    }

    override fun onClearHistory() {
        if (showsRecentSearches()) search()
    }

    override fun onDeleteItem(itemId: Int) {
        val index = items.indexOf(DictItem(itemId))
        if (index < 0) return
        items.removeAt(index)
        adapter?.notifyItemRemoved(index)
        // Refreshes the panels, so removing the last row shows the empty-result panel.
        updateResultLayout(items.size)
    }

    override fun onUpdateViews() {
        adapter?.notifyDataSetChanged()
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        super.onCreateMenu(menu, menuInflater)
        menuInflater.inflate(R.menu.search_options_menu, menu)
        val context = requireContext()
        menu.findItem(R.id.menu_search_add_word).isVisible = Configuration.isSupportAddWord(context)
        val languageItem = menu.findItem(R.id.menu_search_language)
        languageItem.isVisible = Configuration.isTwoLanguageSupport(context)
        // The language item uses a custom action view, so its taps go to showLanguagePopup rather
        // than onMenuItemSelected.
        val binding = ToolbarLanguageMenuItemBinding.inflate(layoutInflater)
        binding.root.setOnClickListener { showLanguagePopup(it) }
        languageItem.actionView = binding.root
        languageView = binding
        updateLanguageView()
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.itemId == R.id.menu_search_add_word) {
            // The typed word is offered with index 1 when searching the second language and 0
            // otherwise, so "both" counts as 0.
            componentBox.addWord(keyword().trim(),
                "", if (language() == Configuration.PRIMARY_LANGUAGE_SECOND) 1 else 0)
            return true
        }
        return super.onMenuItemSelected(menuItem)
    }

    /** The search direction in the toolbar: source language, arrow, the other one. */
    private fun updateLanguageView() {
        val binding = languageView ?: return
        val first = Configuration.getToolbarLangTypeShortName1(context)
        val second = Configuration.getToolbarLangTypeShortName2(context)
        val type = Configuration.getPrimaryLanguageType(context)
        // With the second language primary the short names swap, so "A→B" becomes "B→A". With both
        // languages, the arrow is hidden but keeps its space.
        binding.toolbarLangType1Short.text = if (type == Configuration.PRIMARY_LANGUAGE_SECOND) second else first
        binding.toolbarLangType2Short.text = if (type == Configuration.PRIMARY_LANGUAGE_SECOND) first else second
        binding.langDirection.visibility = if (type == Configuration.PRIMARY_LANGUAGE_BOTH) View.INVISIBLE else View.VISIBLE
    }

    private fun showLanguagePopup(anchor: View) {
        val context = requireContext()
        val binding = ToolbarLanguagePopupWindowBinding.inflate(layoutInflater)
        // A focusable popup with a background, so a tap outside dismisses it.
        val popup = PopupWindow(binding.root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popup.setBackgroundDrawable(android.graphics.drawable.ColorDrawable(Helper.getColorFromAttr(context, android.R.attr.colorBackground)))
        val first = Configuration.getFirstLanguageTitle(context)
        val second = Configuration.getSecondLanguageTitle(context)
        val rows = listOf(
            Triple(binding.toolbarLangLayout1, binding.langCheckbox1, Configuration.PRIMARY_LANGUAGE_FIRST),
            Triple(binding.toolbarLangLayout2, binding.langCheckbox2, Configuration.PRIMARY_LANGUAGE_SECOND),
            Triple(binding.toolbarLangLayout3, binding.langCheckbox3, Configuration.PRIMARY_LANGUAGE_BOTH))
        // The three rows read first→second, second→first, and both languages.
        binding.language11.text = first
        binding.language12.text = second
        binding.language21.text = second
        binding.language22.text = first
        binding.language31.text = first
        binding.language32.text = second
        for ((row, checkBox, type) in rows) {
            checkBox.isChecked = Configuration.getPrimaryLanguageType(context) == type
            // The checkboxes only show the current choice, and the whole row takes the click.
            checkBox.isClickable = false
            row.setOnClickListener {
                // Saves the type, then refreshes the toolbar and the list, so the current query is
                // searched again in the new direction.
                Configuration.setPrimaryLanguageType(context, type)
                popup.dismiss()
                updateLanguageView()
                search()
            }
        }
        popup.showAsDropDown(anchor)
    }

    private fun showFilterMenu(anchor: View) {
        val popup = PopupMenu(requireContext(), anchor)
        popup.menuInflater.inflate(R.menu.search_filter_menu, popup.menu)
        val endsWith = Configuration.getFilterMode(context) == Configuration.FILTER_MATCH_CRITERIA_ENDSWITH_FLAG
        // Any saved mode other than ends-with is shown as starts-with.
        popup.menu.findItem(if (endsWith) R.id.filter_ends_with else R.id.filter_starts_with).isChecked = true
        popup.setOnMenuItemClickListener {
            Configuration.saveFilterModes(activity, if (it.itemId == R.id.filter_ends_with)
                Configuration.FILTER_MATCH_CRITERIA_ENDSWITH_FLAG else Configuration.FILTER_MATCH_CRITERIA_STARTWITH_FLAG)
            // Records the change as seen, so onResume does not search again for it.
            Configuration.isFilterModeChanged(activity)
            search()
            true
        }
        popup.show()
    }

    /**
     * The search keyboard: the dictionary's extra characters, then the keys of the chosen
     * language in rows ('|' ends a row, '+' switches the language, '-' deletes; a long press on
     * it clears).
     */
    private fun showKeyboard(show: Boolean) {
        val layout = keyboardLayout ?: return
        val activity = activity ?: return
        // The state is saved on hide as well, so the next onCreateView restores whichever was last
        // chosen.
        Configuration.setKeyboardStatus(activity, show)
        layout.visibility = if (show) View.VISIBLE else View.GONE
        // Keys are rebuilt from scratch on every call, which is how a language switch redraws
        // them.
        layout.removeAllViews()
        if (!show) return
        // The system keyboard is put away so the two keyboards are not shown together.
        hideSearchViewKeyboard()
        val locale = Locale(if (keyboardLanguage == 1) Configuration.getSecondLanguageCode(activity) else Configuration.getFirstLanguageCode(activity))
        val rows = ArrayList<String>()
        val extra = Configuration.getKeyboardCharacters(activity).joinToString("")
        // The dictionary's extra characters form a row of their own above the language rows.
        if (extra.isNotEmpty()) rows.add(extra)
        // For example, the keys "qwe|asd|+-" give three rows, the last holding the language switch
        // and the delete key.
        rows.addAll(Configuration.getKeyboardCharacters(activity, keyboardLanguage).split("|"))
        for (keys in rows) {
            val row = LinearLayout(activity)
            layout.addView(row, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            for (key in keys) {
                // The switch key is left out in one-language dictionaries.
                if (key == '+' && !Configuration.isTwoLanguageSupport(activity)) continue
                val keyView = layoutInflater.inflate(R.layout.search_keyboard_key, row, false) as TextView
                row.addView(keyView)
                when (key) {
                    '+' -> {
                        // The switch key is labelled with the language it switches to: the first
                        // short name while the second is active, the second otherwise.
                        keyView.text = if (keyboardLanguage == 1) Configuration.getToolbarLangTypeShortName1(activity)
                        else Configuration.getToolbarLangTypeShortName2(activity)
                        keyView.setOnClickListener {
                            // Flips between 0 and 1 and rebuilds the keys.
                            keyboardLanguage = 1 - keyboardLanguage
                            showKeyboard(true)
                        }
                    }
                    '-' -> {
                        keyView.text = "\u232B"
                        keyView.setOnClickListener { deleteCharacter() }
                        keyView.setOnLongClickListener(this)
                    }
                    else -> {
                        // Letters are lower-cased by the rules of the keyboard language's locale.
                        keyView.text = key.toString().lowercase(locale)
                        keyView.setOnClickListener { typeCharacter(keyView.text.toString()) }
                    }
                }
            }
        }
    }

    private fun typeCharacter(text: String) {
        val editText = searchEditText ?: return
        // Replaces the selection, or inserts at the cursor when there is none, and a missing
        // selection (-1) counts as position 0. For example, "abcdefg" with 2..5 selected and "x"
        // typed becomes "abxfg".
        val start = maxOf(editText.selectionStart, 0)
        editText.text.replace(start, maxOf(editText.selectionEnd, start), text)
    }

    private fun deleteCharacter() {
        val editText = searchEditText ?: return
        // Deletes the selection, or the one character before the cursor, and a missing selection
        // end counts as the end of the text. For example, in "abc" with the cursor at 3 the "c" is
        // removed, and with the cursor at 0 start becomes -1 and nothing is deleted.
        val end = editText.selectionEnd.takeIf { it >= 0 } ?: editText.text.length
        val start = editText.selectionStart.takeIf { it in 0 until end } ?: (end - 1)
        if (start >= 0) editText.text.delete(start, end)
    }

    /** Actions on the selected rows: favourite, bookmark and, for recent searches, removal. */
    private inner class ActionModeCallback : ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            mode.menuInflater.inflate(R.menu.search_action_mode_menu, menu)
            // Removal is offered only while recent searches are listed, since the delete action
            // removes history items.
            menu.findItem(R.id.action_mode_delete).isVisible = showsRecentSearches()
            menu.findItem(R.id.action_mode_bookmark).isVisible =
                Configuration.getPageVisibility(context, Configuration.BOOKMARK_PAGE_ID)
            // Tells the screen that multi-select is on and has it resize the description view.
            // onDestroyActionMode undoes both.
            componentBox.setEnabledMultiSelectActionMode(true)
            componentBox.descriptionViewUpdateSize()
            return true
        }

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean = false

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            val adapter = adapter ?: return false
            // The ids are the keys of the adapter's selection map, copied before finishing the
            // mode clears it.
            val ids = IntArray(adapter.selectedIds.size()) { adapter.selectedIds.keyAt(it) }
            when (item.itemId) {
                R.id.action_mode_favorite -> {
                    for (id in ids) {
                        // Each selected id is made a favorite in the database. Only ids still in
                        // the list are updated on screen and announced to other pages.
                        db.updateFavorite(id, true)
                        val index = items.indexOf(DictItem(id))
                        if (index > -1) {
                            items[index].favorite = 1
                            componentBox.sendProcess(Action.AddFavorite(fragmentId, items[index]))
                        }
                    }
                    mode.finish()
                }
                R.id.action_mode_bookmark -> {
                    // The mode stays open while the bookmark dialog is shown and is finished from
                    // the dialog's listener.
                    val manager = BookmarkManager.newInstance(ids, BookmarkManager.ACTION_TYPE.ADD_ITEMS)
                    manager.lifecycle.addObserver(componentBox)
                    manager.setListener { mode.finish() }
                    manager.show(parentFragmentManager, "bookmark_dialog")
                }
                // Deletion waits for confirmation, and the list then reloads so the removed rows
                // disappear.
                R.id.action_mode_delete -> Helper.promptConfirmationDialog(
                    R.string.are_you_sure, 0, requireContext(), false, false) { _, _ ->
                    for (id in ids) onDeleteHistoryItems(id, false)
                    mode.finish()
                    search()
                }
            }
            return true
        }

        override fun onDestroyActionMode(mode: ActionMode) {
            // Reset so the next selection starts a new action mode.
            actionMode = null
            adapter?.removeSelection()
            componentBox.setEnabledMultiSelectActionMode(false)
            componentBox.descriptionViewUpdateSize()
        }
    }
}
