/*
 * Runs the dictionary-catalogue Manager against a FeedServer that serves files from a temporary
 * folder, with Firebase Remote Config defaults pointing the version and list URLs at it. A test
 * writes version.json and list.json with serve. run then calls initializeAndUpdate, waits for the
 * listener's single result, and checks that the result arrived on the main looper. The manager's
 * stored list, error count and last update time are read back from the
 * "dictionary_manager_preferences_v3" preferences. Together the tests cover the version
 * comparison, keeping the list, the wait after a success, failure counting and the no-network
 * case.
 */
package com.bravolor.mainmodel.helper.dictionarymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.bravolor.mainmodel.utilities.FirebaseRemoteConfigHelper;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.FeedServer;

/** The catalogue download: version check, list storage, the 3-hour throttle and failure counting. */
@RunWith(RobolectricTestRunner.class)
public class ManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private FeedServer server;
    private Manager manager;
    private SharedPreferences prefs;
    /**
     * Every result the listener has reported, in order; run reads the one its call added.
     */
    private final List<Manager.ProcessResultEnum> finished = new ArrayList<>();
    private int started;
    /**
     * Set once any finished callback runs off the main looper, and never cleared.
     */
    private boolean offMainThread;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("dictionary_manager_preferences_v3", Context.MODE_PRIVATE);
        server = new FeedServer(folder.getRoot(), 0);
        // Set up before FirebaseRemoteConfig.getInstance() is used below to install the test
        // server's URLs.
        FirebaseRemoteConfigHelper.init(app);
        Map<String, Object> urls = new HashMap<>();
        urls.put("app_units_list_version_url", server.url("version.json"));
        urls.put("app_units_list_data_url", server.url("list.json"));
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(urls);
        manager = new Manager(app);
        manager.setListener(new Manager.DictionaryManagerListener() {
            @Override
            public void onDictionaryManagerProcessFinished(Manager.ProcessResult result) {
                offMainThread |= Looper.myLooper() != Looper.getMainLooper();
                finished.add(result.result);
            }

            @Override
            public void onDictionaryManagerProcessStarted() {
                started++;
            }
        });
    }

    @After
    public void tearDown() {
        server.close();
    }

    private void serve(String name, String text) throws IOException {
        // Files that are never written are missing on the server; the failure test relies on this.
        Files.write(new File(folder.getRoot(), name).toPath(), text.getBytes("UTF-8"));
    }

    /** Runs the manager and returns the one result it reports, checking no second one follows. */
    private Manager.ProcessResultEnum run(boolean force) throws InterruptedException {
        int before = finished.size();
        manager.initializeAndUpdate(force);
        // Waits up to 10 seconds, idling the main looper so that results posted to it are
        // delivered.
        long end = System.currentTimeMillis() + 10000;
        while (finished.size() == before) {
            assertTrue("no result", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // After the first result, a short wait and another idle give any second report time to
        // arrive, so the count check can catch it.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 1, finished.size());
        assertFalse(offMainThread);
        return finished.get(before);
    }

    @Test
    public void aNewVersionBringsTheListAndStartsTheThreeHourWait() throws Exception {
        serve("version.json", "{\"version\": 2}");
        serve("list.json", "{\"appObjects\": [{\"uid\": \"en_de\", \"type\": 2}]}");

        assertEquals(Manager.ProcessResultEnum.SUCCESS, run(false));
        assertEquals(1, started);
        assertEquals("en_de", manager.getAppUnitObjects().get(0).getUid());

        // Right after a success, a call that isn't forced is held back by the three-hour wait and
        // starts nothing.
        manager.initializeAndUpdate(false);
        assertEquals(1, started);

        // The stored version again brings nothing new; a request made while that runs starts no second run.
        manager.initializeAndUpdate(true);
        assertTrue(manager.isRunning());
        // Version 2 is already stored, so the forced run finds nothing new and reports exactly one
        // result for both requests.
        assertEquals(Manager.ProcessResultEnum.NO_NEW_APPS, run(true));

        serve("version.json", "{\"version\": 0}");
        // A version below the stored one counts as an error, and the list kept earlier stays in
        // place.
        assertEquals(Manager.ProcessResultEnum.ERROR, run(true));
        assertEquals(1, manager.getAppUnitObjects().size());
    }

    @Test
    public void aStoredListOfAnotherShapeReadsAsNone() {
        prefs.edit().putString("key_app_date_v3", "{\"appObjects\": 5}").commit();
        // appObjects holding a number instead of an array gives an empty list, not an exception.
        assertTrue(manager.getAppUnitObjects().isEmpty());
    }

    @Test
    public void failuresAreCountedAndReportedOnce() throws Exception {
        for (int count = 1; count <= 3; count++) {
            // No files are served, so every run fails and the stored count grows by one.
            assertEquals(Manager.ProcessResultEnum.ERROR, run(true));
            assertEquals(count, prefs.getInt("key_error_count_v3", -1));
        }
        assertEquals(Manager.ProcessResultEnum.ERROR, run(true));
        // The fourth failure resets the count to 0. The stored last-update time, if any, is more
        // than four hours old, so the three-hour wait does not block the next run.
        assertEquals(0, prefs.getInt("key_error_count_v3", -1));
        assertTrue(prefs.getLong("key_last_update_date_v3", 0) < System.currentTimeMillis() - 4 * 3600_000L);

        serve("version.json", "{\"version\": 1}");
        // The version is served but list.json still isn't, so this run fails too and the count
        // restarts at 1.
        assertEquals(Manager.ProcessResultEnum.ERROR, run(true));
        assertEquals(1, prefs.getInt("key_error_count_v3", -1));
        // The failed list left its version unstored, so the next run fetches the list.
        serve("list.json", "{\"appObjects\": []}");
        assertEquals(Manager.ProcessResultEnum.SUCCESS, run(true));

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network the run reports NO_INTERNET.
        assertEquals(Manager.ProcessResultEnum.NO_INTERNET, run(true));
    }
}
