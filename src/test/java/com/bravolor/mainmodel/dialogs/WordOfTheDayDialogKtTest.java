/*
 * Checks the day's-word dialog across three starts of the main screen. On a fresh start it appears
 * by itself, showing the same word the database picks for today's daily id. After "don't show
 * again" it can still be opened from the drawer, and a later start no longer shows it.
 * Configuration.reset() runs first so that stored settings left by other tests can't hide the
 * dialog. The word loads asynchronously, so the shown helper polls before the test reads the
 * title.
 */
package com.bravolor.mainmodel.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MenuItem;
import android.widget.TextView;

import com.bravolor.mainmodel.MainActivity;
import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.wordle.TimeManager;
import com.bravolor.model.R;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The day's word opens on start and from the drawer, the same all day, until "don't show today". */
@RunWith(RobolectricTestRunner.class)
public class WordOfTheDayDialogKtTest {

    /** The dialog shown with the main screen's tag, once its word has loaded. */
    private static WordOfTheDayDialogKt shown(MainActivity activity) throws InterruptedException {
        WordOfTheDayDialogKt dialog = null;
        // Polls up to 60 times, 50 ms apart, idling the main looper each time. After about three
        // seconds it stops and returns whatever it found, which may be null or a dialog whose
        // title is still empty.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            dialog = (WordOfTheDayDialogKt) activity.getSupportFragmentManager().findFragmentByTag("word_of_the_day");
            // An empty title means the fragment exists but its word has not been filled in yet.
            if (dialog != null && dialog.title.getText().length() > 0) break;
            Thread.sleep(50);
        }
        return dialog;
    }

    @Test
    public void daysWordOnStartAndFromDrawerUntilDontShowToday() throws InterruptedException {
        Configuration.reset();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WordOfTheDayDialogKt dialog = shown(activity);
        // The expected word is computed separately from the same daily id the app uses, so the two
        // agree only if the dialog uses today's id.
        String word = DatabaseHelper.newInstance(activity, null).getWordOfDay(new TimeManager().getUniqueDailyId(), activity).title;
        assertEquals(word, dialog.title.getText().toString());

        dialog.requireDialog().findViewById(R.id.dont_show_again).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Idling first lets the dismissal's fragment removal finish before the lookup.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("word_of_the_day"));

        MenuItem item = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_word_day);
        activity.onNavigationItemSelected(item);
        // The drawer item still shows the dialog after "don't show again", with the same word.
        assertEquals(word, ((TextView) shown(activity).requireDialog().findViewById(R.id.title)).getText().toString());

        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the fresh activity's startup work; with the choice made earlier, no dialog fragment
        // is added.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(next.getSupportFragmentManager().findFragmentByTag("word_of_the_day"));
    }
}
