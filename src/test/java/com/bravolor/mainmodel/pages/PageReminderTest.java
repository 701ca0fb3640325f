/*
 * Drives the reminders tab in a Robolectric-built MainActivity and checks both the list on screen
 * and the alarms that an AlarmController reports. setUp resets Configuration before the activity
 * is built, so each test starts in the first-start state with its single reminder. It then
 * switches to the reminder tab, idles the main looper so the fragment is attached, and picks
 * PageReminder out of the activity's fragments. The tests act through the page's options menu, its
 * dialogs and its row views, idling after each step that posts work. They read results back
 * through list(), which lays the RecyclerView out so its rows exist as child views.
 */
package com.bravolor.mainmodel.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bravolor.mainmodel.MainActivity;
import com.bravolor.mainmodel.dialogs.AlarmManagerDialog;
import com.bravolor.mainmodel.helper.Alarm.AlarmController;
import com.bravolor.mainmodel.helper.Alarm.AlarmItem;
import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.model.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** The reminders tab: add a reminder, switch it off, delete all; the first start's one is there. */
@RunWith(RobolectricTestRunner.class)
public class PageReminderTest {
    private MainActivity activity;
    private PageReminder page;
    /**
     * A fresh controller built by the test. The assertions use it only to read back saved
     * reminders and scheduled alarms.
     */
    private AlarmController controller;

    @Before
    public void setUp() {
        // Must run before the activity is built, so the start behaves as a first start; both tests
        // count on the one reminder that start gives.
        Configuration.reset();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.gotoTab(Configuration.REMINDER_PAGE_ID);
        // gotoTab's fragment change is posted. Without idling, the loop below would not find
        // PageReminder and page would stay null.
        idle();
        // If no fragment matches, page stays null and the test fails on its first use.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PageReminder) page = (PageReminder) fragment;
        }
        controller = new AlarmController(activity);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView list() {
        RecyclerView list = page.requireView().findViewById(R.id.recycler_view);
        // The adapter's item count needs no layout, but getChildAt does. Measuring and laying the
        // list out in a fixed 1000 by 2000 box binds the rows as children.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    @Test
    public void addedReminderIsListedAndScheduled() {
        // Before adding, there is one reminder: the one a first start makes.
        assertEquals(1, list().getAdapter().getItemCount());

        // Calls the page's menu handler directly with a fake item, without going through the
        // toolbar.
        page.onOptionsItemSelected(new RoboMenuItem(R.id.add_reminder));
        idle();
        // The dialog is a child fragment of the page, found by its tag. The idle above lets its
        // transaction commit so the lookup succeeds.
        AlarmManagerDialog dialog = (AlarmManagerDialog) page.getChildFragmentManager().findFragmentByTag("alarm_dialog");
        AlertDialog alert = (AlertDialog) dialog.requireDialog();
        ((EditText) alert.findViewById(R.id.alarm_title)).setText("Evening");
        TimePicker time = alert.findViewById(R.id.time_picker);
        time.setCurrentHour(21);
        time.setCurrentMinute(15);
        // Saves through the positive button. The idle after it lets the list refresh before the
        // count is read.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(2, list().getAdapter().getItemCount());
        // The new reminder is expected at index 1, after the first-start one.
        AlarmItem added = controller.getAlarmItems().get(1);
        assertEquals("Evening", added.title);
        assertEquals("21:15", added.getHour() + ":" + added.getMinute());
        // hasAlarm checks by id that an alarm is actually scheduled, not only stored.
        assertTrue(AlarmController.hasAlarm(activity, added.id));
    }

    @Test
    public void rowSwitchTurnsOffAndClearAllEmptiesTheList() {
        // Read before the toggle so its id can be looked up again afterwards.
        AlarmItem first = controller.getAlarmItems().get(0);
        // The switch inside the first row view. The row exists because list() has just laid the
        // list out.
        list().getChildAt(0).findViewById(R.id.alarm_switch).performClick();
        // Switching off must both clear the stored enabled flag and cancel the scheduled alarm.
        assertFalse(controller.getAlarmItem(first.id).enabled);
        assertFalse(AlarmController.hasAlarm(activity, first.id));

        // clear_all asks first. Its confirmation is the latest shown dialog, so that dialog's
        // positive button confirms.
        page.onOptionsItemSelected(new RoboMenuItem(R.id.clear_all));
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(0, list().getAdapter().getItemCount());
        // Once the list is empty, result_layout is shown.
        assertEquals(View.VISIBLE, page.requireView().findViewById(R.id.result_layout).getVisibility());
    }
}
