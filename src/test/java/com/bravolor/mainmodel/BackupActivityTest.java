package com.bravolor.mainmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.TwoStatePreference;

import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.backup.BackupController;
import com.bravolor.mainmodel.helper.dictionarymanager.DictionaryConfiguration;
import com.bravolor.mainmodel.helper.dictionarymanager.shareable.AppUnit;
import com.bravolor.model.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;

/** The backup settings: opened from the settings, their switch and folder drive the weekly backup. */
@RunWith(RobolectricTestRunner.class)
public class BackupActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void openedFromSettingsItsWeeklyBackupWritesIntoTheChosenFolder() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        PreferenceFragmentCompat list = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        list.findPreference("backup_settings").performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(BackupActivity.class.getName(), next.getComponent().getClassName());

        BackupActivity activity = Robolectric.buildActivity(BackupActivity.class, next).setup().get();
        PreferenceFragmentCompat backup = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        ((TwoStatePreference) backup.findPreference("offline_auto_backup")).setChecked(true);
        ((EditTextPreference) backup.findPreference("backup_path")).setText(folder.getRoot().getPath());

        DictionaryConfiguration.init(activity, new AppUnit(""));
        DatabaseHelper.newInstance(activity, null).updateFavorite(3, true);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        BackupController.register(activity);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(new File(folder.getRoot(), Configuration.BACKUP_FILE + Configuration.BACKUP_FILE_EXT).length() > 0);
    }
}
