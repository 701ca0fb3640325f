/*
 * Exercises the favourites and history pages through the real main screen using PageHost. Each
 * test seeds rows with SQL before start, opens a page from the drawer, and compares the titles of
 * the laid-out rows. Sorting, opening, deleting and clearing favourites are checked against both
 * the list and the database. History is checked for newest-first order with one row per word.
 * Action-mode tests select rows by long press, then add them to favourites or export them to a
 * shared text file. Items 1, 2, 3 and 4 show as cat, dog, horse and bird in the sample dictionary.
 */
package com.bravolor.mainmodel.pages;

import static com.bravolor.mainmodel.pages.PageHost.action;
import static com.bravolor.mainmodel.pages.PageHost.confirm;
import static com.bravolor.mainmodel.pages.PageHost.described;
import static com.bravolor.mainmodel.pages.PageHost.inActionMode;
import static com.bravolor.mainmodel.pages.PageHost.menu;
import static com.bravolor.mainmodel.pages.PageHost.open;
import static com.bravolor.mainmodel.pages.PageHost.row;
import static com.bravolor.mainmodel.pages.PageHost.select;
import static com.bravolor.mainmodel.pages.PageHost.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.bravolor.mainmodel.MainActivity;
import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.screen.favorite.PageFavorite;
import com.bravolor.model.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

/** The favourites and history tabs of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ListPagesTest {

    @Test
    public void favouritesAreListedSortedOpenedAndRemoved() throws InterruptedException {
        // The first order shown is newest first: cat (300), horse (200), dog (100).
        MainActivity main = PageHost.start("INSERT INTO favorites (item_id, date) VALUES (2, 100), (1, 300), (3, 200)");
        // A helper instance used only to read back what the page changed in the database.
        DatabaseHelper db = DatabaseHelper.newInstance(main, null);
        PageFavorite page = open(main, Configuration.FAVORITE_PAGE_ID, PageFavorite.class);
        assertEquals(Arrays.asList("cat", "horse", "dog"), titles(page));

        // Date ascending reverses that list: dog (100), horse (200), cat (300).
        menu(main, R.id.menu_favorite_sort_by_date_asc);
        assertEquals(Arrays.asList("dog", "horse", "cat"), titles(page));
        menu(main, R.id.menu_favorite_sort_by_name_asc);
        assertEquals(Arrays.asList("cat", "dog", "horse"), titles(page));
        menu(main, R.id.menu_favorite_sort_by_name_desc);
        assertEquals(Arrays.asList("horse", "dog", "cat"), titles(page));

        // After the name-descending sort the middle row is dog, so clicking it opens dog in the
        // description panel.
        row(page, 1).performClick();
        assertEquals("dog", described(main));

        // The row's delete button removes dog at once, with no dialog, and item 2's favourite flag
        // drops to 0.
        row(page, 1).findViewById(R.id.delete).performClick();
        assertEquals(Arrays.asList("horse", "cat"), titles(page));
        assertEquals(0, db.getItem(2, false, false).favorite);
    }

    @Test
    public void clearingFavouritesAsksFirst() throws InterruptedException {
        MainActivity main = PageHost.start("INSERT INTO favorites (item_id, date) VALUES (1, 1), (2, 2)");
        DatabaseHelper db = DatabaseHelper.newInstance(main, null);
        PageFavorite page = open(main, Configuration.FAVORITE_PAGE_ID, PageFavorite.class);

        // The first clear is cancelled with the negative button, so both favourites must remain;
        // the second clear is confirmed.
        menu(main, R.id.menu_favorite_clear_items);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(2, db.getFavoritesCount());

        menu(main, R.id.menu_favorite_clear_items);
        confirm();
        assertEquals(0, db.getFavoritesCount());
        assertTrue(titles(page).isEmpty());
    }

    @Test
    public void historyListsOpenedWordsLatestFirstAndClears() throws InterruptedException {
        // Item 1 has two history rows (100 and 300) but is listed once, placed by its later date,
        // giving bird (400), cat (300), dog (200).
        MainActivity main = PageHost.start("INSERT INTO history (item_id, date) VALUES (1, 100), (2, 200), (1, 300), (4, 400)");
        DatabaseHelper db = DatabaseHelper.newInstance(main, null);
        PageHistory page = open(main, Configuration.HISTORY_PAGE_ID, PageHistory.class);
        assertEquals(Arrays.asList("bird", "cat", "dog"), titles(page));

        // A word opened while the page shows joins it at the top.
        main.showDescription(2);
        assertEquals(Arrays.asList("dog", "bird", "cat"), titles(page));

        // Rows 0 and 2 are dog and cat; deleting them removes every history row of those items,
        // both rows of item 1 included, leaving only item 4.
        select(page, 0, 2);
        action(main, R.id.action_mode_delete);
        confirm();
        assertEquals(Collections.singletonList("bird"), titles(page));
        assertEquals(Collections.singletonList(4), db.getHistoryItemsId(0, 0, 0, 2));

        menu(main, R.id.menu_history_clear_items);
        confirm();
        assertTrue(titles(page).isEmpty());
        assertTrue(db.getHistoryItemsId(0, 0, 0, 2).isEmpty());
    }

    @Test
    public void aSelectionBecomesFavourites() throws InterruptedException {
        // History puts horse (300), dog (200), cat (100) on screen, so positions 0 and 2 pick
        // horse and cat.
        MainActivity main = PageHost.start("INSERT INTO history (item_id, date) VALUES (1, 100), (2, 200), (3, 300)");
        DatabaseHelper db = DatabaseHelper.newInstance(main, null);
        PageHistory history = open(main, Configuration.HISTORY_PAGE_ID, PageHistory.class);

        select(history, 0, 2);
        action(main, R.id.action_mode_favorite);
        // Adding the selection to favourites also ends the action mode.
        assertFalse(inActionMode(main));
        assertEquals(2, db.getFavoritesCount());
        // Compared as sets, because this test does not check the favourites page's order.
        assertEquals(new HashSet<>(Arrays.asList("horse", "cat")), new HashSet<>(titles(open(main, Configuration.FAVORITE_PAGE_ID, PageFavorite.class))));
    }

    @Test
    public void aSelectionIsExported() throws Exception {
        // Newest first gives cat, dog, horse, so positions 0 and 2 select cat and horse.
        MainActivity main = PageHost.start("INSERT INTO favorites (item_id, date) VALUES (1, 300), (2, 200), (3, 100)");
        PageFavorite page = open(main, Configuration.FAVORITE_PAGE_ID, PageFavorite.class);

        select(page, 0, 2);
        action(main, R.id.action_mode_export);
        Dialog export = ((androidx.fragment.app.DialogFragment) main.getSupportFragmentManager().findFragmentByTag("export_dialog")).requireDialog();
        ((AlertDialog) export).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the export work posted to the main looper before the started chooser is read.
        PageHost.idle();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The chooser wraps the send intent, whose stream extra points at the file the export
        // wrote under the cache's export folder.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.bravolor.model.export/export/words_1.txt", uri.toString());
        String text = new String(Files.readAllBytes(new File(main.getCacheDir(), "export/words_1.txt").toPath()), StandardCharsets.UTF_8);
        // Each selected word is written as its title line and then its body, with a blank line
        // between words; dog was not selected and must be absent.
        assertTrue(text.startsWith("cat\n"));
        assertTrue(text.contains("кошка"));
        assertTrue(text.contains("\n\nhorse\n"));
        assertFalse(text.contains("dog"));
    }
}
