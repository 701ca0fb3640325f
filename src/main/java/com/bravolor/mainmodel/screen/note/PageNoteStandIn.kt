package com.bravolor.mainmodel.screen.note

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bravolor.mainmodel.helper.FragmentConnection
import com.bravolor.model.R

/**
 * Stand-in for the notes page (page id 8) while PageNote.java, which declares the real PageNote, is left out of
 * the build: an empty state. Delete this file when PageNote.java comes in.
 */
class PageNote : FragmentConnection() {
    companion object {
        /** Nothing is kept between activities; called when the main screen restarts. */
        @JvmStatic
        fun finish() {
        }
    }

    override fun getFragmentId(): Int = 8

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.page_placeholder, container, false)
        view.findViewById<TextView>(R.id.page_empty_text).setText(R.string.page_empty_message)
        return view
    }
}
