/*
 * Draws the training widgets with RemoteViews. updateAppWidget picks an entry, remembers its id
 * under a per-widget preference key, fills in the title, list adapter and buttons, and pushes the
 * views; updateAppWidgets does this for every placed widget. The buttons send broadcasts built by
 * broadcast to TrainingWidget, and deleteTitlePref drops a removed widget's key.
 */
package com.bravolor.mainmodel.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Html
import android.widget.RemoteViews

import androidx.core.content.edit

import com.bravolor.mainmodel.MainActivity
import com.bravolor.mainmodel.dialogs.WordGeneratorManager
import com.bravolor.mainmodel.helper.Configuration
import com.bravolor.mainmodel.helper.DatabaseHelper
import com.bravolor.mainmodel.helper.DictItem
import com.bravolor.mainmodel.helper.WordGenerator
import com.bravolor.mainmodel.services.SpeechService
import com.bravolor.model.R

/** Per-widget preferences: the id of the entry each widget shows. */
private const val PREFS_NAME = "com.bravolor.mainmodel.widget.TrainingWidget"
/**
 * A widget's key is this prefix plus its id, e.g. appwidget_item_42 for widget 42, and holds the
 * id of the entry it shows.
 */
private const val PREF_PREFIX_KEY = "appwidget_item_"

/**
 * Draws one widget. Without an action it shows a new random entry (another than the one shown);
 * with ChangeFavoriteAction it toggles that entry's favourite state and shows it again. Its list
 * row opens MainActivity on the entry (DictItem.ITEM_ID); its buttons send TrainingWidget the
 * speaker, favourite and reload actions.
 */
fun updateAppWidget(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        action: IntentAction? = null
) {
    val db = DatabaseHelper.newInstance(context, null)
    val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    // For a fresh draw, the previous id is passed to generateId, or -1 when the widget has shown
    // nothing; widget 42 that showed entry 17 passes 17.
    val itemId = when (action) {
        is IntentAction.ChangeFavoriteAction -> {
            db.updateFavorite(action.itemId, false)
            action.itemId
        }
        null -> db.generateId(arrayListOf(WordGenerator.SourceItem(WordGenerator.SOURCE_TYPE.ALL)),
                WordGeneratorManager.ACTION_TYPE.TYPE_RANDOM, prefs.getInt(PREF_PREFIX_KEY + appWidgetId, -1))
    }
    // The id is saved even when negative, so the next draw passes that value on as the previous
    // one.
    prefs.edit { putInt(PREF_PREFIX_KEY + appWidgetId, itemId) }
    // A negative id leaves item null: an empty title, a list intent without data or id, and no
    // speaker or favourite actions.
    val item: DictItem? = if (itemId >= 0) db.getItem(itemId, false, false) else null
    val nightMode = Configuration.isNightModeEnabled(context)

    val views = RemoteViews(context.packageName, R.layout.training_widget)
    // The colours are ARGB longs cut to Int, since 0xFFFFFFFF is above Int.MAX_VALUE; night mode
    // gets dark grey, otherwise white.
    views.setInt(R.id.widget_root, "setBackgroundColor", if (nightMode) 0xFF212121.toInt() else 0xFFFFFFFF.toInt())
    // Html.fromHtml turns markup in the title into styled text.
    views.setTextViewText(R.id.widget_title, if (item != null) Html.fromHtml(item.title) else "")

    val listIntent = Intent(context, ListService::class.java).apply {
        putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        putExtra("night_mode", nightMode)
        if (item != null) {
            putExtra("data", item.getBody(context))
            putExtra("id", item.id)
        }
        // The extras in the data make each word a new adapter, not the one cached for this intent.
        data = Uri.parse(toUri(Intent.URI_INTENT_SCHEME))
    }
    // ListService fills the list from this intent; widget_empty shows while the list has no rows.
    views.setRemoteAdapter(R.id.widget_list, listIntent)
    views.setEmptyView(R.id.widget_list, R.id.widget_empty)

    // A row fills in DictItem.ITEM_ID, so the template must stay mutable.
    val openIntent = Intent(context, MainActivity::class.java).addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
    // Using the widget id as request code keeps each widget's template separate.
    views.setPendingIntentTemplate(R.id.widget_list, PendingIntent.getActivity(context, appWidgetId, openIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE))

    // Reload is set even without an entry, so an empty widget can still ask for another.
    views.setOnClickPendingIntent(R.id.widget_reload, broadcast(context, appWidgetId, TrainingWidget.ACTION_RELOAD))
    if (item != null) {
        // The speech engines take the language code ("en" of "en-GB"), as SpeechEngine passes it.
        val locale = (if (item.lang == Configuration.PRIMARY_LANGUAGE_SECOND) Configuration.getSecondLanguageLocale(context)
        else Configuration.getFirstLanguageLocale(context)).split('-', '_')[0]
        // The locale follows the entry's language: the second language for
        // PRIMARY_LANGUAGE_SECOND, the first otherwise, cut to its code, so "pt_BR" gives "pt".
        views.setOnClickPendingIntent(R.id.widget_speaker, broadcast(context, appWidgetId, TrainingWidget.ACTION_SPEAKER) {
            putExtra(SpeechService.EXTRA_TEXT, item.title)
            putExtra(SpeechService.EXTRA_LOCALE, locale)
        })
        views.setOnClickPendingIntent(R.id.widget_favorite, broadcast(context, appWidgetId, TrainingWidget.ACTION_CHANGE_FAVORITE) {
            putExtra(TrainingWidget.EXTRA_ITEM_ID, item.id)
        })
        // A favorite value of 1 shows the filled heart; any other value shows the outline.
        views.setImageViewResource(R.id.widget_favorite, if (item.favorite == 1) R.drawable.heart else R.drawable.heart_outline)
    }
    // The whole RemoteViews replaces what the widget showed before.
    appWidgetManager.updateAppWidget(appWidgetId, views)
}

/** Draws every widget of the app with a new entry. */
fun updateAppWidgets(context: Context, appWidgetManager: AppWidgetManager) {
    // Only TrainingWidget's widgets are listed, and each gets a fresh random entry, since no
    // action is passed.
    for (appWidgetId in appWidgetManager.getAppWidgetIds(ComponentName(context, TrainingWidget::class.java))) {
        updateAppWidget(context, appWidgetManager, appWidgetId)
    }
}

/** Forgets what a removed widget showed. */
fun deleteTitlePref(context: Context, appWidgetId: Int) {
    context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit { remove(PREF_PREFIX_KEY + appWidgetId) }
}

/** A broadcast of this action to TrainingWidget for this widget. */
private fun broadcast(context: Context, appWidgetId: Int, action: String, extras: Intent.() -> Unit = {}): PendingIntent {
    // PendingIntents differ by action and, per widget, by request code, so reload, speaker and
    // favourite never overwrite each other or those of another widget; FLAG_UPDATE_CURRENT puts a
    // new entry's extras into an existing one.
    val intent = Intent(context, TrainingWidget::class.java).setAction(action)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
    // The caller's extras are added after the widget id, so a caller setting that same key would
    // replace it.
    intent.extras()
    return PendingIntent.getBroadcast(context, appWidgetId, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
}
