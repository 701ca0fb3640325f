/*
 * Drives DictionaryListActivity under Robolectric against a local FeedServer serving the
 * stubs/server/feed files, with Remote Config defaults pointing the catalogue's version, list and
 * file URLs at it. setUp clears Manager's singleton and Configuration so each test starts fresh,
 * and tearDown closes the server. open forces the Single app type, launches the list from
 * MainActivity's drawer and polls until three rows load. row and title lay the list out so view
 * holders exist to read. The tests check row order and pinning, the refresh message, and that
 * choosing each of the first two rows switches the active unit and its database.
 */
package com.bravolor.mainmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.dictionarymanager.DictionaryConfiguration;
import com.bravolor.mainmodel.helper.dictionarymanager.Manager;
import com.bravolor.mainmodel.utilities.FirebaseRemoteConfigHelper;
import com.bravolor.model.R;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.FeedServer;

/** The dictionary list of a Single build's drawer over the sample catalogue of stubs/server/feed: rows, pins, choosing a dictionary. */
@RunWith(RobolectricTestRunner.class)
public class DictionaryListActivityTest {
    /**
     * The Robolectric application, used as the Context for the service binding, Remote Config and
     * database lookups.
     */
    private Application app;
    private FeedServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Clears Manager's private static instance by reflection, discarding any instance built by
        // an earlier test in the same JVM.
        Field instance = Manager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Configuration.reset();
        // The relative path resolves against the working directory the tests run in.
        server = new FeedServer(new File("stubs/server/feed"), 0);
        FirebaseRemoteConfigHelper.init(app);
        // As Remote Config defaults, these three keys resolve to URLs on the local server when the
        // app reads them.
        Map<String, Object> urls = new HashMap<>();
        urls.put("app_units_list_version_url", server.url("units/version.json"));
        urls.put("app_units_list_data_url", server.url("units/list.json"));
        urls.put("app_units_file_url", server.url("units/files/"));
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(urls);
        // Robolectric runs no bound service by itself: FileDownloader's service is handed over.
        Class<FileDownloadService.SeparateProcessService> service = FileDownloadService.SeparateProcessService.class;
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, service),
                Robolectric.setupService(service).onBind(new Intent()));
    }

    @After
    public void tearDown() {
        // Configuration is reset after each test as well as before it, so values such as the
        // app_type that open writes are not left for later tests.
        server.close();
        Configuration.reset();
    }

    /**
     * Polls done for up to 10 seconds of wall time. Each turn advances the main looper by 10 ms,
     * running tasks due by then, and sleeps 10 ms so work on other threads can progress.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            // done is tested before the deadline, so a condition that turns true at the very end
            // still passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** Opens the list from the drawer of a Single build (app_type 1) and waits for the catalogue's three rows. */
    @SuppressWarnings("unchecked")
    private RecyclerView open(DictionaryListActivity[] activity) throws Exception {
        // Writing into the private map must happen before MainActivity is built, so that the
        // drawer is set up for the Single type. The visibility check below relies on this.
        Field cache = Configuration.class.getDeclaredField("configurationMap");
        cache.setAccessible(true);
        ((Map<String, Object>) cache.get(null)).put("app_type", Configuration.AppType.Single);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MenuItem item = main.<NavigationView>findViewById(R.id.nav_view).getMenu().findItem(R.id.nav_app_list);
        // If the forced type had no effect, the test stops here rather than failing later at
        // getNextStartedActivity.
        assertTrue(item.isVisible());
        main.onNavigationItemSelected(item);
        // activity is a one-element array so that the caller receives the list activity as well as
        // the returned list. Lambdas in the tests read it as activity[0].
        activity[0] = Robolectric.buildActivity(DictionaryListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = activity[0].findViewById(R.id.recycler_view);
        // The rows arrive after the catalogue is fetched, so await keeps running the main looper
        // until the adapter holds exactly three items.
        await(() -> list.getAdapter().getItemCount() == 3);
        return list;
    }

    private static View row(RecyclerView list, int position) {
        // RecyclerView creates view holders only during layout, so each call measures the list to
        // 480 by 2000 px and lays it out first. This also applies adapter changes such as a
        // reorder. A position that does not fit would have no holder, and the next line would
        // throw NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String title(RecyclerView list, int position) {
        // Reads app_title from a freshly laid-out row, so the text reflects the adapter's current
        // order.
        return ((TextView) row(list, position).findViewById(R.id.app_title)).getText().toString();
    }

    @Test
    public void rowsShowTheCatalogueWithPinnedUnitsFirst() throws Exception {
        DictionaryListActivity[] activity = new DictionaryListActivity[1];
        RecyclerView list = open(activity);
        // Titles carry their 1-based position, so a reorder changes both the number and the name
        // at each row.
        assertEquals("1. English-German", title(list, 0));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.featured_view).getVisibility());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.language_2_flag).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.featured_view).getVisibility());
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.google_play_badge).getVisibility());

        // Pinning the English-Russian row moves it to the top and renumbers the rows, which pushes
        // English-German to second.
        row(list, 1).findViewById(R.id.pin).performClick();
        assertEquals("1. English-Russian", title(list, 0));
        assertEquals("2. English-German", title(list, 1));

        // Clicking pin on the row that is now first reverses the change, so a second click unpins.
        row(list, 0).findViewById(R.id.pin).performClick();
        assertEquals("1. English-German", title(list, 0));

        // Refresh finds the catalogue's version already stored: the list is up to date.
        shadowOf(activity[0]).clickMenuItem(R.id.action_refresh_dictionaries);
        // The refresh reports its result through a toast, so the test waits for one before reading
        // its text.
        await(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(app.getString(R.string.dictionary_list_updated), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void choosingADictionaryDownloadsItAndRestartsOnItsDatabase() throws Exception {
        DictionaryListActivity[] activity = new DictionaryListActivity[1];
        String[] expected = {"Hund", "собака"};
        // Each pass opens the list anew from a fresh MainActivity, because choosing a row finishes
        // the list activity.
        for (int position = 0; position < 2; position++) {
            RecyclerView list = open(activity);
            row(list, position).performClick();
            // The list activity finishes only after the chosen dictionary is handled, so await
            // also covers the download time.
            await(() -> activity[0].isFinishing());

            Intent next = shadowOf(activity[0]).getNextStartedActivity();
            assertEquals("com.bravolor.mainmodel.MainActivity", next.getComponent().getClassName());
            // Positions 0 and 1 map to the units en_de and en_ru. The active unit is read back
            // from DictionaryConfiguration, not from the activity.
            assertEquals(position == 0 ? "en_de" : "en_ru", DictionaryConfiguration.getActiveAppUnit(app).getUid());
            // Item 4 differs per dictionary, Hund for German and собака for Russian. This shows
            // that DatabaseHelper opened the newly chosen database and not the one from the
            // previous pass.
            assertEquals(expected[position], DatabaseHelper.newInstance(app, null).getItem(4, false, false).title);
        }
    }
}
