/*
 * Follows one bookmark folder from creation to deletion in a single test. The app starts with
 * three history rows for items 1, 2 and 3, seeded through PageHost.start's SQL. A folder is made
 * from the bookmark tab's menu, then filled with two history rows through the history page's
 * action mode, and finally opened, sorted, edited and removed with a long press. Each step is
 * checked both on screen, through PageHost's titles and row, and in the database through a
 * DatabaseHelper. Dialogs are found by fragment tag through dialog().
 */
package com.bravolor.mainmodel.screen.bookmark;

import static com.bravolor.mainmodel.pages.PageHost.action;
import static com.bravolor.mainmodel.pages.PageHost.confirm;
import static com.bravolor.mainmodel.pages.PageHost.idle;
import static com.bravolor.mainmodel.pages.PageHost.inActionMode;
import static com.bravolor.mainmodel.pages.PageHost.menu;
import static com.bravolor.mainmodel.pages.PageHost.open;
import static com.bravolor.mainmodel.pages.PageHost.row;
import static com.bravolor.mainmodel.pages.PageHost.select;
import static com.bravolor.mainmodel.pages.PageHost.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.bravolor.mainmodel.MainActivity;
import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.pages.PageHistory;
import com.bravolor.mainmodel.pages.PageHost;
import com.bravolor.model.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/** Bookmark folders: made, filled from another page, opened, sorted, renamed, recoloured and deleted. */
@RunWith(RobolectricTestRunner.class)
public class PageBookmarkTest {

    private static AlertDialog dialog(MainActivity main, String tag) {
        // Lets the dialog fragment's transaction run before it is looked up.
        idle();
        return (AlertDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).requireDialog();
    }

    @Test
    public void aFolderIsMadeFilledOpenedEditedAndDeleted() throws InterruptedException {
        MainActivity main = PageHost.start("INSERT INTO history (item_id, date) VALUES (1, 100), (2, 200), (3, 300)");
        DatabaseHelper db = DatabaseHelper.newInstance(main, null);
        PageBookmark page = open(main, Configuration.BOOKMARK_PAGE_ID, PageBookmark.class);
        // With no folder yet, result_layout shows on the page.
        assertEquals(View.VISIBLE, page.requireView().findViewById(R.id.result_layout).getVisibility());

        menu(main, R.id.menu_bookmark_new_folder);
        AlertDialog form = dialog(main, "bookmark_manager");
        ((EditText) form.findViewById(R.id.bookmark_title)).setText("Animals");
        ((ViewGroup) form.findViewById(R.id.scroll_view)).getChildAt(2).performClick();
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Collections.singletonList("Animals"), titles(page));
        // With one folder, get(0) is that folder.
        Bookmark folder = db.getBookmarks().get(0);
        assertEquals(main.getResources().getIntArray(R.array.bookmark_colors)[2], folder.color);

        PageHistory history = open(main, Configuration.HISTORY_PAGE_ID, PageHistory.class);
        // Rows 0 and 2 are the newest and oldest history entries, so items 1 and 3 are chosen
        // whichever end the list starts from.
        select(history, 0, 2);
        action(main, R.id.action_mode_bookmark);
        AlertDialog chooser = dialog(main, "bookmark_dialog");
        ListView folders = chooser.getListView();
        // Clicks the first folder in the chooser using a row view built from its adapter, then
        // confirms.
        folders.performItemClick(folders.getAdapter().getView(0, null, folders), 0, 0);
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming also ends the history page's action mode.
        assertFalse(inActionMode(main));
        assertEquals(Arrays.asList(1, 3), db.getBookmarkItemsId(null, 0, Configuration.SORT_BY_NAME_ASC, 2));

        page = open(main, Configuration.BOOKMARK_PAGE_ID, PageBookmark.class);
        titles(page);
        // The folder row counts its two words.
        assertEquals("2 words", ((TextView) row(page, 0).findViewById(R.id.count)).getText().toString());
        row(page, 0).performClick();
        assertEquals(Arrays.asList("horse", "cat"), titles(page));
        Spinner spinner = main.getSupportActionBar().getCustomView().findViewById(R.id.bookmark_toolbar_spinner);
        // The toolbar's spinner names the open folder.
        assertEquals("Animals", spinner.getSelectedItem());
        menu(main, R.id.menu_bookmark_sort_by_name_asc);
        assertEquals(Arrays.asList("cat", "horse"), titles(page));
        // The sort order is stored per folder id in Configuration.
        assertEquals(Configuration.SORT_BY_NAME_ASC, Configuration.getBookmarkOrderType(folder.id, main));

        // Renamed and recoloured from the folder's menu; back leaves the folder for the folder list.
        menu(main, R.id.menu_bookmark_edit_folder);
        form = dialog(main, "bookmark_manager");
        EditText name = form.findViewById(R.id.bookmark_title);
        // The edit form opens filled with the current name.
        assertEquals("Animals", name.getText().toString());
        name.setText("Pets");
        ((ViewGroup) form.findViewById(R.id.scroll_view)).getChildAt(4).performClick();
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The spinner takes the new name as soon as the form is saved.
        assertEquals("Pets", ((Spinner) main.getSupportActionBar().getCustomView().findViewById(R.id.bookmark_toolbar_spinner)).getSelectedItem());
        main.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(Collections.singletonList("Pets"), titles(page));
        int pets = main.getResources().getIntArray(R.array.bookmark_colors)[4];
        // The row's colour icon is tinted with SRC_ATOP in the fifth colour, and the same colour
        // is stored in the database.
        assertEquals(new PorterDuffColorFilter(pets, PorterDuff.Mode.SRC_ATOP), ((ImageView) row(page, 0).findViewById(R.id.color)).getColorFilter());
        assertEquals(pets, db.getBookmarks().get(0).color);

        // A long press asks before deleting; confirm accepts.
        row(page, 0).performLongClick();
        confirm();
        assertTrue(titles(page).isEmpty());
        assertTrue(db.getBookmarks().isEmpty());
        // Removing the folder also removes the items filed under it.
        assertTrue(db.getBookmarkItemsId(null, 0, 0, 2).isEmpty());
    }
}
