/*
 * Calls DatabaseHelper.searchItems directly for each rule and compares the titles it returns
 * against a fixed list. The titles helper keeps each case to one line by fixing the last two
 * arguments at 0 and 100. Each assertion also fixes the order of the results, so a change in
 * ordering fails it just as a change in matching would. The ё/е case adds an entry through addItem
 * before querying, so it also checks that a newly added word can be found.
 */
package com.bravolor.mainmodel.screen.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.DictItem;
import com.bravolor.mainmodel.helper.dictionarymanager.DictionaryConfiguration;
import com.bravolor.mainmodel.helper.dictionarymanager.shareable.AppUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The search page's rules: filters, languages, normalisation, replacements, and a blank query that finds nothing. */
@RunWith(RobolectricTestRunner.class)
public class SearchQueriesTest {
    private static final int BOTH = Configuration.PRIMARY_LANGUAGE_BOTH;
    private DatabaseHelper db;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        DictionaryConfiguration.init(app, new AppUnit(""));
        // A fresh helper for each test, built after the dictionary is configured.
        db = DatabaseHelper.newInstance(app, null);
    }

    private List<String> titles(String keyword, int language, boolean endsWith, boolean normalize, boolean fullText) {
        List<String> titles = new ArrayList<>();
        // Keeps only the titles, in the order searchItems returns them; 0 and 100 are always
        // passed as the last two arguments.
        for (DictItem item : db.searchItems(keyword, language, endsWith, normalize, fullText, 0, 100)) titles.add(item.title);
        return titles;
    }

    @Test
    public void startsWithEndsWithAndFullTextFiltersAndBlankQuery() {
        // The upper-case "CH" matches lower-case words, and the expected order is alphabetical.
        assertEquals(Arrays.asList("chair", "cheese", "cherry"), titles("CH", BOTH, false, false, false));
        assertEquals(Arrays.asList("cat"), titles("at", BOTH, true, false, false));
        // "ea" occurs only inside words, so a prefix search finds nothing. Full text finds pear
        // and then bread, an order that is not alphabetical.
        assertTrue(titles("ea", BOTH, false, false, false).isEmpty());
        assertEquals(Arrays.asList("pear", "bread"), titles("ea", BOTH, false, false, true));
        assertEquals(Arrays.asList("dog"), titles("dog", BOTH, false, false, true));
        // A lone "%" must match nothing even in full text, so it is not taken as a wildcard. A
        // query of only spaces finds nothing either.
        assertTrue(titles("%", BOTH, false, false, true).isEmpty());
        assertTrue(titles("  ", BOTH, false, false, true).isEmpty());
    }

    @Test
    public void eachLanguageOrBoth() {
        // The Cyrillic prefix matches only when the second language is searched. The first
        // language returns nothing for it but finds horse and house for "h".
        assertEquals(Arrays.asList("стол", "стул"), titles("ст", Configuration.PRIMARY_LANGUAGE_SECOND, false, false, false));
        assertTrue(titles("ст", Configuration.PRIMARY_LANGUAGE_FIRST, false, false, false).isEmpty());
        assertEquals(Arrays.asList("horse", "house"), titles("h", Configuration.PRIMARY_LANGUAGE_FIRST, false, false, false));
        // An ends-with search over both languages returns these three words in exactly this order,
        // which is not alphabetical.
        assertEquals(Arrays.asList("река", "кошка", "собака"), titles("ка", BOTH, true, false, false));
    }

    @Test
    public void stressMarksGoWhenNormalisingAndReplacerMapsApplyToBothSides() {
        // The query holds a combining acute accent after "a". Only with normalize set is the
        // accent removed so that "cat" matches; without it the search finds nothing.
        assertEquals(Arrays.asList("cat"), titles("ca\u0301t", BOTH, false, true, false));
        assertTrue(titles("ca\u0301t", BOTH, false, false, false).isEmpty());

        // Adds an entry whose title begins with Ё. Both the "е" and the "ё" queries below must
        // find it, so the two letters are treated as the same on both the query and the stored
        // side.
        db.addItem("Ёлка", "[trn]fir tree[/trn]", 1);
        assertEquals(Arrays.asList("Ёлка"), titles("елк", BOTH, false, false, false));
        assertEquals(Arrays.asList("Ёлка"), titles("ёлк", BOTH, false, false, false));
    }
}
