/*
 * Builds rows for a widget collection view from the extras of the intent that created it. The
 * constructor reads the widget id, a text-size code, a night-mode flag and at most one data row.
 * The host then calls getCount and getViewAt. Each row picks a day or night layout, renders its
 * content as HTML, sets the text size and attaches a fill-in intent carrying the row's item id.
 */
package com.bravolor.mainmodel.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.text.Html
import android.util.TypedValue
import android.widget.RemoteViews
import android.widget.RemoteViewsService

import com.bravolor.model.R

import timber.log.Timber

class ListProvider(val context: Context, val intent: Intent?) :
        RemoteViewsService.RemoteViewsFactory {

    var appWidgetId: Int = intent?.getIntExtra(
            AppWidgetManager.EXTRA_APPWIDGET_ID,
            AppWidgetManager.INVALID_APPWIDGET_ID) ?: AppWidgetManager.INVALID_APPWIDGET_ID

    /**
     * Size codes: 0 gives 14sp and 1 gives 18sp; 1 is also the default, including when there is no
     * intent. 2 gives 22sp, and any other value keeps the layout's own size.
     */
    var textSize: Int = intent?.getIntExtra("text_size", 1) ?: 1

    var nightMode: Boolean = intent?.getBooleanExtra("night_mode", false) ?: false

    private val listItemList = mutableListOf<ListItem>()

    /**
     * A row is added only when a "data" string extra exists; without it the list stays empty and
     * getCount returns 0. A missing "id" extra reads as 0.
     */
    init {
        intent?.getStringExtra("data")?.also {
            val id: Int = intent.getIntExtra("id", 0)
            listItemList.add(ListItem(id, it))
        }
    }

    override fun onCreate() {
        Timber.v("onCreate")
    }

    override fun onDataSetChanged() {
        Timber.v("onDataSetChanged")
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    override fun getViewAt(position: Int): RemoteViews {

        val remoteViews = RemoteViews(context.packageName, if (nightMode)
            R.layout.app_widget_list_row_night_mode
        else R.layout.app_widget_list_row)

        val item = listItemList[position]

        remoteViews.setTextViewText(R.id.content, Html.fromHtml(item.content))

        when (textSize) {
            0 -> remoteViews.setTextViewTextSize(R.id.content, TypedValue.COMPLEX_UNIT_SP, 14f)
            1 -> remoteViews.setTextViewTextSize(R.id.content, TypedValue.COMPLEX_UNIT_SP, 18f)
            2 -> remoteViews.setTextViewTextSize(R.id.content, TypedValue.COMPLEX_UNIT_SP, 22f)
        }

        val fillExtras = Intent().apply {
            putExtra("item_id", item.id)
        }

        // The platform merges these extras into the collection's pending intent template, so a tap
        // carries this row's item_id.
        remoteViews.setOnClickFillInIntent(R.id.row_layout, fillExtras)
        return remoteViews
    }

    /**
     * Ids are positions; declaring them stable holds because the list never changes after
     * construction.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return listItemList.size
    }

    override fun getLoadingView(): RemoteViews? {
        return null
    }

    override fun getViewTypeCount(): Int {
        return 1
    }

    override fun onDestroy() {}
}
