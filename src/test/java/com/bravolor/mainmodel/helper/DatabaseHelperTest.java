/*
 * Exercises DatabaseHelper against the dictionary shipped in assets. The first query copies it
 * into dictionary.db. The tests then check item lookup, decompression of bodies, the daily word,
 * id generation from favourites or a category, and the search for similar words. setUp resets
 * WordGenerator's shared state before each test, and the first test relies on the database file
 * not existing yet.
 */
package com.bravolor.mainmodel.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bravolor.mainmodel.dialogs.WordGeneratorManager;
import com.bravolor.mainmodel.helper.dictionarymanager.DictionaryConfiguration;
import com.bravolor.mainmodel.helper.dictionarymanager.shareable.AppUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The dictionary database built from assets/dictionary and the queries the pages make. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    private Application app;
    private DatabaseHelper db;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        DictionaryConfiguration.init(app, new AppUnit(""));
        db = DatabaseHelper.newInstance(app, null);
        WordGenerator.reset();
    }

    /**
     * Maps items to their ids in list order, so assertions can compare the order as well.
     */
    private List<Integer> ids(List<? extends DictItem> items) {
        List<Integer> ids = new ArrayList<>();
        for (DictItem item : items) ids.add(item.id);
        return ids;
    }

    @Test
    public void firstOpenBuildsTheDatabaseFromAssets() throws Exception {
        // Getting the helper in setUp does not create the file; the count query below is what
        // builds it.
        assertFalse(app.getDatabasePath("dictionary.db").exists());

        // The shipped dictionary holds 40 entries.
        assertEquals(40, db.getItemsCount());
        assertTrue(app.getDatabasePath("dictionary.db").exists());
        assertTrue(Configuration.isDatabaseCopied(app));

        DictItem cat = db.getItem(1, false, false);
        assertEquals("cat", cat.title);
        assertEquals(0, cat.lang);
        assertEquals("Animals", cat.categoryItem.title);
        // Bodies are stored compressed: Helper.decompress gives the raw markup, while getBody
        // gives the rendered text.
        assertTrue(Helper.decompress(cat.body).startsWith("[m1][p]noun[/p] [trn]кошка[/trn][/m]"));
        assertTrue(cat.getBody(app).contains("кошка"));
        assertEquals(1, db.getItem(21, false, false).lang);
        // An unknown id gives null rather than throwing.
        assertNull(db.getItem(999, false, false));
    }

    @Test
    public void wordOfTheDayStaysForTheDayAndChangesWithIt() {
        // 9000 is only a day number; calling twice with the same number must give the same word.
        DictItem today = db.getWordOfDay(9000, app);
        assertEquals(today.id, db.getWordOfDay(9000, app).id);
        Set<Integer> week = new HashSet<>();
        for (int day = 9000; day < 9007; day++) week.add(db.getWordOfDay(day, app).id);
        // Over seven consecutive days at least two different words appear, so the choice depends
        // on the day.
        assertTrue(week.size() > 1);
    }

    @Test
    public void generatedWordsComeFromTheSourceWithoutRepeats() {
        ArrayList<WordGenerator.SourceItem> sources = new ArrayList<>();
        sources.add(new WordGenerator.SourceItem(WordGenerator.SOURCE_TYPE.FAVORITE));
        // With no favourites the source is empty and generateId returns -1.
        assertEquals(-1, db.generateId(sources, WordGeneratorManager.ACTION_TYPE.TYPE_RANDOM, -1));

        for (int id : new int[]{2, 4, 6}) db.updateFavorite(id, true);
        Set<Integer> given = new HashSet<>();
        // Three draws from three favourites return each of them exactly once, so no draw repeats
        // an earlier one.
        for (int k = 0; k < 3; k++) given.add(db.generateId(sources, WordGeneratorManager.ACTION_TYPE.TYPE_RANDOM, -1));
        assertEquals(new HashSet<>(Arrays.asList(2, 4, 6)), given);

        WordGenerator.CustomSourceItem fruit = new WordGenerator.CustomSourceItem(WordGenerator.SOURCE_TYPE.CATEGORY);
        fruit.set.add(3);
        sources.set(0, fruit);
        // Category 3, with 9 passed as the last argument; the result must be one of the listed
        // ids.
        int id = db.generateId(sources, WordGeneratorManager.ACTION_TYPE.TYPE_RANDOM, 9);
        assertTrue(Arrays.asList(10, 11, 29, 30, 31).contains(id));
    }

    @Test
    public void similarItemsShareLanguageAndLookAlike() {
        List<DictItem> similar = db.findSimilarItems(1);
        // The order is part of the result: four words for entry 1, all in its language 0.
        assertEquals(Arrays.asList(13, 20, 7, 11), ids(similar));
        for (DictItem item : similar) assertEquals(0, item.lang);
    }
}
