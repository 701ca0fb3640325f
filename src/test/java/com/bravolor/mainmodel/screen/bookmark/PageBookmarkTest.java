package com.bravolor.mainmodel.screen.bookmark;

import static com.bravolor.mainmodel.pages.PageHost.confirm;
import static com.bravolor.mainmodel.pages.PageHost.menu;
import static com.bravolor.mainmodel.pages.PageHost.select;
import static com.bravolor.mainmodel.pages.PageHost.idle;
import static com.bravolor.mainmodel.pages.PageHost.row;
import static com.bravolor.mainmodel.pages.PageHost.sql;
import static com.bravolor.mainmodel.pages.PageHost.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.bravolor.mainmodel.helper.Action;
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

/** Bookmark folders: made, filled from another page, opened, sorted and deleted. */
@RunWith(RobolectricTestRunner.class)
public class PageBookmarkTest {

    private static AlertDialog dialog(PageHost host, String tag) {
        idle();
        return (AlertDialog) ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag(tag)).requireDialog();
    }

    @Test
    public void aFolderIsMadeFilledOpenedAndDeleted() {
        PageHost host = PageHost.start();
        DatabaseHelper db = DatabaseHelper.newInstance(host, null);
        sql("INSERT INTO history (item_id, date) VALUES (1, 100), (2, 200), (3, 300)");
        PageBookmark page = host.show(new PageBookmark(), "f0");
        PageHistory history = host.show(new PageHistory(), "f1");
        assertEquals(View.VISIBLE, page.requireView().findViewById(R.id.result_layout).getVisibility());

        menu(page, R.id.menu_bookmark_new_folder);
        AlertDialog form = dialog(host, "bookmark_manager");
        ((EditText) form.findViewById(R.id.bookmark_title)).setText("Animals");
        ((ViewGroup) form.findViewById(R.id.scroll_view)).getChildAt(2).performClick();
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Collections.singletonList("Animals"), titles(page));
        Bookmark folder = db.getBookmarks().get(0);
        assertEquals(host.getResources().getIntArray(R.array.bookmark_colors)[2], folder.color);

        select(history, 0, 2);
        host.actionMode.getMenu().performIdentifierAction(R.id.action_mode_bookmark, 0);
        AlertDialog chooser = dialog(host, "bookmark_dialog");
        ListView folders = chooser.getListView();
        folders.performItemClick(folders.getAdapter().getView(0, null, folders), 0, 0);
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(null, host.actionMode);
        assertEquals(Arrays.asList(1, 3), db.getBookmarkItemsId(null, 0, Configuration.SORT_BY_NAME_ASC, 2));
        titles(page);
        assertEquals("2 words", ((TextView) row(page, 0).findViewById(R.id.count)).getText().toString());

        row(page, 0).performClick();
        assertEquals(Arrays.asList("horse", "cat"), titles(page));
        Spinner spinner = host.getSupportActionBar().getCustomView().findViewById(R.id.bookmark_toolbar_spinner);
        assertEquals("Animals", spinner.getSelectedItem());
        menu(page, R.id.menu_bookmark_sort_by_name_asc);
        assertEquals(Arrays.asList("cat", "horse"), titles(page));
        assertEquals(Configuration.SORT_BY_NAME_ASC, Configuration.getBookmarkOrderType(folder.id, host));

        assertFalse(page.onBackPressed());
        assertEquals(Collections.singletonList("Animals"), titles(page));
        assertTrue(page.onBackPressed());

        row(page, 0).performLongClick();
        confirm();
        assertTrue(titles(page).isEmpty());
        assertTrue(db.getBookmarks().isEmpty());
        assertTrue(db.getBookmarkItemsId(null, 0, 0, 2).isEmpty());
        assertTrue(host.sent.get(host.sent.size() - 1) instanceof Action.DeleteBookmark);
    }
}
