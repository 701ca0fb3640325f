/*
 * Puts an entry for this package into the stored apps feed, starts the main screen and inspects
 * the PageLiveController dialog it adds. Which layout shows depends on the entry. A higher
 * versionCode with a url offers an update that can be put off. newPackageId with forceUpdating
 * shows a move that cannot be skipped. The current versionCode shows nothing. The release note for
 * locale "en" fills the description, and each button is checked by the Intent it starts.
 */
package com.bravolor.mainmodel.helper.livecontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bravolor.mainmodel.MainActivity;
import com.bravolor.mainmodel.pages.PageHost;
import com.bravolor.model.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** On the main screen's start, the update dialog follows this app's entry in the apps feed: update, move, forced, or nothing. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationLifeControllerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    private int current;

    @Before
    public void setUp() throws Exception {
        // The installed versionCode; each entry's versionCode is set equal to it or one higher.
        current = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
    }

    /** Puts this app's entry (its packageId added) into the stored feed, starts the app and gives its update dialog, if any. */
    private PageLiveController start(String entry) {
        // Written with single quotes, which are turned into double quotes before storing, so entry
        // text must not contain a single quote meant literally.
        String json = "{'appObjects':[{'packageId':'" + app.getPackageName() + "','checkingAppLife':true," + entry
                + "}],'releaseNotes':{'list':[{'text':'Faster search','locale':'en'}]}}";
        app.getSharedPreferences("app_ads_preferences_v2", Context.MODE_PRIVATE).edit()
                .putString("key_app_date_v2", json.replace('\'', '"')).commit();
        activity = PageHost.start();
        // null when the app decided no dialog was needed.
        return (PageLiveController) activity.getSupportFragmentManager().findFragmentByTag(PageLiveController.TAG);
    }

    @Test
    public void newerVersionOffersAnUpdateThatCanBePutOff() {
        Dialog dialog = start("'versionCode':" + (current + 1) + ",'url':'http://localhost/app'").requireDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.version_update_layout).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.full_update_layout).getVisibility());
        // The "en" release note from the feed becomes the dialog's text.
        assertTrue(((TextView) dialog.findViewById(R.id.description)).getText().toString().contains("Faster search"));

        dialog.findViewById(R.id.update).performClick();
        // The update button opens the entry's url with ACTION_VIEW.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("http://localhost/app", store.getDataString());

        dialog.findViewById(R.id.not_now).performClick();
        PageHost.idle();
        // not_now only dismisses the dialog, which is no longer showing once the looper has run.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void forcedMoveToANewPackageCannotBeSkipped() {
        PageLiveController page = start("'newPackageId':'com.bravolor.other','forceUpdating':true");
        Dialog dialog = page.requireDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.full_update_layout).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.not_now).getVisibility());
        // Not cancelable and with not_now hidden, so neither back nor not_now can close it.
        assertFalse(page.isCancelable());

        dialog.findViewById(R.id.install).performClick();
        // The install button opens a link whose id parameter is the new package.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("id=com.bravolor.other"));
    }

    @Test
    public void upToDateShowsNothingAndIsNotAskedAgain() {
        assertNull(start("'versionCode':" + current));
        // After an up-to-date check, a later start shows nothing even though the stored entry is
        // now newer.
        assertNull(start("'versionCode':" + (current + 1)));
    }
}
