/*
 * Checks the apps page against a local feed server instead of the normal remote-config values.
 * setUp starts the server on the stub feed folder, remembers the current remote-config values of
 * the three feed keys, and installs the server's URLs as defaults. tearDown puts the remembered
 * values back and closes the server. The test builds the main screen, which fetches the feed at
 * start, then switches to the apps tab and waits until the list fills. Rows are read as title and
 * description, and each install button is checked for what it opens.
 */
package com.bravolor.mainmodel.pages;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bravolor.mainmodel.MainActivity;
import com.bravolor.mainmodel.utilities.FirebaseRemoteConfigHelper;
import com.bravolor.model.R;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.FeedServer;

/** The apps tab from the app's start: the feed fetched at start is listed, and install opens the app's page. */
@RunWith(RobolectricTestRunner.class)
public class PageAppsTest {
    /**
     * Serves the stub feed files; created in setUp and closed in tearDown for each test.
     */
    private FeedServer server;
    /**
     * Remote-config values of the feed keys before this test, written back in tearDown so later
     * tests see them again.
     */
    private final Map<String, Object> saved = new HashMap<>();

    @Before
    public void setUp() throws IOException {
        // Serves files from the stub feed folder; server.url() gives each file's address on it.
        server = new FeedServer(new File("stubs/server/feed"), 0);
        Map<String, Object> urls = new HashMap<>();
        urls.put("apps_list_version_url", server.url("apps/version.json"));
        urls.put("apps_list_data_url", server.url("apps/list.json"));
        urls.put("apps_icons_url", server.url("apps/icons/"));
        // Initialised before any getInstance() call below reads or changes values.
        FirebaseRemoteConfigHelper.init(RuntimeEnvironment.getApplication());
        for (String key : urls.keySet()) saved.put(key, FirebaseRemoteConfig.getInstance().getString(key));
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(urls);
    }

    @After
    public void tearDown() {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(saved);
        server.close();
    }

    private static List<String> rows(RecyclerView list) {
        // Lays the list out on a 1080 by 4000 pixel area so every row that fits gets a child view;
        // without layout the list has no children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> rows = new ArrayList<>();
        // Child index equals feed position only because the list is unscrolled and all four rows
        // fit.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.app_title)).getText() + " / " + ((TextView) row.findViewById(R.id.app_description)).getText());
        }
        return rows;
    }

    @Test
    public void appsTabListsTheFeedAndInstallOpensTheApp() throws Exception {
        // Robolectric starts no provider by itself; on a device this one gives Picasso its context.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // setup() takes the activity through create, start and resume, which begins the feed
        // fetch.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        // Finds the apps tab by its visible title rather than by position, then selects it.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (activity.getString(R.string.nav_apps_title).equals(tabs.getTabAt(i).getText())) tabs.getTabAt(i).select();
        }
        PageHost.idle();
        // Stays null if no PageApps fragment is attached, in which case the next line throws.
        PageApps page = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PageApps) page = (PageApps) fragment;
        }
        RecyclerView list = page.requireView().findViewById(R.id.recycler_view);
        // The feed arrives after the page opened; the finished update refreshes it.
        PageHost.waitUntil(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(List.of("Poems / Classic poems to read and listen to.",
                "Bible Dictionary / Names and places of the Bible.",
                "German-English Dictionary / Words and phrases in German and English.",
                "Russian Dictionary / A Russian explanatory dictionary."), rows(list));
        // With rows present, the empty-page text is hidden.
        assertEquals(View.GONE, page.requireView().findViewById(R.id.page_empty_text).getVisibility());

        // The first app's button opens a web page and the second opens a store listing, so both
        // kinds of target are checked.
        list.getChildAt(0).findViewById(R.id.app_button).performClick();
        assertEquals("http://localhost:8080/apps/poems.html", shadowOf(activity).getNextStartedActivity().getDataString());
        list.getChildAt(1).findViewById(R.id.app_button).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.apps.bible", store.getDataString());
    }
}
