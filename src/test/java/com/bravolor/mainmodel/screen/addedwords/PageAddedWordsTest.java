package com.bravolor.mainmodel.screen.addedwords;

import static com.bravolor.mainmodel.pages.PageHost.idle;
import static com.bravolor.mainmodel.pages.PageHost.menu;
import static com.bravolor.mainmodel.pages.PageHost.open;
import static com.bravolor.mainmodel.pages.PageHost.row;
import static com.bravolor.mainmodel.pages.PageHost.titles;
import static com.bravolor.mainmodel.pages.PageHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bravolor.mainmodel.MainActivity;
import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.DescriptionToolbarHelper;
import com.bravolor.mainmodel.helper.DescriptionToolbarItem;
import com.bravolor.mainmodel.pages.PageHost;
import com.bravolor.mainmodel.screen.search.PageSearch;
import com.bravolor.model.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** The added-words tab: words added on the search page are listed, edited in the panel and deleted. */
@RunWith(RobolectricTestRunner.class)
public class PageAddedWordsTest {
    private MainActivity main;

    @After
    public void tearDown() {
        Configuration.restoreToolbarItemState(main, DescriptionToolbarHelper.ID_EDIT);
        DescriptionToolbarHelper.update(main);
    }

    /** Saves the form of the dialog with this tag, with this title (when adding) and body. */
    private void save(String tag, String title, String body) {
        idle();
        AlertDialog form = (AlertDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).requireDialog();
        if (title != null) ((EditText) form.findViewById(R.id.title_edit_text)).setText(title);
        ((EditText) form.findViewById(R.id.description_edit_text)).setText(body);
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The search page's "Add a word", which opens the new word in the panel. */
    private void add(String title, String body) throws InterruptedException {
        open(main, Configuration.SEARCH_PAGE_ID, PageSearch.class);
        menu(main, R.id.menu_search_add_word);
        save("show_add_manager", title, body);
    }

    private String body() {
        idle();
        Fragment description = main.getSupportFragmentManager().findFragmentByTag("desc_fragment_key");
        return ((TextView) description.requireView().findViewById(R.id.description)).getText().toString();
    }

    @Test
    public void wordsAddedOnTheSearchPageAreListedEditedAndDeleted() throws InterruptedException {
        main = PageHost.start();
        // The panel's edit item, as the user turns it on in the toolbar settings.
        Configuration.setToolbarItemState(main, DescriptionToolbarHelper.ID_EDIT, true);
        DescriptionToolbarHelper.update(main);
        DatabaseHelper db = DatabaseHelper.newInstance(main, null);

        add("lion", "[trn]a big cat[/trn]");
        int lion = db.getAddedItems(0, 50).get(0).id;
        main.getOnBackPressedDispatcher().onBackPressed();
        PageAddedWords page = open(main, Configuration.ADDED_WORDS_PAGE_ID, PageAddedWords.class);
        waitUntil(() -> !titles(page).isEmpty());
        assertEquals(Collections.singletonList("lion"), titles(page));

        row(page, 0).performClick();
        idle();
        RecyclerView toolbar = main.getSupportFragmentManager().findFragmentByTag("desc_fragment_key").requireView().findViewById(R.id.toolbar_recycler_view);
        int edit = DescriptionToolbarHelper.init(main).indexOf(new DescriptionToolbarItem(DescriptionToolbarHelper.ID_EDIT));
        toolbar.scrollToPosition(edit);
        idle();
        toolbar.findViewHolderForAdapterPosition(edit).itemView.findViewById(R.id.image_view).performClick();
        save("edit_manager", null, "[trn]king of beasts[/trn]");
        assertEquals("king of beasts", body());
        main.getOnBackPressedDispatcher().onBackPressed();

        row(page, 0).findViewById(R.id.delete).performClick();
        assertTrue(titles(page).isEmpty());

        // The next word takes the deleted one's id, and shows only its own meaning.
        add("tiger", "[trn]a striped cat[/trn]");
        assertEquals(lion, db.getAddedItems(0, 50).get(0).id);
        assertEquals("a striped cat", body());
        main.getOnBackPressedDispatcher().onBackPressed();
        PageAddedWords shown = open(main, Configuration.ADDED_WORDS_PAGE_ID, PageAddedWords.class);
        waitUntil(() -> !titles(shown).isEmpty());
        assertEquals(Collections.singletonList("tiger"), titles(shown));
        assertFalse(db.getAddedItems(0, 50).get(0).isEdited);
    }
}
