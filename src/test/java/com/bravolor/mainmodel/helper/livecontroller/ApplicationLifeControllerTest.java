package com.bravolor.mainmodel.helper.livecontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.model.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The update dialog follows this app's entry in the apps feed: update, move, forced, or nothing. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationLifeControllerTest {
    private AppCompatActivity activity;
    private int current;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        current = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
    }

    /** Puts this app's entry (its packageId added) into the stored feed and runs the check. */
    private PageLiveController feed(String entry) {
        String json = "{'appObjects':[{'packageId':'" + activity.getPackageName() + "','checkingAppLife':true," + entry
                + "}],'releaseNotes':{'list':[{'text':'Faster search','locale':'en'}]}}";
        activity.getSharedPreferences("app_ads_preferences_v2", Context.MODE_PRIVATE).edit()
                .putString("key_app_date_v2", json.replace('\'', '"')).commit();
        ApplicationLifeController.init(activity, activity.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
        return (PageLiveController) activity.getSupportFragmentManager().findFragmentByTag(PageLiveController.TAG);
    }

    @Test
    public void newerVersionOffersAnUpdateThatCanBePutOff() {
        PageLiveController page = feed("'versionCode':" + (current + 1) + ",'url':'http://localhost/app'");
        Dialog dialog = page.requireDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.version_update_layout).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.full_update_layout).getVisibility());
        assertTrue(((TextView) dialog.findViewById(R.id.description)).getText().toString().contains("Faster search"));

        dialog.findViewById(R.id.update).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("http://localhost/app", store.getDataString());

        dialog.findViewById(R.id.not_now).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(PageLiveController.TAG));
    }

    @Test
    public void forcedMoveToANewPackageCannotBeSkipped() {
        PageLiveController page = feed("'newPackageId':'com.bravolor.other','forceUpdating':true");
        Dialog dialog = page.requireDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.full_update_layout).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.not_now).getVisibility());
        assertFalse(page.isCancelable());

        dialog.findViewById(R.id.install).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("id=com.bravolor.other"));
    }

    @Test
    public void upToDateShowsNothingAndIsNotAskedAgain() {
        assertNull(feed("'versionCode':" + current));
        assertTrue(Configuration.getLastValue(activity, ApplicationLifeController.APPLICATION_IS_UP_TO_DATE, false));
        assertNull(feed("'versionCode':" + (current + 1)));
    }
}
