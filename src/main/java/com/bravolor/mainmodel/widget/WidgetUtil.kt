/*
 * Schedules and cancels one hourly inexact repeating alarm. Both public calls build their
 * PendingIntent in updateIntent, so the PendingIntent that clearUpdate cancels matches the one
 * that scheduleUpdate registered.
 */
package com.bravolor.mainmodel.widget

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

/**
 * The widget's periodic update: an inexact repeating alarm that sends TrainingWidget its
 * ACTION_UPDATE, which shows a new word in every instance.
 */
object WidgetUtil {
    private const val INTERVAL = AlarmManager.INTERVAL_HOUR

    fun scheduleUpdate(context: Context) {
        // RTC does not wake a sleeping device, so a due update waits until the device wakes. The
        // first fire comes one interval from now, not immediately.
        alarmManager(context).setInexactRepeating(AlarmManager.RTC,
                System.currentTimeMillis() + INTERVAL, INTERVAL, updateIntent(context))
    }

    fun clearUpdate(context: Context) {
        alarmManager(context).cancel(updateIntent(context))
    }

    private fun alarmManager(context: Context) =
            context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    /**
     * The same request code, component and action give an equivalent PendingIntent on every call,
     * which is what lets cancel find the scheduled one.
     */
    private fun updateIntent(context: Context): PendingIntent = PendingIntent.getBroadcast(context, 0,
            Intent(context, TrainingWidget::class.java).setAction(TrainingWidget.ACTION_UPDATE),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
}
