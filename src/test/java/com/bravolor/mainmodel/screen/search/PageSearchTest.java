/*
 * Drives the real MainActivity under Robolectric to check the search page from start to finish.
 * The first test types into the search field and idles the main looper so the search runs. It then
 * taps the result row and reads the PageDescription the activity adds under the tag
 * desc_fragment_key. After a back press it expects the panel gone and, once the field is emptied,
 * the recent-searches list showing the word just opened. The second test opens the page through
 * PageHost helpers and picks the ends-with filter from the filter button's popup menu.
 */
package com.bravolor.mainmodel.screen.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bravolor.mainmodel.MainActivity;
import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.dictionarymanager.DictionaryConfiguration;
import com.bravolor.mainmodel.helper.dictionarymanager.shareable.AppUnit;
import com.bravolor.mainmodel.pages.PageDescription;
import com.bravolor.mainmodel.pages.PageHost;
import com.bravolor.model.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;

/** From the app's start: type a word, tap the result, read it in the panel, go back; the ends-with filter. */
@RunWith(RobolectricTestRunner.class)
public class PageSearchTest {

    /**
     * Runs every task already queued on the main looper. With Robolectric's paused looper,
     * filtering, fragment transactions and RecyclerView layout stay pending until this runs, so
     * each assertion below follows an idle.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void typedWordOpensInThePanelAndJoinsTheRecentSearches() {
        // The dictionary is configured before the activity is built, so the activity starts
        // against it.
        DictionaryConfiguration.init(RuntimeEnvironment.getApplication(), new AppUnit(""));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the activity's initial fragment transactions finish, so the search page is among
        // the attached fragments.
        idle();
        PageSearch page = null;
        // The search page is found by type among the top-level fragments. If none matches, page
        // stays null and the next line throws a NullPointerException instead of failing an
        // assertion.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PageSearch) page = (PageSearch) fragment;
        }
        EditText query = page.requireView().findViewById(R.id.search_edit_text);
        RecyclerView list = page.requireView().findViewById(R.id.recycler_view);

        // The upper-case "HORS" must match exactly one row, the lower-case "horse", so the prefix
        // search ignores case.
        query.setText("HORS");
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
        // findViewHolderForAdapterPosition gives null for a row that is not laid out yet, which is
        // why idle runs just before it.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();

        PageDescription description = (PageDescription) activity.getSupportFragmentManager().findFragmentByTag("desc_fragment_key");
        assertEquals("horse", ((TextView) description.requireView().findViewById(R.id.title)).getText().toString());
        assertTrue(((TextView) description.requireView().findViewById(R.id.description)).getText().toString().contains("лошадь"));
        // Opening the word records it in history. The newest history entry, read through a fresh
        // DatabaseHelper, must have id 3, the id horse has in this dictionary.
        assertEquals(3, DatabaseHelper.newInstance(activity, null).getHistoryItems(0).get(0).id);

        // The back press goes through the dispatcher, as the system back button does. It should
        // hide the panel and remove the description fragment.
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertTrue(activity.isDescriptionViewHidden());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("desc_fragment_key"));

        // Emptying the query switches the list back to recent searches: list_title turns visible
        // and the only row is the word opened above.
        query.setText("");
        idle();
        assertEquals(View.VISIBLE, page.requireView().findViewById(R.id.list_title).getVisibility());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("horse", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void endsWithChosenAtTheFilterButtonAppliesToTheQuery() throws InterruptedException {
        // Starts the activity and opens the page by its configuration id, returned typed as
        // PageSearch.
        PageSearch page = PageHost.open(PageHost.start(), Configuration.SEARCH_PAGE_ID, PageSearch.class);
        page.requireView().<EditText>findViewById(R.id.search_edit_text).setText("at");
        // With the default starts-with filter, no word begins with "at".
        assertTrue(PageHost.titles(page).isEmpty());

        page.requireView().findViewById(R.id.filter_button).performClick();
        // Robolectric remembers the last PopupMenu shown, which the filter button is expected to
        // have opened.
        PopupMenu filter = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the menu's listener with the ends-with item, as a user's pick would. The query
        // already typed is applied again without retyping, so "cat" appears.
        shadowOf(filter).getOnMenuItemClickListener().onMenuItemClick(filter.getMenu().findItem(R.id.filter_ends_with));
        assertEquals(List.of("cat"), PageHost.titles(page));
    }
}
