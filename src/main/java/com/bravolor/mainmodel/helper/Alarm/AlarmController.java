/*
 * Keeps reminders as one array in private preferences and keeps AlarmManager in step with them.
 * Every change goes through store or save, which rewrite the whole array, and is followed by
 * setting or cancelling that reminder's alarm. getAlarmItems parses the stored text afresh on
 * every call, so callers hold copies and must save them back for a change to last. Each alarm is a
 * broadcast PendingIntent whose request code is the reminder id, so setting, cancelling and
 * probing must build the same intent with the same id.
 */
package com.bravolor.mainmodel.helper.Alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.format.DateFormat;

import androidx.core.app.AlarmManagerCompat;

import com.bravolor.mainmodel.helper.dictionarymanager.DictionaryConfiguration;
import com.bravolor.mainmodel.helper.dictionarymanager.shareable.AppUnit;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Keeps the reminders (AlarmItems, as JSON in their own preferences, for every dictionary) and
 * registers each enabled one with AlarmManager: a one-shot alarm to AlarmReceiver carrying
 * AlarmItem.ALARM_ID, which the receiver sets again for the next day when it fires.
 */
public class AlarmController {
    /**
     * Preference file and keys: KEY_ITEMS holds the reminder array, and KEY_FIRST_TIME records
     * that the first-start reminder has been added.
     */
    private static final String PREFS = "alarm_controller";
    private static final String KEY_ITEMS = "alarm_items";
    private static final String KEY_FIRST_TIME = "alarms_initialized";
    /** The reminder added on the first start rings every day at this hour. */
    private static final int FIRST_ALARM_HOUR = 10;

    private final Context context;
    private final SharedPreferences prefs;

