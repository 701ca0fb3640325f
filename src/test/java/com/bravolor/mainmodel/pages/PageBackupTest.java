/*
 * Checks backup and restore of user data in the dictionary database, offline to a chosen folder
 * and online to a store folder. setUp builds the sample database from the assets and starts the
 * main screen. sql() and query() open the database file directly to seed rows and read them back.
 * click() opens the backup dialog from the drawer and taps one preference in it. reinstall()
 * deletes the database file so the next query rebuilds it. A successful restore marks the app
 * restored and restarts the main screen, while a restore with nothing to read leaves data and
 * activity as they were.
 */
package com.bravolor.mainmodel.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.bravolor.mainmodel.MainActivity;
import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.DictItem;
import com.bravolor.mainmodel.helper.dictionarymanager.DictionaryConfiguration;
import com.bravolor.mainmodel.helper.dictionarymanager.shareable.AppUnit;
import com.bravolor.mainmodel.screen.note.NoteItem;
import com.bravolor.model.R;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The backup dialog: the user's data backed up, then restored on a fresh install. */
@RunWith(RobolectricTestRunner.class)
public class PageBackupTest {
    /**
     * A fresh folder per test, used as the offline backup path or as the online store root, and
     * deleted afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private DatabaseHelper db;
    private MainActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Set before the database helper is made, in the same order PageHost.start uses.
        DictionaryConfiguration.init(app, new AppUnit(""));
        db = DatabaseHelper.newInstance(app, null);
        // The first query builds the database file from the assets, so sql() below has a file to
        // open.
        db.getItemsCount();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Signs out any user the online test signed in and removes the store property, so neither
        // carries into the next test.
        FirebaseAuth.getInstance().signOut();
        System.clearProperty("backup.store");
    }

    private void sql(String... statements) {
        // A second connection beside the helper's own, opened and closed on every call.
        SQLiteDatabase raw = SQLiteDatabase.openDatabase(app.getDatabasePath("dictionary.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        for (String statement : statements) raw.execSQL(statement);
        raw.close();
    }

    private String query(String sql) {
        SQLiteDatabase raw = SQLiteDatabase.openDatabase(app.getDatabasePath("dictionary.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        String answer = DatabaseUtils.stringForQuery(raw, sql, null);
        raw.close();
        return answer;
    }

    /** A new install: the database is built again from the assets on the next query. */
    private void reinstall() {
        // Closes the helper's connection before the file is deleted; the assertion fails the test
        // if there was no file to delete.
        db.closeDatabase();
        assertTrue(app.getDatabasePath("dictionary.db").delete());
        Configuration.setDatabaseConfigured(app, false);
    }

