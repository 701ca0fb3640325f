/*
 * Runs one end-to-end Robolectric test. It changes an item's favourite flag, opens settings from
 * the drawer, follows the backup_settings preference into BackupActivity, switches
 * offline_auto_backup on and points backup_path at a temporary folder. A fresh MainActivity then
 * schedules an alarm. The test fires that alarm, idles through PageHost, and checks that a
 * non-empty backup file exists in that folder.
 */
package com.bravolor.mainmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.TwoStatePreference;

import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.pages.PageHost;
import com.bravolor.model.R;
import com.google.android.material.navigation.NavigationView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;

/** The backup settings: reached from the drawer's settings, their switch and folder drive the weekly backup the main screen schedules. */
@RunWith(RobolectricTestRunner.class)
public class BackupActivityTest {
    /**
     * TemporaryFolder creates a fresh directory before each test and deletes it afterwards, so no
     * backup file survives between runs.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void openedFromSettingsItsWeeklyBackupWritesIntoTheChosenFolder() {
        MainActivity main = PageHost.start();
        // Sets the favourite flag of item 3, so the database has a change from its initial state
        // before the backup runs.
        DatabaseHelper.newInstance(main, null).updateFavorite(3, true);
        // performIdentifierAction triggers the settings item as if it were tapped, and the
        // activity it starts is picked up on the next line.
        main.<NavigationView>findViewById(R.id.nav_view).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        // getNextStartedActivity returns the intent that the drawer action sent. Building
        // SettingActivity from that intent and running setup brings its preference fragment up.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        PreferenceFragmentCompat list = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        list.findPreference("backup_settings").performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        // Checking the component first makes a wrong target fail here, with a clear message,
        // rather than at a later cast.
        assertEquals(BackupActivity.class.getName(), next.getComponent().getClassName());

        BackupActivity activity = Robolectric.buildActivity(BackupActivity.class, next).setup().get();
        // The preferences live in the fragment inside content_frame. setChecked and setText
        // persist their values just as a user edit would.
        PreferenceFragmentCompat backup = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        ((TwoStatePreference) backup.findPreference("offline_auto_backup")).setChecked(true);
        ((EditTextPreference) backup.findPreference("backup_path")).setText(folder.getRoot().getPath());

        // The main screen's next start schedules it.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The shadow of the new activity's alarm service lists what its start registered.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) again.getSystemService(Context.ALARM_SERVICE));
        // Fires the first scheduled alarm directly, without waiting for its trigger time, so the
        // test relies on the backup alarm being at index 0.
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        PageHost.idle();

        // File.length is 0 for a missing file, so this fails both when nothing was written and
        // when the file is empty.
        assertTrue(new File(folder.getRoot(), Configuration.BACKUP_FILE + Configuration.BACKUP_FILE_EXT).length() > 0);
    }
}