    public AlarmController(Context context) {
        // The application context is kept, so a controller held for a long time does not keep an
        // activity alive.
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Fresh copies of the stored reminders, in the order they were added. */
    public List<AlarmItem> getAlarmItems() {
        // A missing key reads as an empty array. Gson can still return null, for example for a
        // stored "null", so a null result is replaced by an empty list below.
        List<AlarmItem> items = new Gson().fromJson(prefs.getString(KEY_ITEMS, "[]"),
                new TypeToken<List<AlarmItem>>() {
                }.getType());
        return items == null ? new ArrayList<>() : items;
    }

    public AlarmItem getAlarmItem(int id) {
        for (AlarmItem item : getAlarmItems()) {
            // Ids are compared directly. The item returned is a fresh copy, so changes to it need
            // saveAlarmItem to stick.
            if (item.id == id) return item;
        }
        return null;
    }

    /**
     * A new reminder (not stored yet) with the next free id, for the active dictionary: enabled,
     * every day at this time, random words of both languages.
     */
    public AlarmItem newAlarmItem(String title, int hour, int minute) {
        // The new id is one past the highest stored id, starting at 1. With ids 1, 2 and 5 stored,
        // the new one is 6; if the highest reminder is removed, its id can be given out again.
        int id = 1;
        for (AlarmItem item : getAlarmItems()) {
            id = Math.max(id, item.id + 1);
        }
        AlarmItem item = new AlarmItem(id, title);
        item.hour = hour;
        item.minute = minute;
        item.is24hours = DateFormat.is24HourFormat(context);
        item.selectedDays.addAll(Arrays.asList(Calendar.SUNDAY, Calendar.MONDAY, Calendar.TUESDAY,
                Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY));
        AppUnit appUnit = DictionaryConfiguration.getActiveAppUnit(context);
        // Falls back to the default unit when none is active; when neither exists, appUnitUid
        // stays null.
        if (appUnit == null) appUnit = DictionaryConfiguration.getDefaultAppUnit(context);
        item.appUnitUid = appUnit != null ? appUnit.getUid() : null;
        item.enabled = true;
        return item;
    }

    /** Adds or replaces the reminder of this id, then schedules or cancels it by its state. */
    public void saveAlarmItem(AlarmItem item) {
        // The list is written first; then the alarm follows the enabled flag. Rescheduling an
        // enabled reminder replaces its pending alarm, because the request code is the same.
        store(item);
        if (item.enabled) {
            addAlarm(context, item.id, item.getCalendar());
        } else {
            cancelAlarm(context, item.id);
        }
    }

    public void removeAlarmItem(int id) {
        List<AlarmItem> items = getAlarmItems();
        // Both this removal and store's indexOf match through AlarmItem.equals against an instance
        // built only from the id.
        items.remove(new AlarmItem(id));
        save(items);
        // The alarm is cancelled even when the reminder was disabled; cancelAlarm does nothing
        // when no alarm exists.
        cancelAlarm(context, id);
    }

    public void enableAlarmItem(AlarmItem item, boolean enabled) {
        item.enabled = enabled;
        saveAlarmItem(item);
    }

    public void enableAll() {
        // The items come from one read, and each enableAlarmItem call reads the list again before
        // writing it, so no earlier write is lost. n reminders cost n rewrites.
        for (AlarmItem item : getAlarmItems()) {
            enableAlarmItem(item, true);
        }
    }

    public void disableAll() {
        for (AlarmItem item : getAlarmItems()) {
            enableAlarmItem(item, false);
        }
    }

    public void clearAll() {
        for (AlarmItem item : getAlarmItems()) {
            // Alarms are cancelled before the list is emptied, because afterwards their ids are no
            // longer known.
            cancelAlarm(context, item.id);
        }
        save(new ArrayList<>());
    }

    /** Stores the number of words the reminder has sent so far. */
    public void updateAlarmItemCount(AlarmItem item) {
        // This is the same write as saveAlarmItem but leaves the alarm untouched, so a pending
        // alarm keeps its time.
        store(item);
    }

    /**
     * Sets the reminder's alarm at this time, or a day later when that has already come, so a
     * receiver that sets the same time again while it rings gets tomorrow. Exact when the system
     * allows it, else as near as the system lets it be.
     */
    public void addAlarm(Context context, int id, Calendar calendar) {
        // Clearing milliseconds makes the comparison and the trigger time fall on the whole second
        // held in the calendar.
        calendar.set(Calendar.MILLISECOND, 0);
        // A time that is now or past moves to the next day. With a 10:00 reminder, at exactly
        // 10:00:00 it becomes tomorrow 10:00, while at 09:59 it stays today. Adding to
        // DAY_OF_MONTH rolls over the end of a month or year.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Using the reminder id as the request code gives each reminder its own PendingIntent.
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing one, and FLAG_IMMUTABLE is
        // required on Android 12 and later.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent(context, id),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // canScheduleExactAlarms exists only from API 31; below that, exact alarms need no
        // permission. The inexact fallback still fires while the device is idle, but it may be
        // delayed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms()) {
            AlarmManagerCompat.setExactAndAllowWhileIdle(alarmManager, AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } else {
            AlarmManagerCompat.setAndAllowWhileIdle(alarmManager, AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
    }

    /** Cancels the alarm and its PendingIntent, so hasAlarm reports false afterwards. */
    public void cancelAlarm(Context context, int id) {
        // FLAG_NO_CREATE returns null instead of creating a PendingIntent when none matches, so
        // cancelling an unknown id has no side effects.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent(context, id),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pendingIntent != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
            // AlarmManager.cancel alone would leave the PendingIntent alive for later lookups.
            pendingIntent.cancel();
        }
    }

    /** Whether the alarm of this reminder is set. */
    public static boolean hasAlarm(Context context, int id) {
        // Intents are matched by component and request code; extras do not take part in the match,
        // so the id extra alone would not tell alarms apart.
        return PendingIntent.getBroadcast(context, id, intent(context, id),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE) != null;
    }

    /** Sets the alarm of every enabled reminder: all of them when forced, else those not set. */
    public static void registerAlarms(Context context, boolean force) {
        AlarmController controller = new AlarmController(context);
        for (AlarmItem item : controller.getAlarmItems()) {
            // Without force, a reminder whose PendingIntent still exists keeps its current time.
            // With force, every enabled reminder is set again from its stored time.
            if (item.enabled && (force || !hasAlarm(context, item.id))) {
                controller.addAlarm(context, item.id, item.getCalendar());
            }
        }
    }

    /** Gives a reminder stored with an empty source set the default random source again. */
    public static void fixAlarmsBug(Context context) {
        AlarmController controller = new AlarmController(context);
        List<AlarmItem> items = controller.getAlarmItems();
        for (AlarmItem item : items) {
            // fixSourceSet decides for each item whether to change it; afterwards the whole list
            // is saved, whether or not anything changed.
            item.fixSourceSet();
        }
        controller.save(items);
    }

    /** Adds the default daily reminder on the app's first start. */
    public static void initAlarmsFirstTime(Context context) {
        AlarmController controller = new AlarmController(context);
        // The flag is written before the reminder is created, so a later call never adds a second
        // default reminder, even if this one stops partway.
        if (controller.prefs.getBoolean(KEY_FIRST_TIME, false)) return;
        controller.prefs.edit().putBoolean(KEY_FIRST_TIME, true).apply();
        controller.saveAlarmItem(controller.newAlarmItem(
                context.getString(com.bravolor.model.R.string.reminder_default_title), FIRST_ALARM_HOUR, 0));
    }

    private static Intent intent(Context context, int id) {
        // The class targets the receiver explicitly, and the id extra tells it which reminder
        // fired.
        return new Intent(context, AlarmReceiver.class).putExtra(AlarmItem.ALARM_ID, id);
    }

    private void store(AlarmItem item) {
        List<AlarmItem> items = getAlarmItems();
        // An existing id is replaced in place, which keeps the order; a new id goes to the end.
        int index = items.indexOf(item);
        if (index >= 0) {
            items.set(index, item);
        } else {
            items.add(item);
        }
        save(items);
    }

    private void save(List<AlarmItem> items) {
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // a following getAlarmItems already sees the new list.
        prefs.edit().putString(KEY_ITEMS, new Gson().toJson(items)).apply();
    }
}
