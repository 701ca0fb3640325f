/*
 * Follows an added word through its whole life, using PageHost's static helpers to start the app,
 * open tabs, pick menu items and read row titles. Words are added with the search page's form and
 * checked both in the database, through a DatabaseHelper, and in the added-words list. A word is
 * then edited in the description panel and deleted from its row, and a second-language word is
 * added in its place. The panel's edit item is switched on in Configuration for the test, and
 * tearDown restores its state and rebuilds the toolbar so the setting does not carry over to other
 * tests.
 */
package com.bravolor.mainmodel.screen.addedwords;

import static com.bravolor.mainmodel.pages.PageHost.describedBody;
import static com.bravolor.mainmodel.pages.PageHost.idle;
import static com.bravolor.mainmodel.pages.PageHost.menu;
import static com.bravolor.mainmodel.pages.PageHost.open;
import static com.bravolor.mainmodel.pages.PageHost.row;
import static com.bravolor.mainmodel.pages.PageHost.tap;
import static com.bravolor.mainmodel.pages.PageHost.titles;
import static com.bravolor.mainmodel.pages.PageHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bravolor.mainmodel.MainActivity;
import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.DescriptionToolbarHelper;
import com.bravolor.mainmodel.helper.DictItem;
import com.bravolor.mainmodel.pages.PageHost;
import com.bravolor.mainmodel.screen.search.PageSearch;
import com.bravolor.model.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** The added-words tab: words added on the search page (a title needed, in either language) are listed, edited in the panel and deleted. */
@RunWith(RobolectricTestRunner.class)
public class PageAddedWordsTest {
    private MainActivity main;

    @After
    public void tearDown() {
        // Undoes the test's setToolbarItemState; the update that follows rebuilds the toolbar from
        // the restored state.
        Configuration.restoreToolbarItemState(main, DescriptionToolbarHelper.ID_EDIT);
        DescriptionToolbarHelper.update(main);
    }

    /**
     * Idles so the dialog fragment's transaction has run, then finds it by tag.
     */
    private AlertDialog form(String tag) {
        idle();
        return (AlertDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).requireDialog();
    }

    /** Fills the form with this title (when adding) and body, and saves it. */
    private void save(AlertDialog form, String title, String body) {
        // A null title leaves the title field as it is, which the edit form needs.
        if (title != null) ((EditText) form.findViewById(R.id.title_edit_text)).setText(title);
        ((EditText) form.findViewById(R.id.description_edit_text)).setText(body);
        // When validation fails, the dialog stays open after the click, so callers can check
        // isShowing.
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The search page's "Add a word" form; a saved word opens in the panel. */
    private AlertDialog add() throws InterruptedException {
        // The add item is on the search page's menu, so that tab is opened first.
        open(main, Configuration.SEARCH_PAGE_ID, PageSearch.class);
        menu(main, R.id.menu_search_add_word);
        return form("show_add_manager");
    }

    @Test
    public void wordsAddedOnTheSearchPageAreListedEditedAndDeleted() throws InterruptedException {
        main = PageHost.start();
        // The panel's edit item, as the user turns it on in the toolbar settings.
        Configuration.setToolbarItemState(main, DescriptionToolbarHelper.ID_EDIT, true);
        DescriptionToolbarHelper.update(main);
        DatabaseHelper db = DatabaseHelper.newInstance(main, null);

        AlertDialog form = add();
        // A word needs a title: the form stays open and says so.
        save(form, " ", "[trn]a big cat[/trn]");
        assertTrue(form.isShowing());
        assertEquals(main.getString(R.string.edit_manager_title_required), String.valueOf(((EditText) form.findViewById(R.id.title_edit_text)).getError()));
        save(form, "lion", "[trn]a big cat[/trn]");
        // The newest added item comes first from getAddedItems(0, 50). Its id is kept to compare
        // with the next word's.
        int lion = db.getAddedItems(0, 50).get(0).id;
        // Back closes the panel that the saved word opened in.
        main.getOnBackPressedDispatcher().onBackPressed();
        PageAddedWords page = open(main, Configuration.ADDED_WORDS_PAGE_ID, PageAddedWords.class);
        // The rows arrive after the tab opens, so the test polls until a title shows.
        waitUntil(() -> !titles(page).isEmpty());
        assertEquals(Collections.singletonList("lion"), titles(page));

        // Renew empties the list at once; the rows come back on the main thread only.
        RecyclerView list = page.requireView().findViewById(R.id.recycler_view);
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_favorite_renew, 0);
        // Pending adapter updates straight after the item show that the list was changed within
        // the same call.
        assertTrue(list.hasPendingAdapterUpdates());
        // 300 ms of real time pass without idling the looper, and the count stays 0, so the rows
        // wait for the main thread.
        Thread.sleep(300);
        assertEquals(0, list.getAdapter().getItemCount());
        waitUntil(() -> !titles(page).isEmpty());
        assertEquals(Collections.singletonList("lion"), titles(page));

        // Opens the word in the panel, where the edit item is then tapped.
        row(page, 0).performClick();
        tap(main, DescriptionToolbarHelper.ID_EDIT);
        // Null title: only the body is changed.
        save(form("edit_manager"), null, "[trn]king of beasts[/trn]");
        // describedBody gives the panel's text without the [trn] markup.
        assertEquals("king of beasts", describedBody(main));
        main.getOnBackPressedDispatcher().onBackPressed();

        row(page, 0).findViewById(R.id.delete).performClick();
        // Checked without waiting: the row goes at once.
        assertTrue(titles(page).isEmpty());

        // The next word, in the second language, takes the deleted one's id and shows only its own meaning.
        form = add();
        // Switches the form to the second language before saving.
        form.findViewById(R.id.second_language).performClick();
        save(form, "тигр", "[trn]a striped cat[/trn]");
        DictItem tiger = db.getAddedItems(0, 50).get(0);
        assertEquals(lion, tiger.id);
        assertEquals(1, tiger.lang);
        assertEquals("a striped cat", describedBody(main));
        main.getOnBackPressedDispatcher().onBackPressed();
        PageAddedWords shown = open(main, Configuration.ADDED_WORDS_PAGE_ID, PageAddedWords.class);
        waitUntil(() -> !titles(shown).isEmpty());
        assertEquals(Collections.singletonList("тигр"), titles(shown));
        // The new word under the reused id does not inherit the deleted word's edited state.
        assertFalse(db.getAddedItems(0, 50).get(0).isEdited);
    }
}
