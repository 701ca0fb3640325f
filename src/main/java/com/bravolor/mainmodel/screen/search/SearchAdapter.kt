/*
 * Binds search results to rows and sends taps, long presses, checkbox, favourite and delete
 * presses to the Listener. A row's look depends on its kind: category rows get their own icon and
 * never take part in selection, history rows get a history icon and a delete button, and other
 * entries show their category as subtitle. Selection is a SparseBooleanArray keyed by item id that
 * only toggleSelectionItem and removeSelection change; both redraw every row because checkbox and
 * delete visibility depend on whether anything is selected. A history delete removes the row from
 * the shared list only after the listener reports rows removed.
 */
package com.bravolor.mainmodel.screen.search

import android.content.Context
import android.graphics.Color
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bravolor.mainmodel.helper.CategoryItem
import com.bravolor.mainmodel.helper.Configuration
import com.bravolor.mainmodel.helper.DictItem
import com.bravolor.model.R

/**
 * Rows of the search page: found entries, recent searches (DictItem.TYPE_HISTORY, with a delete
 * button) and category folders (CategoryItem). Entries can be selected; the selection is kept by
 * item id. The list is the caller's, held by reference.
 */
class SearchAdapter(
    private val context: Context,
    private val listener: Listener,
    private val items: MutableList<DictItem>
) : RecyclerView.Adapter<SearchAdapter.DictItemHolder>() {

    /** Item ids of the selected rows. */
    val selectedIds = SparseBooleanArray()

    /**
     * Counts only true entries, since deselecting deletes the key rather than storing false.
     */
    val selectedCount: Int
        get() = selectedIds.size()

    interface Listener {
        /** Removes the entry from the recent searches; the number of history rows removed. */
        fun onDeleteHistoryItems(itemId: Int, userInput: Boolean): Long
        fun onFavoriteAdd(item: DictItem?)
        fun onAddBookmark(item: DictItem?)
        fun updateResultLayout(size: Int)
        fun onDictItemClick(position: Int)
        fun onListItemSelect(itemHolder: DictItemHolder?)
        fun onCheckBoxClicked(itemHolder: DictItemHolder?)
    }

    inner class DictItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Set on every bind and read by the click handlers; a holder not yet bound has null.
         */
        var item: DictItem? = null
        val checkBox: CheckBox = view.findViewById(R.id.checkbox)
        val icon: ImageView = view.findViewById(R.id.icon)
        val title: TextView = view.findViewById(R.id.title)
        val subtitle: TextView = view.findViewById(R.id.subtitle)
        val favorite: ImageView = view.findViewById(R.id.favorite)
        val delete: ImageView = view.findViewById(R.id.delete)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DictItemHolder {
        val holder = DictItemHolder(LayoutInflater.from(context).inflate(R.layout.search_list_item, parent, false))
        holder.itemView.setOnClickListener {
            // Category rows always open on tap, even while selecting; other rows go to selection
            // once anything is selected.
            if (selectedCount > 0 && holder.item !is CategoryItem) listener.onListItemSelect(holder)
            else listener.onDictItemClick(holder.bindingAdapterPosition)
        }
        holder.itemView.setOnLongClickListener {
            // Returning false leaves the long press unhandled for categories, so they never start
            // a selection.
            if (holder.item is CategoryItem) return@setOnLongClickListener false
            listener.onListItemSelect(holder)
            true
        }
        holder.checkBox.setOnClickListener { listener.onCheckBoxClicked(holder) }
        holder.favorite.setOnClickListener { listener.onFavoriteAdd(holder.item) }
        holder.delete.setOnClickListener {
            // A holder with no bound item does nothing.
            val item = holder.item ?: return@setOnClickListener
            // The row goes only when at least one history row was removed.
            if (listener.onDeleteHistoryItems(item.id, true) > 0) {
                // The position is looked up in the list rather than taken from the holder; if the
                // item isn't found nothing is removed, but the result layout still gets the
                // current size.
                val position = items.indexOf(item)
                if (position > -1) {
                    items.removeAt(position)
                    notifyItemRemoved(position)
                }
                listener.updateResultLayout(items.size)
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: DictItemHolder, position: Int) {
        val item = items[position]
        holder.item = item
        holder.title.text = item.title
        val titleColors = holder.title.textColors
        // The appearance is read from Configuration on every bind, and the kept colours are put
        // back after it in case it sets its own.
        holder.title.setTextAppearance(Configuration.getTextAppearance(context))
        holder.title.setTextColor(titleColors)
        val isCategory = item is CategoryItem
        val isHistory = item.type == DictItem.TYPE_HISTORY.toInt()
        // Category rows never show a subtitle; other rows show their category's title, and the
        // view is hidden when that title is missing or empty.
        val subtitle = if (isCategory) "" else item.categoryItem?.title ?: ""
        holder.subtitle.text = subtitle
        holder.subtitle.visibility = if (subtitle.isEmpty()) View.GONE else View.VISIBLE
        // Category and history rows show an icon, category rows their own and history rows the
        // history drawable; plain entries show none.
        holder.icon.visibility = if (isCategory || isHistory) View.VISIBLE else View.GONE
        holder.icon.setImageResource(
            if (isCategory) CategoryItem.getIcon(item.id, false, context) else R.drawable.ic_history_24dp)
        holder.favorite.visibility = if (isCategory) View.GONE else View.VISIBLE
        holder.favorite.setColorFilter(
            if (item.favorite == 1) Configuration.getPrimaryColor(context) else Color.LTGRAY)
        // The delete button appears only on history rows and only while nothing is selected.
        holder.delete.visibility = if (isHistory && selectedCount == 0) View.VISIBLE else View.GONE
        holder.checkBox.visibility = if (selectedCount > 0 && !isCategory) View.VISIBLE else View.GONE
        // SparseBooleanArray.get gives false for ids never selected.
        holder.checkBox.isChecked = selectedIds.get(item.id)
    }

    override fun getItemCount(): Int = items.size

    fun toggleSelectionItem(holder: DictItemHolder) {
        val item = holder.item ?: return
        // Deselecting deletes the key instead of storing false, so size() stays the number
        // selected; toggling ids 7, 12 and then 7 again leaves only 12, a count of 1.
        if (selectedIds.get(item.id)) selectedIds.delete(item.id) else selectedIds.put(item.id, true)
        notifyDataSetChanged()
    }

    fun removeSelection() {
        selectedIds.clear()
        notifyDataSetChanged()
    }
}
