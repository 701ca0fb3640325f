package com.bravolor.mainmodel.pages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bravolor.mainmodel.helper.FragmentConnection
import com.bravolor.model.R

/**
 * Stand-in for the widget page (page id 15) while PageWidget.java, which declares the real PageWidget, is left out of
 * the build: an empty state. Delete this file when PageWidget.java comes in.
 */
class PageWidget : FragmentConnection() {
    companion object {
        /** Nothing is kept between activities; called when the main screen restarts. */
        @JvmStatic
        fun finish() {
        }
    }

    override fun getFragmentId(): Int = 15

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.page_placeholder, container, false)
        view.findViewById<TextView>(R.id.page_empty_text).setText(R.string.page_empty_message)
        return view
    }
}
