/*
 * Writes the two backup switches to the default shared preferences, calls
 * BackupController.register, and counts the alarms in Robolectric's shadow AlarmManager. Without
 * exact-alarm permission nothing is scheduled. Once permission is granted, each switched-on backup
 * gets one alarm that repeats every seven days, and BackupReceiver is enabled. Registering again
 * adds no duplicates, and switching a backup off cancels its alarm.
 */
package com.bravolor.mainmodel.helper.backup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** The weekly backups: scheduled, once exact alarms are granted, and cancelled per the backup settings. */
@RunWith(RobolectricTestRunner.class)
public class BackupControllerTest {
    private Application app;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private void settings(boolean offline, boolean online) {
        // commit writes synchronously, so the values are stored before register runs.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("offline_auto_backup", offline)
                .putBoolean("online_auto_backup", online).commit();
        BackupController.register(app);
    }

    @Test
    public void registerSchedulesAWeeklyAlarmPerSwitchedOnBackupAndCancelsItWhenSwitchedOff() {
        // Nothing is scheduled until the system grants exact alarms.
        settings(true, true);
        assertEquals(0, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        settings(true, true);
        // Two switches on give two alarms.
        assertEquals(2, alarms.getScheduledAlarms().size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Each alarm repeats weekly: seven times the one-day interval.
            assertEquals(AlarmManager.INTERVAL_DAY * 7, alarm.getIntervalMs());
        }
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, BackupReceiver.class)));
        settings(true, true);
        // Registering again with the same settings keeps two alarms rather than adding more.
        assertEquals(2, alarms.getScheduledAlarms().size());

        settings(false, true);
        // Turning off the offline backup cancels only its alarm.
        assertEquals(1, alarms.getScheduledAlarms().size());
        settings(false, false);
        assertEquals(0, alarms.getScheduledAlarms().size());
    }
}
