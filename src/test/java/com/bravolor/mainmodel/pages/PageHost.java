/*
 * Static helpers that let page tests drive the real main screen under Robolectric. start() builds
 * the sample dictionary, applies seed SQL directly to the database file, makes async tasks run
 * inline and starts the activity; every other helper assumes that started MainActivity. Opening a
 * page, picking menu items and confirming dialogs all idle the main looper, because their effects
 * are posted there. titles() lays the list out at a fixed size so its rows exist. row() and
 * select() index into the children that layout made, so titles() must run before them.
 */
package com.bravolor.mainmodel.pages;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ActionBarContextView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bravolor.mainmodel.MainActivity;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.DescriptionToolbarHelper;
import com.bravolor.mainmodel.helper.DescriptionToolbarItem;
import com.bravolor.mainmodel.helper.dictionarymanager.DictionaryConfiguration;
import com.bravolor.mainmodel.helper.dictionarymanager.shareable.AppUnit;
import com.bravolor.model.R;
import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Helpers for tests of the pages as the main screen shows them: the app started on the sample
 * dictionary, a page opened from the drawer, its rows, the toolbar, panel toolbar and action-mode menus.
 */
public final class PageHost {
    private PageHost() {
    }

    /** Builds the sample dictionary, runs these statements on it, then starts the main screen; background loads run in place. */
    public static MainActivity start(String... statements) {
        Application app = RuntimeEnvironment.getApplication();
        // From here on AsyncTask work runs inline on the calling thread, so loads finish as soon
        // as they start; the override stays in place for the rest of the test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        DictionaryConfiguration.init(app, new AppUnit(""));
        // The first query creates the database file from the assets, which sql() needs in order to
        // open it.
        DatabaseHelper.newInstance(app, null).getItemsCount();
        // Seed rows go in before the activity starts, so its first loads already see them.
        sql(statements);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /** Runs SQL on the dictionary file, beside the app's own connection. */
    public static void sql(String... statements) {
        // A separate read-write connection, closed once the statements have run; with no
        // statements it only opens and closes.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("dictionary.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        for (String statement : statements) db.execSQL(statement);
        db.close();
    }

    /** Picks the page's entry in the drawer and waits for the page to show. */
    public static <T extends Fragment> T open(MainActivity main, int pageId, Class<T> type) throws InterruptedException {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(pageId, 0);
        // Cleared on every poll so a page found late is not mixed with an earlier result.
        List<T> found = new ArrayList<>();
        waitUntil(() -> {
            found.clear();
            for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
                // Only a resumed fragment counts, so a page that is still being added is not
                // returned too early.
                if (type.isInstance(fragment) && fragment.isResumed()) found.add(type.cast(fragment));
            }
            return !found.isEmpty();
        });
        // Throws if the page never resumed, since waitUntil returns without failing when its limit
        // runs out.
        return found.get(0);
    }

    public static void idle() {
        // Runs every main-looper task that is due now; delayed tasks stay pending.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for work on other threads to reach the main looper. */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Checks the condition, then sleeps 10 ms and idles, at most 500 times, about five
        // seconds; on timeout it returns quietly and the caller's next assertion fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    /** The titles shown by the page's list. */
    public static List<String> titles(Fragment page) {
        idle();
        RecyclerView list = page.requireView().findViewById(R.id.recycler_view);
        // Without an item animator, changed rows show at once instead of after an animation.
        list.setItemAnimator(null);
        // Lays out at 1080 by 4000 pixels so rows that fit get child views; rows below that height
        // would be missing from the result.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> titles = new ArrayList<>();
        // Children are read in index order, which matches adapter order only while the list is
        // unscrolled.
        for (int i = 0; i < list.getChildCount(); i++) titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        return titles;
    }

    /** The row's view, after titles() laid the list out. */
    public static View row(Fragment page, int position) {
        // The index is a child position, not an adapter position, and is valid only for rows that
        // titles() laid out.
        return ((RecyclerView) page.requireView().findViewById(R.id.recycler_view)).getChildAt(position);
    }

    /** The title of the word open in the description panel. */
    public static String described(MainActivity main) {
        idle();
        // The panel is found by its fragment tag; this throws if no word has been opened.
        Fragment description = main.getSupportFragmentManager().findFragmentByTag("desc_fragment_key");
        return ((TextView) description.requireView().findViewById(R.id.title)).getText().toString();
    }

    /** The body of the word open in the description panel, as shown. */
    public static String describedBody(MainActivity main) {
        idle();
        Fragment description = main.getSupportFragmentManager().findFragmentByTag("desc_fragment_key");
        return ((TextView) description.requireView().findViewById(R.id.description)).getText().toString();
    }

    /** Taps an item of the description panel's toolbar; returns the item's label before the tap. */
    public static String tap(MainActivity main, int id) {
        idle();
        RecyclerView toolbar = main.getSupportFragmentManager().findFragmentByTag("desc_fragment_key").requireView().findViewById(R.id.toolbar_recycler_view);
        // Locates the item's position in the helper's toolbar list by matching a new item built
        // from the id.
        int position = DescriptionToolbarHelper.init(main).indexOf(new DescriptionToolbarItem(id));
        // Scrolls the item into view and idles so its view holder is bound before the lookup.
        toolbar.scrollToPosition(position);
        idle();
        RecyclerView.ViewHolder holder = toolbar.findViewHolderForAdapterPosition(position);
        String label = ((TextView) holder.itemView.findViewById(R.id.text_view)).getText().toString();
        holder.itemView.findViewById(R.id.image_view).performClick();
        // Advances the looper 700 ms so delayed work posted by the tap finishes before the caller
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        return label;
    }

    /** Picks an item of the main toolbar's menu, where the shown page puts its options. */
    public static void menu(MainActivity main, int id) {
        idle();
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /** Picks an item of the action mode's bar. */
    public static void action(MainActivity main, int id) {
        // Searches the window's view tree for the context bar, then for the menu view inside it.
        ActionMenuView menu = find(find(main.getWindow().getDecorView(), ActionBarContextView.class), ActionMenuView.class);
        menu.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /** Whether the action mode's bar shows. */
    public static boolean inActionMode(MainActivity main) {
        idle();
        View bar = find(main.getWindow().getDecorView(), ActionBarContextView.class);
        // Null means no action mode bar was ever shown; a bar that is not visible means the mode
        // has ended.
        return bar != null && bar.getVisibility() == View.VISIBLE;
    }

    /** The first view of this type in the tree. */
    public static <T extends View> T find(View view, Class<T> type) {
        // Depth-first and pre-order: the view itself is tested before its children, so the
        // outermost match wins.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Long-presses the rows at these positions, starting the action mode. */
    public static void select(Fragment page, int... positions) {
        // Lays the list out first so row() finds its children; the positions are child indices.
        titles(page);
        // The first long press starts the action mode, and the later ones add rows to the
        // selection.
        for (int position : positions) row(page, position).performLongClick();
        idle();
    }
}
