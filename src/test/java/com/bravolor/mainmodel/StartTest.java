package com.bravolor.mainmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.mainmodel.helper.DictItem;
import com.bravolor.mainmodel.helper.FragmentConnection;
import com.bravolor.model.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The app's start, the incoming intents and the back order of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Application app;

    /** A page stand-in that records the searches and additions it is sent. */
    public static class RecordingPage extends FragmentConnection {
        final List<String> received = new ArrayList<>();

        @Override
        public int getFragmentId() {
            return 0;
        }

        @Override
        public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle state) {
            return new android.view.View(inflater.getContext());
        }

        @Override
        public void onSearchWords(String data) {
            received.add("search:" + data);
        }

        @Override
        public void onAddWord(String data) {
            received.add("add:" + data);
        }
    }

    @Before
    public void setUp() {
        Configuration.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /** Lets the main screen's posted background work (200 ms delays) reach the main thread. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String tabTitles(MainActivity activity) {
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.append(tabs.getTabAt(i).getText()).append('|');
        return titles.toString();
    }

    private static int currentPageId(MainActivity activity) {
        ViewPager2 pager = activity.findViewById(R.id.view_pager);
        return activity.getSupportFragmentManager().findFragmentByTag("f" + pager.getCurrentItem()) instanceof FragmentConnection
                ? ((FragmentConnection) activity.getSupportFragmentManager().findFragmentByTag("f" + pager.getCurrentItem())).getFragmentId()
                : -1;
    }

    @Test
    public void launcherOpensMainScreenWithTabsInOrderOnStartPage() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("Home|Search|Favourites|Bookmarks|Notes|History|Training|Reminders|Word game|Widget|Apps|",
                tabTitles(activity));
        assertEquals(Configuration.SEARCH_PAGE_ID, currentPageId(activity));

        // A start page of the user's choice is opened instead.
        Configuration.setDefaultStartPage(app, Configuration.FAVORITE_PAGE_ID);
        activity = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(Configuration.FAVORITE_PAGE_ID, currentPageId(activity));
    }

    @Test
    public void sharedTextIsSearchedOnSearchPage() {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "house");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, share).create();
        RecordingPage page = new RecordingPage();
        controller.get().showFrameLayoutDialog(page, null, null);
        controller.start().postCreate(null).resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Configuration.SEARCH_PAGE_ID, currentPageId(controller.get()));
        assertEquals(List.of("search:house"), page.received);
    }

    @Test
    public void selectedTextFromOtherAppsIsSearchedOrAddedOnce() throws InterruptedException {
        String[][] cases = {{"com.bravolor.mainmodel.searching", "search:tree"}, {"com.bravolor.mainmodel.adding", "add:tree"}};
        for (String[] c : cases) {
            Intent select = new Intent(Intent.ACTION_PROCESS_TEXT).setComponent(new ComponentName(app, c[0]))
                    .setType("text/plain").putExtra(Intent.EXTRA_PROCESS_TEXT, "tree");
            Robolectric.buildActivity(SplashScreenActivity.class, select).setup();
            Intent next = shadowOf(app).getNextStartedActivity();

            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).create();
            RecordingPage page = new RecordingPage();
            controller.get().showFrameLayoutDialog(page, null, null);
            controller.start().postCreate(null).resume().visible();
            waitFor(() -> !page.received.isEmpty());
            controller.pause().resume();
            waitFor(() -> page.received.size() > 1);
            assertEquals(List.of(c[1]), page.received);
            assertEquals(Configuration.SEARCH_PAGE_ID, currentPageId(controller.get()));
        }
    }

    @Test
    public void widgetAndReminderExtrasOpenTheWord() throws InterruptedException {
        Intent widget = new Intent(app, MainActivity.class).putExtra(DictItem.ITEM_ID, 3);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, widget).setup().get();
        waitFor(activity::getDescriptionViewVisibility);
        assertTrue(activity.getDescriptionViewVisibility());

        Intent reminder = new Intent(app, MainActivity.class).putExtra("alarm_id", 1).putExtra("item_id_from_alarm", 4);
        activity = Robolectric.buildActivity(MainActivity.class, reminder).setup().get();
        MainActivity shown = activity;
        waitFor(shown::getDescriptionViewVisibility);
        assertTrue(activity.getDescriptionViewVisibility());
        assertFalse(activity.getIntent().hasExtra("item_id_from_alarm"));
    }

    @Test
    public void backClosesDrawerThenDescriptionThenGoesToStartPageThenExits() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);

        activity.gotoTab(Configuration.HISTORY_PAGE_ID);
        shadowOf(Looper.getMainLooper()).idle();
        activity.showDescription(5);
        drawer.openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();

        activity.getOnBackPressedDispatcher().onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertTrue(activity.getDescriptionViewVisibility());

        activity.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(activity.getDescriptionViewVisibility());
        assertEquals(Configuration.HISTORY_PAGE_ID, currentPageId(activity));

        activity.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Configuration.SEARCH_PAGE_ID, currentPageId(activity));
        assertFalse(activity.isFinishing());

        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());

        // The next press is the app's again: it closes the drawer.
        drawer.openDrawer(GravityCompat.START, false);
        activity.getOnBackPressedDispatcher().onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    /** The drawer slides on draw passes, which don't happen here. */
    private static void settle(DrawerLayout drawer) {
        for (int i = 0; i < 100; i++) {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }
}
