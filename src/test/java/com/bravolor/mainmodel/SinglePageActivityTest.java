/*
 * Drives the single-page flashcard screen of a Compact build through Robolectric. setUp seeds two
 * favourites and forces the app type, lets the splash screen choose the next activity, and builds
 * that activity from the intent it started. tap clicks a view and then advances the main looper by
 * a second, so that posted UI work lands before cardTitle reads the flashcard fragment's title.
 * The one test walks favourites mode forward and unlikes a word, checking the favourites count and
 * its colour at each step. tearDown resets Configuration so the forced app type does not reach
 * other tests.
 */
package com.bravolor.mainmodel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.dictionarymanager.DictionaryConfiguration;
import com.bravolor.mainmodel.helper.dictionarymanager.shareable.AppUnit;
import com.bravolor.mainmodel.pages.PageHost;
import com.bravolor.model.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

/** The single-page flashcards of a Compact build in favourites mode, over the favourites fish (older) and apple. */
@RunWith(RobolectricTestRunner.class)
public class SinglePageActivityTest {
    private SinglePageActivity activity;

    /** A Compact build (app_type 2) starts from the launcher on the single page. */
    @Before
    @SuppressWarnings("unchecked")
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Dictionary configuration is set up first, before the database helper is created on the
        // next line.
        DictionaryConfiguration.init(app, new AppUnit(""));
        // The item count is discarded; the call only makes the helper open the database before the
        // raw insert below.
        DatabaseHelper.newInstance(app, null).getItemsCount();
        // Item 5 gets the earlier date (100) and item 9 the later one (200); since fish must come
        // first, favourites mode walks them by date, oldest first.
        PageHost.sql("INSERT INTO favorites (item_id, date) VALUES (5, 100), (9, 200)");
        // Configuration keeps its values in a private static map, so writing app_type into it by
        // reflection makes every later read see Compact without a stored setting.
        Field cache = Configuration.class.getDeclaredField("configurationMap");
        cache.setAccessible(true);
        ((Map<String, Object>) cache.get(null)).put("app_type", Configuration.AppType.Compact);
        // Starting from the launcher intent lets the splash screen pick the next screen itself;
        // the assertion below checks that a Compact build picks SinglePageActivity.
        Robolectric.buildActivity(SplashScreenActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SinglePageActivity.class.getName(), next.getComponent().getClassName());
        // The activity is built from the exact intent the splash screen started, so any extras it
        // put there carry over.
        activity = Robolectric.buildActivity(SinglePageActivity.class, next).setup().get();
    }

    @After
    public void tearDown() {
        Configuration.reset();
    }

    /**
     * Advancing the looper by one second after the click lets delayed main-thread work run before
     * the caller asserts anything.
     */
    private void tap(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private String cardTitle() {
        // requireView throws if the flashcard fragment has no view yet, so a missing card fails
        // here.
        return ((TextView) activity.getSupportFragmentManager().findFragmentByTag("flashcard_fragment")
                .requireView().findViewById(R.id.card_title)).getText().toString();
    }

    @Test
    public void favouritesModeWalksTheFavouritesOldestFirstAndUnlikingDropsOne() {
        TextView count = activity.findViewById(R.id.favorite_count);
        // Two favourites were inserted in setUp, so the count starts at 2.
        assertEquals("2", count.getText().toString());

        tap(R.id.favorites);
        // Entering favourites mode changes the count's colour, and the first card is fish, the
        // favourite with the earlier date.
        assertEquals(0xFFFF592B, count.getCurrentTextColor());
        assertEquals("fish", cardTitle());
        tap(R.id.next);
        assertEquals("apple", cardTitle());

        // Unliking shows the broken heart, then the word leaves the list; past the last favourite
        // the mode ends and random words follow.
        tap(R.id.like);
        // Unliking apple takes the count from 2 to 1, and the count leaves the favourites-mode
        // colour.
        assertEquals("1", count.getText().toString());
        assertEquals(0xFF767676, count.getCurrentTextColor());

        tap(R.id.favorites);
        // Re-entering the mode starts again at fish, now the only favourite; previous stays on it
        // because there is no earlier card.
        assertEquals("fish", cardTitle());
        tap(R.id.previous);
        assertEquals("fish", cardTitle());
        // A second tap on favourites leaves the mode, and the count keeps the colour it had after
        // the unlike.
        tap(R.id.favorites);
        assertEquals(0xFF767676, count.getCurrentTextColor());
    }
}
