package com.bravolor.mainmodel.pages;

import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.content.DialogInterface;
import android.view.MenuInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bravolor.mainmodel.MainActivity;
import com.bravolor.mainmodel.helper.Action;
import com.bravolor.mainmodel.helper.CategoryItem;
import com.bravolor.mainmodel.helper.ComponentBox;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.FragmentConnection;
import com.bravolor.mainmodel.helper.dictionarymanager.DictionaryConfiguration;
import com.bravolor.mainmodel.helper.dictionarymanager.shareable.AppUnit;
import com.bravolor.model.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test host for the list pages: a plain ComponentBox with a toolbar that shows pages, passes the
 * Actions they send to every page as MainActivity does, and records them, the words opened and the
 * action mode.
 */
public class PageHost extends ComponentBox {
    public static final int CONTENT = 0x7f0f0001;
    public final List<Action> sent = new ArrayList<>();
    public final List<Integer> opened = new ArrayList<>();
    public ActionMode actionMode;

    /** A fresh sample dictionary, with background loads run in place. */
    public static PageHost start() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        DictionaryConfiguration.init(RuntimeEnvironment.getApplication(), new AppUnit(""));
        DatabaseHelper.newInstance(RuntimeEnvironment.getApplication(), null).getItemsCount();
        return Robolectric.buildActivity(PageHost.class).setup().get();
    }

    /** Runs SQL on the dictionary file, beside the app's own connection. */
    public static void sql(String... statements) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("dictionary.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        for (String statement : statements) db.execSQL(statement);
        db.close();
    }

    public <T extends Fragment> T show(T page, String tag) {
        getSupportFragmentManager().beginTransaction().add(CONTENT, page, tag).commitNow();
        idle();
        return page;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for work on other threads to reach the main looper. */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    /** The titles shown by the page's list. */
    public static List<String> titles(Fragment page) {
        idle();
        RecyclerView list = page.requireView().findViewById(R.id.recycler_view);
        list.setItemAnimator(null);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        return titles;
    }

    /** The row's view, after titles() laid the list out. */
    public static View row(Fragment page, int position) {
        return ((RecyclerView) page.requireView().findViewById(R.id.recycler_view)).getChildAt(position);
    }

    /** Picks an item of the page's options menu. */
    public static void menu(Fragment page, int id) {
        RoboMenu menu = new RoboMenu(page.requireContext());
        page.onCreateOptionsMenu(menu, new MenuInflater(page.requireContext()));
        page.onOptionsItemSelected(menu.findItem(id));
        idle();
    }

    public static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Long-presses the rows at these positions, starting the action mode. */
    public static void select(Fragment page, int... positions) {
        titles(page);
        for (int position : positions) row(page, position).performLongClick();
        idle();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Toolbar toolbar = new Toolbar(this);
        root.addView(toolbar);
        FrameLayout content = new FrameLayout(this);
        content.setId(CONTENT);
        root.addView(content, new LinearLayout.LayoutParams(-1, -1));
        setContentView(root);
        setSupportActionBar(toolbar);
    }

    @Override
    public void sendProcess(Action action) {
        sent.add(action);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FragmentConnection) ((FragmentConnection) fragment).onReceiveAction(action);
        }
    }

    @Override
    public void showDescription(int id, int requestCode) {
        opened.add(id);
    }

    @Override
    public void onSupportActionModeStarted(ActionMode mode) {
        actionMode = mode;
    }

    @Override
    public void onSupportActionModeFinished(ActionMode mode) {
        actionMode = null;
    }

    @Override public void descriptionViewUpdateSize() {}
    @Override public void gotoTab(int index) {}
    @Override public void showDescription(String word) {}
    @Override public void showDescription(int id) {}
    @Override public void showDescriptionTransitionFragment(int id) {}
    @Override public void showCategoryItems(CategoryItem item) {}
    @Override public void addWord(String word, String meaning, Integer categoryId) {}
    @Override public int getFragmentId() { return 0; }
    @Override public boolean isDescriptionViewMaximized() { return false; }
    @Override public void forceHideDescriptionView(MainActivity.DescriptionAnimationListener listener) {}
    @Override public void hideDescriptionView(MainActivity.DescriptionAnimationListener listener) {}
    @Override public void hideDescriptionView(MainActivity.DescriptionAnimationListener listener, boolean isChangeWord) {}
    @Override public void descriptionViewMaximize() {}
    @Override public void descriptionViewMinimize() {}
}