    /** Opens the backup dialog from the drawer and taps one of its items. */
    private void click(String key) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_backup, 0);
        // The drawer action shows the dialog through a fragment transaction that only runs once
        // the main looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        PageBackup dialog = (PageBackup) activity.getSupportFragmentManager().findFragmentByTag("sdsdsd");
        // The preferences live in a child fragment inside the dialog's backup_content container.
        PreferenceFragmentCompat list = (PreferenceFragmentCompat) dialog.getChildFragmentManager().findFragmentById(R.id.backup_content);
        list.findPreference(key).performClick();
        // Dismissed and then idled so the tap's posted work and the dismissal finish before the
        // test reads the results.
        dialog.dismissAllowingStateLoss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backupToTheFolderThenRestoreOnAFreshInstallBringsBackEveryKindOfData() throws Exception {
        // Seeds every user table: added item 41 in added category 9 is also favourited, bookmarked
        // and given a note.
        sql("INSERT INTO favorites (item_id, date) VALUES (3, 90)",
                "INSERT INTO history (item_id, date) VALUES (1, 100), (1, 200), (2, 150)",
                "INSERT INTO bookmarks (id, title, color, date) VALUES (7, 'Verbs', 5, 300)",
                "INSERT INTO bookmark_items (bookmark_id, item_id, date) VALUES (7, 2, 310), (7, 41, 320)",
                "INSERT INTO notes (id, item_id, note, date) VALUES (4, 41, 'my word', 400)",
                "INSERT INTO edits (item_id, body, date) VALUES (5, CAST('[m1]edited[/m]' AS BLOB), 500)",
                "INSERT INTO categories (id, parent_id, title, search_title) VALUES (9, 0, 'Mine', 'mine')",
                "INSERT INTO items (id, title, search_title, lang, category_id, body, is_added, date) VALUES (41, 'zebra', 'zebra', 0, 9, CAST('[m1]striped[/m]' AS BLOB), 1, 600)",
                "INSERT INTO favorites (item_id, date) VALUES (41, 610)");
        // Points the offline backup at the temporary folder.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("backup_path", folder.getRoot().getPath()).commit();

        click("backup_offline");
        File file = new File(folder.getRoot(), Configuration.BACKUP_FILE + Configuration.BACKUP_FILE_EXT);
        assertTrue(file.exists());
        // The toast counts one backed-up dictionary unit.
        assertEquals("Backed up: 1 dictionaries", ShadowToast.getTextOfLatestToast());

        reinstall();
        db.getItemsCount();
        // The rebuilt database gets a different item with id 41, so the restore must move the
        // added item to a new id; the checks below find it at 42 in favourites, bookmarks and
        // notes.
        sql("INSERT INTO items (id, title, search_title, body, is_added) VALUES (41, 'new entry', 'new entry', x'00', 0)");
        click("restore_offline");

        // In date order item 3 (90) comes before the added item (610).
        assertEquals(Arrays.asList(3, 42), db.getFavoriteItemsId(0, Configuration.SORT_BY_DATE_ASC));
        // History keeps every row, both visits to item 1 included, in insertion order.
        assertEquals("1:100,1:200,2:150", query("SELECT group_concat(item_id || ':' || date) FROM (SELECT * FROM history ORDER BY id)"));
        // The bookmark keeps its id, title, colour and date.
        assertEquals("7 Verbs 5 300", query("SELECT id || ' ' || title || ' ' || color || ' ' || date FROM bookmarks"));
        assertEquals(Arrays.asList(2, 42), db.getBookmarkItemsId(Collections.singleton(7), 0, Configuration.SORT_BY_DATE_ASC, Configuration.PRIMARY_LANGUAGE_BOTH));
        List<NoteItem> notes = db.getNotes(0, 0, 0);
        assertEquals("4 42 my word", notes.get(0).id + " " + notes.get(0).itemId + " " + notes.get(0).note);
        // Item 5's edited body comes back, and the item is flagged as edited.
        DictItem edited = db.getItem(5, false, false);
        assertTrue(edited.isEdited);
        assertEquals("[m1]edited[/m]", new String(edited.body, "UTF-8"));
        // The added item keeps its title, its category's title and its body under its new id.
        DictItem added = db.getAddedItems(0, 10).get(0);
        assertEquals("zebra Mine [m1]striped[/m]", added.title + " " + added.categoryItem.title + " " + new String(added.body, "UTF-8"));
        // A finished restore flags the app as restored, finishes this screen and starts a new main
        // screen.
        assertTrue(Configuration.isAppRestored(activity));
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onlineBackupNeedsASignedInUserAndRestoresFromTheStore() {
        // The online store root comes from a system property; a backup lands in a per-user folder
        // beneath it, here local-user.
        System.setProperty("backup.store", folder.getRoot().getPath());
        db.updateFavorite(3, true);
        List<Boolean> outcome = new java.util.ArrayList<>();
        // Called directly with no user signed in, the online backup reports exactly one failed
        // outcome through its callback.
        PageBackup.PageBackupPreference.startOnlineBackupProcessRecursive(app, PageBackup.PageBackupPreference.units(app), 0,
                (results, success) -> outcome.add(success));
        assertEquals(Collections.singletonList(false), outcome);

        FirebaseAuth.getInstance().signInLocalUser();
        click("backup_online");
        assertTrue(new File(folder.getRoot(), "local-user/" + Configuration.BACKUP_FILE + Configuration.BACKUP_FILE_EXT).exists());

        reinstall();
        // Confirms that the reinstall dropped the favourite before it is restored.
        assertEquals(0, db.getFavoritesCount());
        click("restore_online");
        // Only item 3 comes back from the store copy.
        assertEquals(Collections.singletonList(3), db.getFavoriteItemsId(0, 0));
        assertTrue(Configuration.isAppRestored(activity));
    }

    @Test
    public void restoreWithoutABackupChangesNothing() {
        // With an empty folder the restore shows a toast, keeps the single favourite and does not
        // restart the screen.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("backup_path", folder.getRoot().getPath()).commit();
        db.updateFavorite(3, true);
        click("restore_offline");
        assertEquals("No backup found", ShadowToast.getTextOfLatestToast());
        assertEquals(1, db.getFavoritesCount());
        assertFalse(activity.isFinishing());
    }
}
