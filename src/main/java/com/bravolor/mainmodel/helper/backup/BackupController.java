/*
 * Schedules and runs automatic backups of the app's units. register reads the online and offline
 * auto-backup switches from shared preferences, then adds or removes two weekly repeating alarms
 * that go to BackupReceiver. Each alarm has its own id, which is used both as the PendingIntent
 * request code and as an "id" extra. run takes such an id and starts either an online or an
 * offline backup. Each backup gathers the units to back up and passes them to the recursive backup
 * process in PageBackup, starting at index 0.
 */
package com.bravolor.mainmodel.helper.backup;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.mainmodel.helper.BravolorReferenceManager;
import com.bravolor.mainmodel.helper.dictionarymanager.AppUnitUtils;
import com.bravolor.mainmodel.helper.dictionarymanager.Manager;
import com.bravolor.mainmodel.helper.dictionarymanager.shareable.AppUnit;
import com.bravolor.mainmodel.pages.PageBackup;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BackupController  {

    /**
     * Preference key names exposed for other code and not read in this class.
     */
    public static final String LAST_OFFLINE_BACKUP_RESULT = "last_offline_backup_result";
    public static final String LAST_OFFLINE_BACKUP_TIME = "last_offline_backup_time";

    private static int ID_ONLINE_BACKUP = 541764;
    private static int ID_OFFLINE_BACKUP = 543422;


    /**
     * The first run is today at 19:18 if that time is still ahead, otherwise tomorrow, and it
     * repeats every seven days. Seconds and milliseconds keep the current values. Example: called
     * at 20:00, the first alarm is set for 19:18 the next day.
     */
    public static void setOfflineBackup(Context context){
        Calendar date = Calendar.getInstance();
        Calendar now = Calendar.getInstance();
        date.set(Calendar.HOUR_OF_DAY, 19);
        date.set(Calendar.MINUTE, 18);
        if (date.before(now)) {
            date.add(Calendar.DATE, 1);
        }
        addAlarm(ID_OFFLINE_BACKUP, date, AlarmManager.INTERVAL_DAY * 7, context);
    }

    /**
     * The first run comes about ten seconds after the call, and it then repeats every seven days.
     */
    public static void setOnlineBackup(Context context){
        Log.v("trace","trace: setOnlineBackup");
        Calendar date = Calendar.getInstance();
        Calendar now = Calendar.getInstance();
        date.before(now);
        date.setTimeInMillis(System.currentTimeMillis()+10000);
        addAlarm(ID_ONLINE_BACKUP, date, AlarmManager.INTERVAL_DAY * 7, context);
    }

    public static void cancelOnlineBackup(Context context){
        cancelAlarm(ID_ONLINE_BACKUP, context);
    }

    public static void cancelOfflineBackup(Context context){
        cancelAlarm(ID_OFFLINE_BACKUP, context);
    }

    /**
     * The id is used as the request code, so each id owns a separate PendingIntent, and
     * FLAG_UPDATE_CURRENT replaces that intent's extras on a repeat call. On Android 12 and later,
     * when exact alarms are not allowed, the method returns before anything is scheduled or the
     * receiver is enabled.
     */
    public static void addAlarm(int id, Calendar date, long interval, Context context) {
        Intent intent = new Intent(context, BackupReceiver.class);
        intent.putExtra("id", id);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms())
            return;

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        PackageManager pm  = context.getPackageManager();
        ComponentName componentName = new ComponentName(context, BackupReceiver.class);
        // Enables BackupReceiver so the alarm broadcast can be delivered to it. DONT_KILL_APP keeps
        // the app running.
        pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        if (alarmManager != null) {
            // Inexact repeating lets the system shift the delivery time, so backups need not run
            // at exactly the set moment.
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, date.getTimeInMillis(), interval, pendingIntent);
        }
    }

    /**
     * The intent carries no extra, but PendingIntent matching ignores extras, so the same request
     * code and target find the PendingIntent that addAlarm created. Cancelling the PendingIntent
     * as well makes hasAlarm report false afterwards.
     */
    public static void cancelAlarm(int id, Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, id, new Intent(context, BackupReceiver.class), PendingIntent.FLAG_IMMUTABLE);
        alarmManager.cancel(alarmIntent);
        alarmIntent.cancel();
    }

    /**
     * FLAG_NO_CREATE returns null instead of creating a PendingIntent, so this only tests whether
     * one is still registered for the id.
     */
    public static boolean hasAlarm(Context context, int id){
        Intent intent = new Intent(context, BackupReceiver.class);
        intent.putExtra("id", id);

        return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE) != null;
    }

    /**
     * Safe to call repeatedly: it schedules only when no alarm exists and cancels only when one
     * does. Both alarms are brought in line with preferences here.
     */
    public static void register(Context context){
        // Both switches default to false, so with no stored preference any existing alarms are
        // cancelled.
        SharedPreferences shared = BravolorReferenceManager.getSystemDefaultSharedPreferences(context);
        boolean offlineAutoBackup = shared.getBoolean("offline_auto_backup", false);
        boolean onlineAutoBackup = shared.getBoolean("online_auto_backup", false);

        if(onlineAutoBackup){
            if(!hasAlarm(context, ID_ONLINE_BACKUP))
                setOnlineBackup(context);
        }
        else {
            if(hasAlarm(context, ID_ONLINE_BACKUP))
                cancelAlarm(ID_ONLINE_BACKUP, context);
        }

        if(offlineAutoBackup){
            if(!hasAlarm(context, ID_OFFLINE_BACKUP))
                setOfflineBackup(context);
        }
        else if(hasAlarm(context, ID_OFFLINE_BACKUP))
            cancelAlarm(ID_OFFLINE_BACKUP, context);
    }

    /**
     * Expects one of the two ids used by addAlarm. The online check reduces to id ==
     * ID_ONLINE_BACKUP.
     */
    public static void run(int id, Context context){
        // Any id other than the two backup ids does nothing.
        if(id != ID_OFFLINE_BACKUP && id == ID_ONLINE_BACKUP){
            startOnlineBackup(context);
        }
        else if(id == ID_OFFLINE_BACKUP)
            startOfflineBackup(context);
    }

    /**
     * Needs a stored "backup_path". With none, nothing runs.
     */
    private static void startOfflineBackup(Context context){
        String path = BravolorReferenceManager.getSystemDefaultSharedPreferences(context).getString("backup_path", "");
        if(path.isEmpty()) return;

        List<AppUnit> list = new ArrayList<>();
        // A Separated app backs up only itself, as a single unit built from its own package name.
        // Otherwise every unit known to Manager that is installed and available is included.
        if(Configuration.getAppType(context) == Configuration.AppType.Separated){
            AppUnit appUnit = new AppUnit();
            appUnit.package_id = context.getPackageName();
            list.add(appUnit);
        }
        else {
            List<AppUnit> dictionaries = Manager.getInstance(context).getAppUnitObjects();
            for (AppUnit o : dictionaries) {
                if (AppUnitUtils.isInstalledAndAvailable(o.getUid(), context))
                    list.add(o);
            }
        }

        // The process starts at index 0 of the list, with the remaining arguments null.
        PageBackup.PageBackupPreference.startOfflineBackupProcessRecursive(context, new File(path), null, list, 0, null);
    }

    /**
     * Collects units the same way as the offline backup but needs no path.
     */
    private static void startOnlineBackup(Context context){
        List<AppUnit> list = new ArrayList<>();
        if(Configuration.getAppType(context) == Configuration.AppType.Separated){
            AppUnit appUnit = new AppUnit();
            appUnit.package_id = context.getPackageName();
            list.add(appUnit);
        }
        else {
            List<AppUnit> dictionaries = Manager.getInstance(context).getAppUnitObjects();
            for (AppUnit o : dictionaries) {
                if (AppUnitUtils.isInstalledAndAvailable(o.getUid(), context))
                    list.add(o);
            }
        }

        PageBackup.PageBackupPreference.startOnlineBackupProcessRecursive(context, list, 0, null);
    }
}
