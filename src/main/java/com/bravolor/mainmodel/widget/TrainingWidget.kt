/*
 * Handles broadcasts for this home-screen widget provider. super.onReceive runs first and
 * dispatches the standard widget events to onUpdate, onDeleted, onEnabled, onDisabled and
 * onAppWidgetOptionsChanged. onReceive then matches the companion's action strings. These refresh
 * every instance, refresh one instance, refresh one instance with a favorite change, or start
 * SpeechService with text and locale extras. onEnabled and onDisabled pair
 * WidgetUtil.scheduleUpdate with WidgetUtil.clearUpdate, and onUpdate passes each given id to
 * updateAppWidget in turn.
 */
package com.bravolor.mainmodel.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log

import androidx.core.content.ContextCompat

import com.bravolor.mainmodel.services.SpeechService

class TrainingWidget : AppWidgetProvider() {
    override fun onUpdate(
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetIds: IntArray
    ) {

        // Lists every installed instance of this provider; the result is used only in the log line
        // beside the ids actually passed in.
        val id = AppWidgetManager.getInstance(context).getAppWidgetIds(
                ComponentName(context.packageName, TrainingWidget::class.java.name)
        ).joinToString()

        printMessage(context, "onUpdate: " + appWidgetIds.joinToString() + " -\n " + id)

        val count = appWidgetIds.size
        // Each passed id is refreshed on its own through updateAppWidget.
        for (i in 0 until count) {
            val appWidgetId = appWidgetIds[i]
            updateAppWidget(context, appWidgetManager, appWidgetId)
        }
    }


    /**
     * Receives the ids of instances being removed; deleteTitlePref runs once per id.
     */
    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        for (appWidgetId in appWidgetIds) {
            deleteTitlePref(context, appWidgetId)
        }
    }

    override fun onAppWidgetOptionsChanged(
            context: Context?,
            appWidgetManager: AppWidgetManager?,
            appWidgetId: Int,
            newOptions: Bundle?
    ) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
        Log.v("robinwidget", "robinwidget: onAppWidgetOptionsChanged")
        context?.run {
            printMessage(this, "onAppWidgetOptionsChanged")
        }
    }

    /**
     * The platform calls this when the last instance is removed, undoing the scheduling done in
     * onEnabled; a null context skips it.
     */
    override fun onDisabled(context: Context?) {
        context?.also {
            WidgetUtil.clearUpdate(it)
        }
    }

    /**
     * Called when the first instance is added: updates are scheduled first, then all instances are
     * refreshed.
     */
    override fun onEnabled(context: Context) {
        WidgetUtil.scheduleUpdate(context)

        printMessage(context, "onEnabled")
        val appWidgetManager = AppWidgetManager.getInstance(context)
        updateAppWidgets(context, appWidgetManager)
    }

    /**
     * Looks up the ids of all this provider's instances itself, because the custom ACTION_UPDATE
     * broadcast carries none.
     */
    private fun onUpdate(context: Context) {
        val appWidgetManager = AppWidgetManager.getInstance(context)
        val appWidgetIds = appWidgetManager.getAppWidgetIds(
                ComponentName(context.packageName, TrainingWidget::class.java.name)
        )
        onUpdate(
                context,
                appWidgetManager,
                appWidgetIds
        )
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // The standard widget broadcasts are dispatched here before the custom actions below are
        // checked.
        super.onReceive(context, intent)
        context?.run { printMessage(this, "onReceive " + intent?.action) }
        context?.run {
            when (intent?.action) {
                Intent.ACTION_BOOT_COMPLETED -> {
                    updateAppWidgets(context, AppWidgetManager.getInstance(this))
                }
                ACTION_RELOAD -> {
                    // Bundle.getInt returns 0 for an absent key, so this skips only when there are
                    // no extras at all. A missing id reaches updateAppWidget as 0, which equals
                    // AppWidgetManager.INVALID_APPWIDGET_ID.
                    intent.extras?.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID)?.let {
                        updateAppWidget(context, AppWidgetManager.getInstance(this), it)
                    }
                }

                ACTION_UPDATE -> {
                    onUpdate(this@run)
                }

                // The text and locale extras are copied as given, and null when absent, into the
                // service intent. If starting the foreground service throws, the error is only
                // printed and the broadcast finishes normally.
                ACTION_SPEAKER -> {
                    val speechService = Intent(context, SpeechService::class.java)

                    Log.v("robin", "robinspeech: start service")

                    speechService.putExtra(
                            "EXTRA_TEXT",
                            intent.extras?.getString("EXTRA_TEXT")
                    )

                    speechService.putExtra(
                            "EXTRA_LOCALE",
                            intent.extras?.getString("EXTRA_LOCALE")
                    )

                    try {
                        ContextCompat.startForegroundService(context, speechService)
                    } catch (e: RuntimeException) {
                        e.printStackTrace()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                ACTION_CHANGE_FAVORITE -> {
                    // As with reload, a missing key reads as 0, so these values are null only when
                    // the intent has no extras bundle.
                    val appWidgetId = intent.extras?.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID)
                    val itemId = intent.extras?.getInt(EXTRA_ITEM_ID)

                    if (appWidgetId != null && itemId != null)
                        updateAppWidget(
                                context,
                                AppWidgetManager.getInstance(this),
                                appWidgetId,
                                IntentAction.ChangeFavoriteAction(itemId)
                        )
                }
            }
        }
    }

    fun printMessage(context: Context, message: String) {
        Log.v("robinwidget", "robinwidget: $message")
    }

    companion object {
        /**
         * onReceive matches intent actions against these exact strings, so intents built elsewhere
         * must use the same values.
         */
        const val ACTION_UPDATE = "com.bravolor.mainmodel.widget.WordOfDayWidget.action.UPDATE"
        const val ACTION_RELOAD = "com.bravolor.mainmodel.widget.WordOfDayWidget.action.RELOAD"
        const val ACTION_SPEAKER = "com.bravolor.mainmodel.widget.WordOfDayWidget.action.SPEAKER"
        const val ACTION_CHANGE_FAVORITE =
                "com.bravolor.mainmodel.widget.WordOfDayWidget.action.CHANGE_FAVORITE"

        const val EXTRA_ITEM_ID = "item_id"
    }
}
