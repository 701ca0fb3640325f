/*
 * Handles alarm broadcasts. On boot, or when exact-alarm permission changes, it re-registers all
 * alarms. When an alarm with an id fires, it either reschedules it and, on a selected weekday,
 * shows a word as a notification, or cancels it if the alarm is gone or disabled. The path runs
 * from the AlarmController lookup and reschedule, through optional dictionary setup, to one
 * WordGenerator source built from the alarm's SourceSet. DatabaseHelper then draws a random word
 * id, its body is rendered to HTML, and showNotification gets the trimmed text.
 */
package com.bravolor.mainmodel.helper.Alarm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.bravolor.mainmodel.MainActivity;
import com.bravolor.mainmodel.dialogs.WordGeneratorManager;
import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.DictItem;
import com.bravolor.mainmodel.helper.Helper;
import com.bravolor.mainmodel.helper.WordGenerator;
import com.bravolor.mainmodel.helper.dictionarymanager.AppUnitUtils;
import com.bravolor.mainmodel.helper.dictionarymanager.DictionaryConfiguration;
import com.bravolor.model.R;

import java.util.ArrayList;
import java.util.Calendar;

import ja.lingo.readers.dsl.DslConverter;

import timber.log.Timber;

public class AlarmReceiver extends BroadcastReceiver {
    public static final String NOTIFICATION_CHANNEL_ID = "10001";
    private final static String default_notification_channel_id = "default";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v("hasan", "hasanalarm: onReceiver:");

        // Built before the action checks but used only on the alarm path; the two system actions
        // go through the static registerAlarms.
        final AlarmController alarmController = new AlarmController(context);
        if (intent != null && intent.getAction() != null) {
            // Both system actions end here with return, so they never reach the alarm-id handling
            // below.
            if (context != null && (intent.getAction().equalsIgnoreCase("android.intent.action.BOOT_COMPLETED"))) {
                AlarmController.registerAlarms(context, true);
                return;
            } else if (context != null && (intent.getAction().equalsIgnoreCase("android.app.action.SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED"))) {
                AlarmController.registerAlarms(context, true);//to reset alarms
                return;
            }
        }

