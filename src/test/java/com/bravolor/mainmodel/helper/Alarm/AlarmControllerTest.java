/*
 * Uses the real AlarmController against Robolectric's shadow AlarmManager. One test shows that a
 * reminder whose time is now lands one day later. The other shows that first-run setup can be
 * called twice safely and makes a single every-day reminder, and that registerAlarms schedules
 * again an item whose alarm was cancelled.
 */
package com.bravolor.mainmodel.helper.Alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

/** Reminders: a time that has come is set for the next day; the first start adds one daily reminder. */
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
    public void timeThatHasComeIsSetForTomorrow() {
        Calendar now = Calendar.getInstance();
        // A clone is passed so the controller can't change now, which is reused below to build the
        // expected time.
        controller.addAlarm(app, 3, (Calendar) now.clone());

        // The expected time is the same time tomorrow with milliseconds cleared; for example,
        // 10:15:30.456 today gives 10:15:30.000 the next day.
        now.set(Calendar.MILLISECOND, 0);
        now.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(now.getTimeInMillis(), alarms.getNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void firstStartAddsOneDailyReminderAndStartsRegisterMissingAlarms() {
        AlarmController.initAlarmsFirstTime(app);
        // The second call must add nothing; the size check below proves it.
        AlarmController.initAlarmsFirstTime(app);

        assertEquals(1, controller.getAlarmItems().size());
        AlarmItem item = controller.getAlarmItems().get(0);
        // Seven selected days means every day of the week.
        assertEquals(7, item.selectedDays.size());
        controller.cancelAlarm(app, item.id);

        // With the alarm cancelled, registering schedules it again.
        AlarmController.registerAlarms(app, false);
        assertTrue(AlarmController.hasAlarm(app, item.id));
    }
}
