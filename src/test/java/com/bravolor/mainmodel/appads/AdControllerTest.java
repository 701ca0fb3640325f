/*
 * Runs AdController against a local FeedServer that serves the feed files under stubs/server/feed.
 * setUp points the two remote-config URL keys at the server's version and list files, and tearDown
 * restores the old values and closes the server. update sets a listener on the shared controller,
 * starts an update and waits for one more result. Every result is recorded, together with whether
 * any of them arrived off the main thread. The tests check the stored feed's order and featured
 * flags, a stored value of another JSON shape, and the offline path.
 */
package com.bravolor.mainmodel.appads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.bravolor.mainmodel.helper.admanagment.AppObject;
import com.bravolor.mainmodel.pages.PageHost;
import com.bravolor.mainmodel.utilities.FirebaseRemoteConfigHelper;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.FeedServer;

/** The other-apps feed: downloaded from the sample server, stored, and ordered for this app. */
@RunWith(RobolectricTestRunner.class)
public class AdControllerTest {
    private Application app;
    private FeedServer server;
    private final Map<String, Object> saved = new HashMap<>();
    /**
     * Results from every update in a test, in the order they arrive.
     */
    private final List<AdController.ProcessResultEnum> results = new ArrayList<>();
    /**
     * Set once any result is delivered on a thread other than the main looper's.
     */
    private boolean offMainThread;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        server = new FeedServer(new File("stubs/server/feed"), 0);
        FirebaseRemoteConfigHelper.init(app);
        Map<String, Object> urls = new HashMap<>();
        urls.put("apps_list_version_url", server.url("apps/version.json"));
        urls.put("apps_list_data_url", server.url("apps/list.json"));
        // setUp runs once per test, so each key's old value is saved once before it is replaced.
        for (String key : urls.keySet()) saved.put(key, FirebaseRemoteConfig.getInstance().getString(key));
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(urls);
    }

    @After
    public void tearDown() {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(saved);
        server.close();
    }

    private AdController update(boolean force) throws InterruptedException {
        AdController controller = AdController.getInstance(app);
        // Counting the results before the call lets the wait end on this update's result and not
        // on an earlier one.
        int before = results.size();
        controller.setListener(result -> {
            // The compound assignment keeps the flag set once any delivery has been off the main
            // thread.
            offMainThread |= Looper.myLooper() != Looper.getMainLooper();
            results.add(result.result);
        });
        controller.initializeAndUpdate(force);
        PageHost.waitUntil(() -> results.size() > before);
        return controller;
    }

    private static List<String> packages(List<AppObject> apps) {
        List<String> ids = new ArrayList<>();
        // A trailing asterisk marks a featured app, and a null isFeatured counts as not featured.
        for (AppObject app : apps) ids.add(app.packageId + (Boolean.TRUE.equals(app.isFeatured) ? "*" : ""));
        return ids;
    }

    @Test
    public void feedIsStoredAndOrderedForThisApp() throws Exception {
        update(false);
        // A new instance reads the stored feed. This app and the hidden one are left out. Featured
        // first, by ad priority (poems: High, in this app's category ru; bible: Low, for every
        // app); the expired ad (deen) and the ad for other apps (ruen) feature nothing. Then the
        // apps of this app's categories in their order (en, then ru).
        AdController controller = AdController.getInstance(app);
        assertEquals(List.of("com.example.apps.poems*", "com.example.apps.bible*", "com.example.apps.deen", "com.example.apps.ruen"),
                packages(controller.getAppObjects()));
        // This app's own entry is kept out of the list but is still available, and its title is
        // read in English.
        assertEquals("Sample Dictionary", controller.getCurrentAppObject().title.getText("en"));

        // The stored version is the server's: a forced update finds nothing new.
        update(true);
        // results holds both updates in order: the first stores the feed and the forced one finds
        // the same version.
        assertEquals(List.of(AdController.ProcessResultEnum.SUCCESS, AdController.ProcessResultEnum.NO_NEW_APPS), results);
    }

    @Test
    public void aStoredFeedOfAnotherShapeReadsAsNone() {
        // A stored value whose appObjects is a number and not a list is read back as an empty
        // list, without an exception.
        app.getSharedPreferences("app_ads_preferences_v2", Context.MODE_PRIVATE).edit().putString("key_app_date_v2", "{\"appObjects\": 5}").commit();
        assertTrue(AdController.getInstance(app).getAppObjects().isEmpty());
    }

    @Test
    public void withoutNetworkOneResultComesOnTheMainThread() throws Exception {
        // A null active network sends the controller down its no-internet path.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        update(false);
        // The sleep and idle give any extra result time to arrive, so the check below sees exactly
        // one.
        Thread.sleep(100);
        PageHost.idle();
        assertEquals(List.of(AdController.ProcessResultEnum.NO_INTERNET), results);
        assertFalse(offMainThread);
    }
}
