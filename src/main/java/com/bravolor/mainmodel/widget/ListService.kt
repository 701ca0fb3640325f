/*
 * Gives the widget list's RemoteViews a factory built from the adapter intent.
 */
package com.bravolor.mainmodel.widget

import android.content.Intent
import android.widget.RemoteViewsService

/**
 * Hands the widget's list its rows: a ListProvider reading the word from the adapter intent.
 */
class ListService : RemoteViewsService() {
    /**
     * Each call builds a new ListProvider over the intent's extras, with the application context.
     */
    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory =
            ListProvider(applicationContext, intent)
}
