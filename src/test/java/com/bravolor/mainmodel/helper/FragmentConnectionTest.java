/*
 * Starts the main screen on the favourites page and sends AddFavorite actions through
 * MainActivity.sendProcess to check how actions are passed to the pages. Word 7 is marked
 * favourite in the database only after the page has drawn, so the page's list changes only if the
 * action itself reaches the page. An action sent under the page's own id leaves the list empty.
 * The same action sent under the history page's id adds the word.
 */
package com.bravolor.mainmodel.helper;

import static com.bravolor.mainmodel.pages.PageHost.titles;
import static com.bravolor.mainmodel.pages.PageHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.bravolor.mainmodel.MainActivity;
import com.bravolor.mainmodel.helper.dictionarymanager.DictionaryConfiguration;
import com.bravolor.mainmodel.helper.dictionarymanager.shareable.AppUnit;
import com.bravolor.mainmodel.screen.favorite.PageFavorite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** Actions the main screen passes to its pages reach their hooks, except on the page that sent them. */
@RunWith(RobolectricTestRunner.class)
public class FragmentConnectionTest {

    @Test
    public void anActionSkipsTheSendingPageAndReachesTheOthers() throws InterruptedException {
        DictionaryConfiguration.init(RuntimeEnvironment.getApplication(), new AppUnit(""));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.gotoTab(Configuration.FAVORITE_PAGE_ID);
        // A one-element array lets the lambda, which can only use effectively final locals, store
        // the page it finds.
        Fragment[] page = new Fragment[1];
        waitUntil(() -> {
            for (Fragment fragment : main.getSupportFragmentManager().getFragments()) if (fragment instanceof PageFavorite) page[0] = fragment;
            // Waits until the page exists and has a view, so its list is in place before any
            // action arrives.
            return page[0] != null && page[0].getView() != null;
        });
        DatabaseHelper db = DatabaseHelper.newInstance(main, null);
        db.updateFavorite(7, true);

        main.sendProcess(new Action.AddFavorite(((PageFavorite) page[0]).getFragmentId(), db.getItem(7, false, false)));
        // Sent with the favourites page's own id, the action skips that page.
        assertTrue(titles(page[0]).isEmpty());

        main.sendProcess(new Action.AddFavorite(Configuration.HISTORY_PAGE_ID, db.getItem(7, false, false)));
        assertEquals(Collections.singletonList("cheese"), titles(page[0]));
    }
}
