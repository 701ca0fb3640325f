package com.bravolor.mainmodel.screen.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;

import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.dictionarymanager.DictionaryConfiguration;
import com.bravolor.mainmodel.helper.dictionarymanager.shareable.AppUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Training sets load their words from their own source of the sample dictionary. */
@RunWith(RobolectricTestRunner.class)
public class SetTest {
    private DatabaseHelper db;
    private SQLiteDatabase raw;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        DictionaryConfiguration.init(app, new AppUnit(""));
        DatabaseHelper.init(app);
        db = DatabaseHelper.newInstance(app, null);
        db.getItemsCount();
        raw = SQLiteDatabase.openDatabase(app.getDatabasePath("dictionary.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    @Test
    public void eachSetReadsItsSource() {
        db.updateFavorite(3, true);
        db.updateFavorite(1, true);
        Set.FavoriteSet favorites = new Set.FavoriteSet();
        favorites.order = Configuration.SORT_BY_NAME_ASC;
        assertEquals(Arrays.asList(1, 3), favorites.getItemsId(db));   // cat, horse

        raw.execSQL("INSERT INTO bookmark_items (bookmark_id, item_id, date) VALUES (1, 4, 1), (2, 5, 2)");
        Set.BookmarkSet bookmarks = new Set.BookmarkSet();
        assertEquals(new HashSet<>(Arrays.asList(4, 5)), new HashSet<>(bookmarks.getItemsId(db)));
        bookmarks.bookmarks.add(2);
        assertEquals(Arrays.asList(5), bookmarks.getItemsId(db));

        long now = System.currentTimeMillis() / 1000;
        raw.execSQL("INSERT INTO history (item_id, date) VALUES (6, ?), (7, ?)", new Object[]{now, now - 7200});
        Set.HistorySet history = new Set.HistorySet();
        assertEquals(2, history.getItemsId(db).size());
        history.timeInterval = 3600;
        assertEquals(Arrays.asList(6), history.getItemsId(db));

        Set.RandomSet random = new Set.RandomSet();
        random.count = 3;
        random.language = Configuration.PRIMARY_LANGUAGE_SECOND;
        List<Integer> ids = random.getItemsId(db);
        assertEquals(3, ids.size());
        for (int id : ids) assertEquals(1, db.getItem(id, false, false).lang);
        random.count = 0;
        random.language = Configuration.PRIMARY_LANGUAGE_BOTH;
        random.categories.add(1);
        ids = random.getItemsId(db);
        assertTrue(ids.size() >= 5);
        for (int id : ids) assertEquals(1, db.getItem(id, false, false).categoryItem.id);
    }

    @Test
    public void aSetComesBackFromAParcelAsItsOwnKind() {
        Set.HistorySet history = new Set.HistorySet();
        history.title = "History";
        history.count = 20;
        history.timeInterval = 86400;
        history.getVariableBundle().putBoolean("auto_next_question", true);
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(history, 0);
        parcel.setDataPosition(0);

        Set copy = parcel.readParcelable(Set.class.getClassLoader());
        assertTrue(copy instanceof Set.HistorySet);
        assertEquals(-3, copy.getSource());
        assertEquals(86400, ((Set.HistorySet) copy).timeInterval);
        assertEquals(20, copy.count);
        assertEquals("History", copy.getTitle());
        assertTrue(copy.getVariableBundle().getBoolean("auto_next_question"));
    }
}
