package com.bravolor.mainmodel.screen.search

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.view.MenuProvider

import com.bravolor.mainmodel.helper.DictItem
import com.bravolor.mainmodel.helper.FragmentConnection
import com.bravolor.model.R

/**
 * This page is its own adapter listener, text watcher, touch and long-click listener and menu
 * provider, so one instance receives list callbacks, query edits and menu events.
 */
class PageSearch: FragmentConnection(),
    SearchAdapter.Listener, TextWatcher, View.OnTouchListener, View.OnLongClickListener,
    MenuProvider {
    companion object {
        /** Nothing is kept between activities; called when the main screen restarts. */
        @JvmStatic
        fun finish() {
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.page_placeholder, container, false)
        view.findViewById<TextView>(R.id.page_empty_text).setText(R.string.page_empty_message)
        return view
    }

    /**
     * This is the fixed page id returned to FragmentConnection. The training page returns 16.
     */
    override fun getFragmentId(): Int {
        return 1
    }

    override fun onDeleteHistoryItems(itemId: Int, userInput: Boolean): Long {
        TODO("Not yet implemented")
    }

    override fun onFavoriteAdd(item: DictItem?) {
        TODO("Not yet implemented")
    }

    override fun onAddBookmark(item: DictItem?) {
    }

    override fun updateResultLayout(size: Int) {
        TODO("Not yet implemented")
    }

    override fun onLongClick(v: View?): Boolean {
        TODO("Not yet implemented")
    }

    override fun onDictItemClick(position: Int) {
    }

    override fun onListItemSelect(itemHolder: SearchAdapter.DictItemHolder?) {
    }

    override fun onCheckBoxClicked(itemHolder: SearchAdapter.DictItemHolder?) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        TODO("Not yet implemented")
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        TODO("Not yet implemented")
    }

    override fun afterTextChanged(s: Editable?) {
        TODO("Not yet implemented")
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        TODO("Not yet implemented")
    }
}
