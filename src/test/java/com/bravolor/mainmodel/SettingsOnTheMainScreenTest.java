/*
 * Checks that choices made in settings and in the tab organizer change the main screen once it
 * starts again. Each test starts a MainActivity and reaches SettingActivity through the drawer
 * with openSettings. It then changes preferences, destroys settings and restarts the first
 * controller. The main screen then finishes and launches a new MainActivity, which next picks up
 * and starts. setUp resets Configuration so one test's choices do not carry into the next, and the
 * tests run on a 900 dp tall screen.
 */
package com.bravolor.mainmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.TwoStatePreference;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bravolor.mainmodel.dialogs.TabVisibilityManager;
import com.bravolor.mainmodel.extension.ColorHorizontalScrollView;
import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.pages.PageHost;
import com.bravolor.mainmodel.utilities.FirebaseRemoteConfigHelper;
import com.bravolor.model.R;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.squareup.picasso.PicassoProvider;
import com.woxthebox.draglistview.DragItemAdapter;
import com.woxthebox.draglistview.DragListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import server.FeedServer;

/** Settings and tab choices as the main screen shows them once it starts again. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class SettingsOnTheMainScreenTest {

    @Before
    public void setUp() {
        Configuration.reset();
    }

    /** The word of the day loads on AsyncTask's serial executor; it ends here, not in the next test. */
    @After
    public void tearDown() throws InterruptedException {
        // Queueing a countdown behind the serial executor's pending tasks and waiting on it means
        // every task queued before it has finished; idle then runs what they posted to the main
        // thread.
        CountDownLatch drained = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
        drained.await();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ActivityController<MainActivity> start(Intent intent) {
        // setup takes the activity through create, start, post-create, resume and visible; idle
        // then runs the work it posted.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller;
    }

    /** The main screen the given one started to replace itself (the finished one is destroyed). */
    private static ActivityController<MainActivity> next(ActivityController<MainActivity> controller) {
        // getNextStartedActivity removes the intent it returns, so a second call would give a
        // later start or null.
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
        // The finished activity is paused, stopped and destroyed before its replacement starts, as
        // the platform would handle it.
        controller.pause().stop().destroy();
        return start(intent);
    }

    private static String tab(MainActivity main, int position) {
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        // String.valueOf turns a null title into the text "null" instead of throwing.
        return String.valueOf(tabs.getTabAt(position).getText());
    }

    /** Opens settings from the drawer of a started main screen, which then stops. */
    private static ActivityController<SettingActivity> openSettings(ActivityController<MainActivity> controller) {
        NavigationView nav = controller.get().findViewById(R.id.nav_view);
        // Calls the drawer's handler directly, so the drawer never has to be opened.
        controller.get().onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_settings));
        Intent open = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), open.getComponent().getClassName());
        // The main screen is left stopped, as when another activity covers it; the tests later
        // call restart from this state.
        controller.pause().stop();
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class, open).setup();
        idle();
        return settings;
    }

    private static void click(ActivityController<SettingActivity> settings, int keyRes) {
        ((TwoStatePreference) settingsPage(settings).findPreference(settings.get().getString(keyRes))).performClick();
        idle();
    }

    @Test
    public void nightModeAndColourChosenInSettingsRelaunchTheMainScreenInTheirTheme() {
        ActivityController<MainActivity> controller = start(null);
        ActivityController<SettingActivity> settings = openSettings(controller);
        click(settings, R.string.key_night_mode);
        // Finds the colour strip inside the preference list; its swatch count must match the
        // primarycolors array.
        ColorHorizontalScrollView strip = PageHost.find(settingsPage(settings).getListView(), ColorHorizontalScrollView.class);
        ViewGroup swatches = strip.findViewById(R.id.scroll_view);
        assertEquals(settings.get().getResources().getStringArray(R.array.primarycolors).length, swatches.getChildCount());
        // Swatch 6 is picked, and the final assertion expects its dark theme, AppThemeDark_6.
        swatches.getChildAt(6).performClick();
        idle();
        settings.pause().stop().destroy();

        // The relaunched screen is not started here: its switch to AppCompat's night mode would
        // recreate every activity earlier tests left behind.
        controller.restart();
        MainActivity main = controller.get();
        // Coming back after the settings change makes the main screen finish itself and start a
        // new MainActivity, which is checked here without being run.
        assertTrue(main.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The theme is read from the saved night mode and colour, so this check needs no new
        // activity.
        assertEquals(R.style.AppThemeDark_6, Configuration.getThemeResId(main, Configuration.isNightModeEnabled(main)));
    }

    @Test
    public void drawerPagesAndQuickSearchChosenInSettingsTakeEffectAfterComingBack() {
        ActivityController<MainActivity> controller = start(null);
        NavigationView nav = controller.get().findViewById(R.id.nav_view);
        // Before the change, the search page is visible in the drawer.
        assertTrue(nav.getMenu().findItem(Configuration.SEARCH_PAGE_ID).isVisible());
        ActivityController<SettingActivity> settings = openSettings(controller);
        click(settings, R.string.key_show_pages_on_navbar);
        click(settings, R.string.key_quick_search);
        settings.pause().stop().destroy();

        controller.restart();
        MainActivity again = next(controller).get();
        MenuItem search = again.<NavigationView>findViewById(R.id.nav_view).getMenu().findItem(Configuration.SEARCH_PAGE_ID);
        // The search item may be gone from the menu or only hidden; either passes.
        assertTrue(search == null || !search.isVisible());
        // The searching alias must now be disabled in the package manager.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, again.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(again, "com.bravolor.mainmodel.searching")));
    }

    @Test
    public void organizedTabsAndTheChosenStartPageShapeTheNextStart() {
        ActivityController<MainActivity> controller = start(null);
        MainActivity main = controller.get();
        String firstTab = tab(main, 0);
        shadowOf(main).clickMenuItem(R.id.menu_organize_tabs);
        idle();
        TabVisibilityManager manager = (TabVisibilityManager) main.getSupportFragmentManager()
                .findFragmentByTag("tab_visibility_fragment_manager");
        DragListView list = manager.requireDialog().findViewById(R.id.drag_list_view);
        DragItemAdapter<?, ?> adapter = list.getAdapter();
        // Moves the first tab to the end; its title is later expected at the last tab position.
        adapter.changeItemPosition(0, adapter.getItemCount() - 1);
        idle();
        // The position is looked up after the move, since moving item 0 shifts the others up by
        // one.
        int history = adapter.getPositionForItemId(Configuration.HISTORY_PAGE_ID);
        ((CheckBox) list.getRecyclerView().findViewHolderForAdapterPosition(history)
                .itemView.findViewById(R.id.check_box)).setChecked(false);
        // button1 confirms the dialog, and the screen then replaces itself without a restart,
        // which next checks.
        manager.requireDialog().findViewById(R.id.button1).performClick();
        idle();

        ActivityController<MainActivity> againController = next(controller);
        MainActivity again = againController.get();
        TabLayout tabs = again.findViewById(R.id.tab_layout);
        assertEquals(firstTab, tab(again, tabs.getTabCount() - 1));
        for (int i = 0; i < tabs.getTabCount(); i++) {
            assertFalse(again.getString(R.string.nav_history_title).equals(tab(again, i)));
        }

        int favorite = -1;
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (again.getString(R.string.nav_favorite_title).equals(tab(again, i))) favorite = i;
        }
        ((androidx.viewpager2.widget.ViewPager2) again.findViewById(R.id.view_pager)).setCurrentItem(favorite, false);
        idle();
        shadowOf(again).clickMenuItem(R.id.set_default_start_page);
        // The menu item saves the current page's id as the start page.
        assertEquals(Configuration.FAVORITE_PAGE_ID, Configuration.getDefaultStartPage(again));

        againController.pause().stop().destroy();
        // A fresh launch with no intent must open on the saved start page, so the selected tab is
        // favourites.
        MainActivity third = start(null).get();
        TabLayout thirdTabs = third.findViewById(R.id.tab_layout);
        assertEquals(again.getString(R.string.nav_favorite_title),
                String.valueOf(thirdTabs.getTabAt(thirdTabs.getSelectedTabPosition()).getText()));
    }

    @Test
    public void russianChosenInSettingsShowsTheMainScreenDrawerAndSettingsInRussian() {
        ActivityController<MainActivity> controller = start(null);
        ActivityController<SettingActivity> settings = openSettings(controller);
        // As the language list does on a choice.
        settingsPage(settings).findPreference(settings.get().getString(R.string.key_ui_language)).callChangeListener("ru");
        idle();
        settings.pause().stop().destroy();

        controller.restart();
        ActivityController<MainActivity> russian = next(controller);
        MainActivity main = russian.get();
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        // The selected tab, a drawer item, the settings title and a preference title are each
        // checked in Russian, so every screen's resources follow the language choice.
        assertEquals("Поиск", tab(main, tabs.getSelectedTabPosition()));
        NavigationView nav = main.findViewById(R.id.nav_view);
        assertEquals("Настройки", String.valueOf(nav.getMenu().findItem(R.id.nav_settings).getTitle()));
        ActivityController<SettingActivity> again = openSettings(russian);
        assertEquals("Настройки", String.valueOf(again.get().getSupportActionBar().getTitle()));
        assertEquals("Размер шрифта", String.valueOf(settingsPage(again).findPreference(again.get().getString(R.string.key_font_size)).getTitle()));
    }

    @Test
    public void largeFontSizeChosenInSettingsEnlargesTheRowsOfSearchFavouritesNotesAndApps() throws Exception {
        // server.url gives addresses under the stub feed, and the apps list config below is
        // pointed at them.
        FeedServer server = new FeedServer(new File("stubs/server/feed"), 0);
        FirebaseRemoteConfigHelper.init(RuntimeEnvironment.getApplication());
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        // The previous URLs are kept so they can be restored at the end of the test.
        Map<String, Object> saved = Map.of("apps_list_version_url", config.getString("apps_list_version_url"),
                "apps_list_data_url", config.getString("apps_list_data_url"));
        config.setDefaultsAsync(Map.of("apps_list_version_url", server.url("apps/version.json"), "apps_list_data_url", server.url("apps/list.json")));
        // Registers Picasso's content provider, which supplies Picasso's context, before the apps
        // page loads images.
        Robolectric.setupContentProvider(PicassoProvider.class);
        ActivityController<MainActivity> controller = start(null);
        // A favourite and a note give those tabs a first row to measure.
        DatabaseHelper db = DatabaseHelper.newInstance(controller.get(), null);
        db.updateFavorite(1, true);
        db.saveNote(2, "a note");
        ActivityController<SettingActivity> settings = openSettings(controller);
        ((ListPreference) settingsPage(settings).findPreference(settings.get().getString(R.string.key_font_size))).setValue("3");
        idle();
        settings.pause().stop().destroy();

        controller.restart();
        MainActivity main = next(controller).get();
        // 22 sp converted to pixels with the activity's display metrics; the 0.5 px tolerance
        // below covers rounding.
        float large = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22, main.getResources().getDisplayMetrics());
        // Typing "ca" fills the search list so that it has a first row.
        main.<EditText>findViewById(R.id.search_edit_text).setText("ca");
        idle();
        assertEquals(large, firstRowTitle(main, R.string.nav_search_title).getTextSize(), 0.5f);
        assertEquals(large, firstRowTitle(main, R.string.nav_favorite_title).getTextSize(), 0.5f);
        assertEquals(large, firstRowTitle(main, R.string.nav_note_title).getTextSize(), 0.5f);
        assertEquals(large, firstRow(main, R.string.nav_apps_title).<TextView>findViewById(R.id.app_title).getTextSize(), 0.5f);
        config.setDefaultsAsync(saved);
        server.close();
    }

    private static TextView firstRowTitle(MainActivity main, int title) throws InterruptedException {
        return firstRow(main, title).findViewById(R.id.title);
    }

    /** Shows the tab of the given title and returns its list's first row, once loaded. */
    private static View firstRow(MainActivity main, int title) throws InterruptedException {
        int position = 0;
        while (!main.getString(title).equals(tab(main, position))) position++;
        main.<ViewPager2>findViewById(R.id.view_pager).setCurrentItem(position, false);
        idle();
        // The lookup relies on the page fragment being tagged "f" followed by the position.
        RecyclerView list = main.getSupportFragmentManager().findFragmentByTag("f" + position).requireView().findViewById(R.id.recycler_view);
        RecyclerView.ViewHolder row = null;
        // Up to 500 tries, each about 10 ms apart, wait roughly five seconds for row 0 to be
        // bound.
        for (int i = 0; i < 500 && (row = list.findViewHolderForAdapterPosition(0)) == null; i++) {
            Thread.sleep(10);   // the notes page and the apps feed load on threads of their own
            idle();
        }
        return row.itemView;
    }

    private static PreferenceFragmentCompat settingsPage(ActivityController<SettingActivity> settings) {
        // The settings screen hosts its preference fragment in content_frame.
        return (PreferenceFragmentCompat) settings.get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
