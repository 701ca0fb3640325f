/*
 * Checks the notes page with three notes seeded through PageHost.start's SQL: on items 2, 1 and 3,
 * dated 100, 300 and 200. sortsAs picks a sort item from the menu and waits until the row titles
 * match the expected order. A note then arrives through the activity's sendProcess as a
 * description-page AddNote action. A row delete and the clear item are checked on screen and in
 * the database.
 */
package com.bravolor.mainmodel.screen.note;

import static com.bravolor.mainmodel.pages.PageHost.confirm;
import static com.bravolor.mainmodel.pages.PageHost.menu;
import static com.bravolor.mainmodel.pages.PageHost.open;
import static com.bravolor.mainmodel.pages.PageHost.row;
import static com.bravolor.mainmodel.pages.PageHost.titles;
import static com.bravolor.mainmodel.pages.PageHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.bravolor.mainmodel.MainActivity;
import com.bravolor.mainmodel.helper.Action;
import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.pages.PageHost;
import com.bravolor.model.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The notes page: notes listed, sorted, followed from other pages, deleted and cleared. */
@RunWith(RobolectricTestRunner.class)
public class PageNoteTest {

    private static void sortsAs(MainActivity main, PageNote page, int menuItem, String... titles) throws InterruptedException {
        menu(main, menuItem);
        List<String> expected = Arrays.asList(titles);
        // Polls because rows return only once the main thread runs them; the assertion after it
        // reports the order that was actually reached.
        waitUntil(() -> titles(page).equals(expected));
        assertEquals(expected, titles(page));
    }

    @Test
    public void notesAreListedSortedDeletedAndCleared() throws InterruptedException {
        MainActivity main = PageHost.start("INSERT INTO notes (id, item_id, note, date) VALUES (1, 2, 'b', 100), (2, 1, 'a', 300), (3, 3, 'c', 200)");
        DatabaseHelper db = DatabaseHelper.newInstance(main, null);
        PageNote page = open(main, Configuration.NOTE_PAGE_ID, PageNote.class);
        waitUntil(() -> titles(page).size() == 3);
        // First order, newest date first: cat at 300, horse at 200, dog at 100.
        assertEquals(Arrays.asList("cat", "horse", "dog"), titles(page));

        // A new order empties the list at once; the rows come back on the main thread only.
        RecyclerView list = page.requireView().findViewById(R.id.recycler_view);
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_note_sort_by_date_asc, 0);
        assertTrue(list.hasPendingAdapterUpdates());
        Thread.sleep(300);
        assertEquals(0, list.getAdapter().getItemCount());
        // Oldest date first: dog at 100, horse at 200, cat at 300.
        sortsAs(main, page, R.id.menu_note_sort_by_date_asc, "dog", "horse", "cat");
        sortsAs(main, page, R.id.menu_note_sort_by_name_asc, "cat", "dog", "horse");
        sortsAs(main, page, R.id.menu_note_sort_by_name_desc, "horse", "dog", "cat");

        // A note written in the description panel joins the list.
        main.sendProcess(new Action.AddNote(Configuration.DESCRIPTION_PAGE_ID, new NoteItem(9, "new", 5, db.getItem(5, false, false))));
        assertEquals(Arrays.asList("fish", "horse", "dog", "cat"), titles(page));

        // Row 1 is horse. It goes at once, and getNotes(0, 0, 0) then counts 2.
        row(page, 1).findViewById(R.id.delete).performClick();
        assertEquals(Arrays.asList("fish", "dog", "cat"), titles(page));
        assertEquals(2, db.getNotes(0, 0, 0).size());

        // The clear item asks first; confirm accepts, and both the list and the stored notes end
        // up empty.
        menu(main, R.id.menu_note_clear_items);
        confirm();
        assertTrue(titles(page).isEmpty());
        assertTrue(db.getNotes(0, 0, 0).isEmpty());
    }
}