        // A broadcast with no ALARM_ID extra, and with neither action above, does nothing.
        if (intent.hasExtra(AlarmItem.ALARM_ID)) {
            int alarmId = intent.getExtras().getInt(AlarmItem.ALARM_ID);
            // get alarm id: from alarm set it once again : unless its now disabled
            AlarmItem alarmItem = alarmController.getAlarmItem(alarmId);
            if (alarmItem != null && alarmItem.enabled) {
                // Every firing of an enabled alarm reschedules it before the weekday test, so it
                // keeps firing daily and the selected days only decide whether a notification
                // appears.
                alarmController.addAlarm(context, alarmId, alarmItem.getCalendar());

                //if today is included, show the notification.
                Calendar calend = Calendar.getInstance();
                if (alarmItem.selectedDays.contains(calend.get(Calendar.DAY_OF_WEEK))) {
                    // The count rises and is stored even when the dictionary or word lookup below
                    // ends without a notification.
                    alarmItem.count++;
                    alarmController.updateAlarmItemCount(alarmItem);
                    // load item randomly

                    if (Configuration.getAppType(context) == Configuration.AppType.Single) {
                        // In Single mode the alarm must name a dictionary whose database file
                        // exists and whose app unit resolves. Otherwise the method returns after
                        // rescheduling and counting, showing nothing. The app unit is fetched
                        // twice, once to check it and once to initialise it.
                        if (alarmItem.appUnitUid == null || alarmItem.appUnitUid.trim().isEmpty() || !AppUnitUtils.isDatabaseFileAvailable(alarmItem.appUnitUid, context)
                                || DictionaryConfiguration.getAppUnit(alarmItem.appUnitUid, context) == null) {
                            return;
                        }
                        DictionaryConfiguration.init(context, DictionaryConfiguration.getAppUnit(alarmItem.appUnitUid, context));
                    }

                    //load word
                    final DatabaseHelper databaseHelper = DatabaseHelper.newInstance(context, null);
                    ArrayList<WordGenerator.SourceItem> sources = new ArrayList<>();
                    // Only the first non-null source in the order favorite, history, bookmark,
                    // random is used, so the list holds at most one item. This order differs from
                    // SourceSet.source(), which checks random first.
                    if (alarmItem.getSourceSet().getFavoriteSet() != null) {
                        WordGenerator.SourceItem sourceItem = new WordGenerator.SourceItem(WordGenerator.SOURCE_TYPE.FAVORITE);
                        sources.add(sourceItem);

                    } else if (alarmItem.getSourceSet().getHistorySet() != null) {
                        WordGenerator.SourceItem sourceItem = new WordGenerator.HistorySourceItem();
                        sources.add(sourceItem);
                    } else if (alarmItem.getSourceSet().getBookmarkSet() != null) {
                        WordGenerator.CustomSourceItem sourceItem = new WordGenerator.CustomSourceItem(WordGenerator.SOURCE_TYPE.BOOKMARK);
                        // Bookmark and category sources carry their ids in the source item's set.
                        sourceItem.set.addAll(alarmItem.getSourceSet().getBookmarkSet().bookmarks);
                        sources.add(sourceItem);
                    } else if (alarmItem.getSourceSet().getRandomSet() != null) {//assume its 'all';
                        // With category mode on, the random source becomes a category source over
                        // the stored categories, left empty when none are stored; otherwise it
                        // covers all words in the stored language.
                        if (Configuration.isCategoryModeEnabled(context)) {
                            WordGenerator.CustomSourceItem sourceItem = new WordGenerator.CustomSourceItem(WordGenerator.SOURCE_TYPE.CATEGORY);
                            if (alarmItem.getSourceSet().getRandomSet().categories != null) {
                                sourceItem.set.addAll(alarmItem.getSourceSet().getRandomSet().categories);
                            }
                            sources.add(sourceItem);
                        } else {
                            WordGenerator.SourceItem sourceItem = new WordGenerator.SourceItem(WordGenerator.SOURCE_TYPE.ALL);
                            sources.add(sourceItem);
                            sourceItem.language = alarmItem.getSourceSet().getRandomSet().language;
                        }
                    }

                    // The list stays empty when the source set has all four sources null, and then
                    // nothing is shown.
                    if (sources.size() != 0) {
                        // The stored last description source is set to -1 before the random draw.
                        Configuration.setLastDescriptionSource(context, -1);
                        int itemId = databaseHelper.generateId(sources, WordGeneratorManager.ACTION_TYPE.TYPE_RANDOM, -1);
                        // A negative id is taken as no word found, and no notification follows.
                        if (itemId >= 0) {
                            DictItem dictItem = databaseHelper.getItem(itemId, false, false);
                            if (dictItem != null) {
                                String body = null;
                                try {
                                    // Only unedited, non-added items are decompressed; the DSL is
                                    // then turned into HTML, as DictItem.getBody does. If reading
                                    // the body fails, the word's title is shown instead.
                                    if (Configuration.isUsingCompressing(context) && !dictItem.isEdited && !dictItem.isAdded) {
                                        body = Helper.decompress(dictItem.body);
                                    } else {
                                        body = new String(dictItem.body);
                                    }
                                    body = new DslConverter(context).convertBody(dictItem.title, body);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    body = dictItem.title;
                                }
                                // In category mode the word's category title is shown in italics
                                // on its own line.
                                String category = Configuration.isCategoryModeEnabled(context) && dictItem.categoryItem != null ? "<i>(" + dictItem.categoryItem.title + ")</i><br>" : "";
                                String title = alarmItem.title;
                                String description = "<b>" + dictItem.title + "</b>" + "<br>" + category + body;
                                // The limit counts HTML tags too: a 130-character description
                                // becomes its first 100 characters plus "...", 103 in all, before
                                // Html.fromHtml renders it.
                                if (description.length() > 100) {
                                    description = description.substring(0, 100) + "...";
                                }
                                showNotification(context, itemId, alarmId, MainActivity.class, Html.fromHtml(description), title);
                            }
                        }
                    }
                }
            } else {
                // A missing or disabled alarm has its scheduled alarm cancelled, so it stops
                // firing.
                alarmController.cancelAlarm(context, alarmId);
            }
        }

    }


    /**
     * Posts one high-priority notification with sound that opens cls with the word id (key) and
     * alarm id; name becomes the notification title.
     */
    public static void showNotification(Context context, int key, int alarmId, Class<?> cls, Spanned text, String name) {
        Timber.v("hasanalarm: showNotifiction: " + key + " : " + text + " : name");
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = context.getPackageName() + ".reminder";

        // Notification channels exist only from Android 8.0; creating one that already exists is
        // accepted, so this runs on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel notificationChannel = new NotificationChannel(channelId, context.getString(R.string.reminder_dialog_title), importance);
            notificationChannel.setDescription(context.getString(R.string.reminder_dialog_title));
            notificationManager.createNotificationChannel(notificationChannel);
        }

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Sets both plain text and BigTextStyle so the full text shows when expanded; auto-cancel
        // removes the notification when tapped.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_notification)

                .setContentTitle(name)
                .setContentText(text)
                .setColor(Configuration.getPrimaryColor(context))
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(text))
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setSound(alarmSound)
                .setAutoCancel(true);


        Intent intent = new Intent(context, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The action holds the alarm id and current time so each PendingIntent is distinct. With
        // request code 0 and FLAG_UPDATE_CURRENT, an equal intent would otherwise overwrite the
        // extras of an earlier notification's intent.
        intent.setAction("reminder_" + alarmId + "_" + System.currentTimeMillis());

        intent.putExtra(AlarmItem.ITEM_ID, key);
        intent.putExtra(AlarmItem.ALARM_ID, alarmId);
        intent.putExtra("FROM_NOTIFICATION", true);
        // FLAG_IMMUTABLE supplies the mutability flag that PendingIntents targeting Android 12 or
        // later must carry.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notificationBuilder.setContentIntent(pendingIntent);
        // Each alarm has its own notification slot at alarmId + 10000, so alarm 3 posts as 10003
        // and a new word from the same alarm replaces the old one.
        notificationManager.notify(alarmId + 10000, notificationBuilder.build());
    }
}
