package com.bravolor.mainmodel.pages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bravolor.mainmodel.helper.FragmentConnection
import com.bravolor.model.R

/**
 * Stand-in for the reminders page (page id 11) while PageReminder.java, which declares the real PageReminder, is left out of
 * the build: an empty state. Delete this file when PageReminder.java comes in.
 */
class PageReminder : FragmentConnection() {
    companion object {
        /** Nothing is kept between activities; called when the main screen restarts. */
        @JvmStatic
        fun finish() {
        }
    }

    override fun getFragmentId(): Int = 11

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.page_placeholder, container, false)
        view.findViewById<TextView>(R.id.page_empty_text).setText(R.string.page_empty_message)
        return view
    }
}
