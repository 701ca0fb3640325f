/*
 * Robolectric tests of how the app starts. The splash screen turns launcher intents, push extras
 * and selected-text intents into the next intent, and MainActivity is then built from that intent.
 * Each test checks its tabs, current page, search query, dialogs or back handling. setUp resets
 * Configuration, rebinds the shared database helper to this test's application, and turns off the
 * word of the day so it does not cover other dialogs. The helpers read state back out of the
 * fragment manager. waitFor and settle step the main looper by hand, because the screen's work is
 * delayed or animated and the looper does not run on its own.
 */
package com.bravolor.mainmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.mainmodel.helper.DictItem;
import com.bravolor.mainmodel.helper.FragmentConnection;
import com.bravolor.mainmodel.screen.search.PageSearch;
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

    @Before
    public void setUp() {
        // Configuration keeps values between tests, so resetting first makes each test start from
        // defaults such as the start page and page visibility.
        Configuration.reset();
        app = RuntimeEnvironment.getApplication();
        // The shared database helper forgets the previous test's application and file.
        com.bravolor.mainmodel.helper.DatabaseHelper.init(app);
        // The word of the day would be the latest dialog on start.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.key_word_of_the_day), false).commit();
    }

    /** Lets the main screen's posted background work (200 ms delays) reach the main thread. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 60 times, 50 ms apart, so it gives up after about 3 seconds without
        // failing and leaves the verdict to the caller's assertion. The real sleep lets background
        // threads finish, and idle then runs what they posted to the main looper.
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String tabTitles(MainActivity activity) {
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        StringBuilder titles = new StringBuilder();
        // Each title is followed by a bar, so the expected string in the launcher test ends with
        // one.
        for (int i = 0; i < tabs.getTabCount(); i++) titles.append(tabs.getTabAt(i).getText()).append('|');
        return titles.toString();
    }

    private static int currentPageId(MainActivity activity) {
        ViewPager2 pager = activity.findViewById(R.id.view_pager);
        // ViewPager2's FragmentStateAdapter tags each page fragment "f" plus its item id, which
        // here is taken to equal the position. The result is -1 when that fragment is absent or
        // does not implement FragmentConnection.
        return activity.getSupportFragmentManager().findFragmentByTag("f" + pager.getCurrentItem()) instanceof FragmentConnection
                ? ((FragmentConnection) activity.getSupportFragmentManager().findFragmentByTag("f" + pager.getCurrentItem())).getFragmentId()
                : -1;
    }

    /** The search page's view, with its query and category. */
    private static android.view.View searchPage(MainActivity activity) {
        // Idling first applies pending fragment transactions, such as a switch to the search page,
        // before the fragments are listed.
        shadowOf(Looper.getMainLooper()).idle();
        // Only a PageSearch with a created view counts; null means that page has not been built
        // yet.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PageSearch && fragment.getView() != null) return fragment.getView();
        }
        return null;
    }

    private static String query(MainActivity activity) {
        android.view.View page = searchPage(activity);
        // null when the search page has no view yet, which is why callers compare with
        // "tree".equals rather than call methods on the result.
        return page == null ? null : ((EditText) page.findViewById(R.id.search_edit_text)).getText().toString();
    }

    /** The add-a-word dialogs on screen. */
    private static List<android.app.Dialog> addDialogs(MainActivity activity) {
        List<android.app.Dialog> dialogs = new ArrayList<>();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // A dialog counts only while it is showing, so one dismissed by the test drops out of
            // the list.
            if ("show_add_manager".equals(fragment.getTag()) && ((DialogFragment) fragment).getDialog() != null && ((DialogFragment) fragment).getDialog().isShowing()) dialogs.add(((DialogFragment) fragment).getDialog());
        }
        return dialogs;
    }

    @Test
    public void launcherOpensMainScreenWithTabsInOrderOnStartPage() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup runs the splash screen through its lifecycle; the intent it starts is then read
        // from the shadow application instead of being launched.
        Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Every page is visible by default, and the titles appear here in tab order.
        assertEquals("Home|Search|Favourites|Bookmarks|Notes|History|Training|Reminders|Word game|Widget|Apps|Added words|",
                tabTitles(activity));
        // Search is the start page when the user has chosen none.
        assertEquals(Configuration.SEARCH_PAGE_ID, currentPageId(activity));

        // A start page of the user's choice is opened instead, unless it is hidden.
        Configuration.setDefaultStartPage(app, Configuration.FAVORITE_PAGE_ID);
        // Rebuilding from the same intent picks up the stored start page.
        activity = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(Configuration.FAVORITE_PAGE_ID, currentPageId(activity));
        // Hiding the chosen start page makes the screen fall back to search.
        Configuration.setPageVisibility(app, Configuration.FAVORITE_PAGE_ID, false);
        activity = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(Configuration.SEARCH_PAGE_ID, currentPageId(activity));
    }

    /** The intent the splash screen starts for a push message of this type and data. */
    private Intent pushOpens(String type, String data) {
        // type and data are string extras, and the splash screen chooses its action from type.
        Intent push = new Intent(app, SplashScreenActivity.class).putExtra("type", type).putExtra("data", data);
        Robolectric.buildActivity(SplashScreenActivity.class, push).setup();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void pushMessagesOpenAppOtherAppUpdateOrShare() {
        // Type 0 opens the main screen. Types 1 and 2 open a store intent whose data names the
        // given package or this app's own package. Type 3 wraps a text share in a chooser whose
        // inner intent's text starts with data.
        assertEquals(MainActivity.class.getName(), pushOpens("0", null).getComponent().getClassName());
        assertEquals("market://details?id=org.example.words", pushOpens("1", "org.example.words").getDataString());
        assertEquals("market://details?id=" + app.getPackageName(), pushOpens("2", null).getDataString());
        Intent share = pushOpens("3", "Learn a word a day");
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).startsWith("Learn a word a day"));
    }

    @Test
    public void sharedTextIsSearchedOnSearchPage() {
        // A plain-text send builds MainActivity directly, without the splash screen, and opens
        // search with the shared text as the query.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "house");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, share).setup().get();
        assertEquals(Configuration.SEARCH_PAGE_ID, currentPageId(activity));
        assertEquals("house", query(activity));
    }

    @Test
    public void selectedTextFromOtherAppsIsSearchedOrAddedOnce() throws InterruptedException {
        // The same selected text goes to two components of this app that differ only by class
        // name: one searches it, the other opens the add-a-word dialog with it filled in.
        for (String process : new String[]{"com.bravolor.mainmodel.searching", "com.bravolor.mainmodel.adding"}) {
            Intent select = new Intent(Intent.ACTION_PROCESS_TEXT).setComponent(new ComponentName(app, process))
                    .setType("text/plain").putExtra(Intent.EXTRA_PROCESS_TEXT, "tree");
            Robolectric.buildActivity(SplashScreenActivity.class, select).setup();
            Intent next = shadowOf(app).getNextStartedActivity();

            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
            MainActivity activity = controller.get();
            boolean adding = process.endsWith("adding");
            // The condition depends on the component: either an add dialog is showing or the query
            // holds the text. The wait is needed because the main screen posts this work with a
            // delay.
            waitFor(() -> adding ? !addDialogs(activity).isEmpty() : "tree".equals(query(activity)));
            assertEquals(Configuration.SEARCH_PAGE_ID, currentPageId(activity));
            if (adding) {
                android.app.Dialog dialog = addDialogs(activity).get(0);
                assertEquals("tree", ((EditText) dialog.findViewById(R.id.title_edit_text)).getText().toString());
                // Dismissing the dialog, or clearing the query in the other branch, returns the
                // screen to empty, so the check after resume can tell whether the text was acted
                // on a second time.
                dialog.dismiss();
            } else {
                assertEquals("tree", query(activity));
                ((EditText) searchPage(activity).findViewById(R.id.search_edit_text)).setText("");
            }

            // Coming back to the screen doesn't act on the text again.
            controller.pause().resume();
            // This condition comes true only if the text is acted on again; otherwise the wait
            // runs its full length before the two assertions.
            waitFor(() -> !addDialogs(activity).isEmpty() || !query(activity).isEmpty());
            assertTrue(addDialogs(activity).isEmpty());
            assertEquals("", query(activity));
        }
    }

    @Test
    public void widgetAndReminderExtrasOpenTheWord() throws InterruptedException {
        // An item id extra alone opens that word's description panel once the delayed work has
        // run.
        Intent widget = new Intent(app, MainActivity.class).putExtra(DictItem.ITEM_ID, 3);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, widget).setup().get();
        waitFor(activity::getDescriptionViewVisibility);
        assertTrue(activity.getDescriptionViewVisibility());

        Intent reminder = new Intent(app, MainActivity.class).putExtra("alarm_id", 1).putExtra("item_id_from_alarm", 4);
        activity = Robolectric.buildActivity(MainActivity.class, reminder).setup().get();
        // activity is reassigned above, so the method reference needs this effectively final copy.
        MainActivity shown = activity;
        waitFor(shown::getDescriptionViewVisibility);
        assertTrue(activity.getDescriptionViewVisibility());
        // Once the word is open, the activity's intent no longer holds the reminder's item extra.
        assertFalse(activity.getIntent().hasExtra("item_id_from_alarm"));
    }

    @Test
    public void backClosesDrawerThenDescriptionThenGoesToStartPageThenExits() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);

        // History is opened first so that back has a page other than the start page to leave.
        activity.gotoTab(Configuration.HISTORY_PAGE_ID);
        shadowOf(Looper.getMainLooper()).idle();
        activity.showDescription(5);
        // Passing false opens the drawer at once, without animation.
        drawer.openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();

        activity.getOnBackPressedDispatcher().onBackPressed();
        // Closing the drawer animates, so settle has to drive its scroll until it is shut.
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertTrue(activity.getDescriptionViewVisibility());

        activity.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The second press closes the description panel and leaves the current page as it was.
        assertFalse(activity.getDescriptionViewVisibility());
        assertEquals(Configuration.HISTORY_PAGE_ID, currentPageId(activity));

        activity.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The third press goes from history to the start page without finishing the activity.
        assertEquals(Configuration.SEARCH_PAGE_ID, currentPageId(activity));
        assertFalse(activity.isFinishing());

        activity.getOnBackPressedDispatcher().onBackPressed();
        // On the start page with nothing open, back finishes the activity.
        assertTrue(activity.isFinishing());

        // The next press is the app's again: it closes the drawer.
        drawer.openDrawer(GravityCompat.START, false);
        activity.getOnBackPressedDispatcher().onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void homeListsCategoryTreeAndOpensCategoryOnSearchPage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Home is the first tab, so its fragment is found below under the tag f0.
        activity.gotoTab(Configuration.ID_HOME_PAGE_ID);
        shadowOf(Looper.getMainLooper()).idle();

        android.widget.ListView list = activity.getSupportFragmentManager().findFragmentByTag("f0").requireView().findViewById(R.id.home_categories);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) rows.add(list.getItemAtPosition(i).toString());
        // Each row shows its word count, and a subcategory is indented by four spaces under its
        // parent, as Fruit under Food.
        assertEquals(List.of("Animals (10)", "Food (6)", "    Fruit (6)", "Home (8)", "Nature (10)"), rows);

        // Clicking position 2, the Fruit row, opens search filtered to that category, with its
        // title shown without the indent.
        list.performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Configuration.SEARCH_PAGE_ID, currentPageId(activity));
        android.widget.TextView category = searchPage(activity).findViewById(R.id.category_title);
        assertEquals("Fruit", category.getText().toString());
        assertTrue(category.isShown());
    }

    @Test
    public void missingDatabaseShowsErrorThenFinishes() throws InterruptedException {
        // Marked as set up, yet there is no file.
        Configuration.setDatabaseConfigured(app, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The notes page is opened so that the screen reaches for the database; the missing file
        // is then reported in a dialog found by its message text.
        activity.gotoTab(Configuration.NOTE_PAGE_ID);
        String message = app.getString(R.string.database_file_not_found);
        waitFor(() -> shownDialog(message) != null);
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) shownDialog(message);
        // Confirming the error dialog finishes the activity.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateDialogShowsOnFifthLaunchAfterADay() {
        // The install date is two days back, past the one-day wait, so only the launch count
        // decides whether the dialog appears: on launch 5 and on no earlier launch.
        app.getSharedPreferences("rate_this_app", 0).edit().putLong("install_date", System.currentTimeMillis() - 2 * 86400000L).commit();
        for (int launch = 1; launch <= 5; launch++) {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            boolean rateShown = shownDialog(app.getString(R.string.rta_dialog_message)) != null;
            // The launch number is the assertion message, so a failure names which launch went
            // wrong.
            assertEquals("launch " + launch, launch == 5, rateShown);
            // Each launch is finished before the next one is built.
            activity.finish();
        }
    }

    /** A dialog on screen with this message (the word of the day may be shown over it), or null. */
    private static android.app.Dialog shownDialog(String message) {
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            // The shown-dialog list can include dialogs already closed, so isShowing is checked
            // before the message view is read.
            android.widget.TextView text = dialog.isShowing() ? dialog.findViewById(android.R.id.message) : null;
            if (text != null && text.getText().toString().equals(message)) return dialog;
        }
        return null;
    }

    /** The drawer slides on draw passes, which don't happen here. */
    private static void settle(DrawerLayout drawer) {
        // computeScroll stands in for the draw passes that would normally advance the slide; 100
        // rounds of 10 ms give about one second of looper time for the slide to end.
        for (int i = 0; i < 100; i++) {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }
}
