/*
 * Checks the widget tab's exact-alarm panel and its start-page menu item in one run. Robolectric's
 * alarm manager is told that exact alarms are not allowed, so the panel shows, and a click on it
 * starts the system screen for requesting that permission. After the permission is granted, a
 * pause and resume of the same activity must hide the panel, so the page checks again on resume.
 * The toolbar's set-default item then records the widget tab in Configuration.
 */
package com.bravolor.mainmodel.pages;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.bravolor.mainmodel.MainActivity;
import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.model.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

/** The widget tab: its permission panel, and "start page" keeps it as the tab to open on. */
@RunWith(RobolectricTestRunner.class)
public class PageWidgetTest {

    @Test
    public void panelOpensExactAlarmSettingsAndStartPageIsTheWidgetTab() {
        // The reset and the exact-alarm flag both come before setup, so the page sees the refused
        // permission when it is first created.
        Configuration.reset();
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.gotoTab(Configuration.APP_WIDGET_PAGE_ID);
        shadowOf(Looper.getMainLooper()).idle();
        PageWidget page = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PageWidget) page = (PageWidget) fragment;
        }

        View panel = page.requireView().findViewById(R.id.notification_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        panel.performClick();
        // The click starts an activity rather than showing a dialog; getNextStartedActivity reads
        // back the intent that was sent.
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, shadowOf(activity).getNextStartedActivity().getAction());
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // Pause then resume, not a rebuild, so the panel view held here is the one that must
        // change in place.
        controller.pause().resume();
        assertEquals(View.GONE, panel.getVisibility());

        // Lets pending main-looper work run before the toolbar's menu is read.
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // Runs the item as if it were chosen from the toolbar.
        menu.performIdentifierAction(R.id.set_default_start_page, 0);
        assertEquals(Configuration.APP_WIDGET_PAGE_ID, Configuration.getDefaultStartPage(activity));
    }
}
