package com.bravolor.mainmodel.helper.Alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

/** Reminders are stored, scheduled to AlarmReceiver and set again for the next day. */
@RunWith(RobolectricTestRunner.class)
public class AlarmControllerTest {
    private Application app;
    private AlarmController controller;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        controller = new AlarmController(app);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void savedReminderIsListedAndScheduledAtItsTime() {
        AlarmItem item = controller.newAlarmItem("Words", 7, 30);
        controller.saveAlarmItem(item);

        assertEquals("Words", controller.getAlarmItems().get(0).title);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        Calendar expected = item.getCalendar();
        expected.set(Calendar.MILLISECOND, 0);
        assertEquals(expected.getTimeInMillis(), alarm.triggerAtTime);
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), intent.getComponent().getClassName());
        assertEquals(item.id, intent.getIntExtra(AlarmItem.ALARM_ID, -1));
        assertTrue(AlarmController.hasAlarm(app, item.id));
    }

    @Test
    public void timeThatHasComeIsSetForTomorrow() {
        Calendar now = Calendar.getInstance();
        controller.addAlarm(app, 3, (Calendar) now.clone());

        now.set(Calendar.MILLISECOND, 0);
        now.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(now.getTimeInMillis(), alarms.getNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void disableEnableAndClearAll() {
        AlarmItem first = controller.newAlarmItem("a", 8, 0);
        controller.saveAlarmItem(first);
        AlarmItem second = controller.newAlarmItem("b", 9, 0);
        controller.saveAlarmItem(second);
        assertEquals(2, second.id);

        controller.disableAll();
        assertFalse(AlarmController.hasAlarm(app, 1) || AlarmController.hasAlarm(app, 2));
        assertFalse(controller.getAlarmItem(2).enabled);

        controller.enableAll();
        assertTrue(AlarmController.hasAlarm(app, 1) && AlarmController.hasAlarm(app, 2));

        controller.clearAll();
        assertTrue(controller.getAlarmItems().isEmpty());
        assertFalse(AlarmController.hasAlarm(app, 1));
    }

    @Test
    public void firstStartAddsOneDailyReminderAndStartsRegisterMissingAlarms() {
        AlarmController.initAlarmsFirstTime(app);
        AlarmController.initAlarmsFirstTime(app);

        assertEquals(1, controller.getAlarmItems().size());
        AlarmItem item = controller.getAlarmItems().get(0);
        assertEquals(7, item.selectedDays.size());
        controller.cancelAlarm(app, item.id);

        AlarmController.registerAlarms(app, false);
        assertTrue(AlarmController.hasAlarm(app, item.id));
    }
}
