package com.bravolor.mainmodel.pages;

import static com.bravolor.mainmodel.pages.PageHost.confirm;
import static com.bravolor.mainmodel.pages.PageHost.idle;
import static com.bravolor.mainmodel.pages.PageHost.menu;
import static com.bravolor.mainmodel.pages.PageHost.row;
import static com.bravolor.mainmodel.pages.PageHost.select;
import static com.bravolor.mainmodel.pages.PageHost.sql;
import static com.bravolor.mainmodel.pages.PageHost.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.bravolor.mainmodel.helper.Action;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.HistoryItem;
import com.bravolor.mainmodel.screen.favorite.PageFavorite;
import com.bravolor.model.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

/** The favourites and history pages, as hosted by the app. */
@RunWith(RobolectricTestRunner.class)
public class ListPagesTest {
    private PageHost host;
    private DatabaseHelper db;

    @Before
    public void setUp() {
        host = PageHost.start();
        db = DatabaseHelper.newInstance(host, null);
    }

    @Test
    public void favouritesAreListedSortedOpenedAndRemoved() {
        sql("INSERT INTO favorites (item_id, date) VALUES (2, 100), (1, 300), (3, 200)");
        PageFavorite page = host.show(new PageFavorite(), "f0");
        assertEquals(Arrays.asList("cat", "horse", "dog"), titles(page));

        menu(page, R.id.menu_favorite_sort_by_date_asc);
        assertEquals(Arrays.asList("dog", "horse", "cat"), titles(page));
        menu(page, R.id.menu_favorite_sort_by_name_asc);
        assertEquals(Arrays.asList("cat", "dog", "horse"), titles(page));
        menu(page, R.id.menu_favorite_sort_by_name_desc);
        assertEquals(Arrays.asList("horse", "dog", "cat"), titles(page));

        row(page, 1).performClick();
        assertEquals(Collections.singletonList(2), host.opened);

        row(page, 1).findViewById(R.id.delete).performClick();
        assertEquals(Arrays.asList("horse", "cat"), titles(page));
        assertEquals(0, db.getItem(2, false, false).favorite);
        Action.DeleteFavorite sent = (Action.DeleteFavorite) host.sent.get(0);
        assertEquals(2, sent.getItemId());
        assertEquals(3, sent.getSource());
    }

    @Test
    public void favouritesFollowOtherPages() {
        PageFavorite page = host.show(new PageFavorite(), "f0");
        View empty = page.requireView().findViewById(R.id.result_layout);
        assertEquals(View.VISIBLE, empty.getVisibility());

        db.updateFavorite(5, true);
        host.sendProcess(new Action.AddFavorite(1, db.getItem(5, false, false)));
        assertEquals(Collections.singletonList("fish"), titles(page));
        assertEquals(View.INVISIBLE, empty.getVisibility());

        host.sendProcess(new Action.DeleteFavorite(3, 5));
        assertEquals(Collections.singletonList("fish"), titles(page));
        host.sendProcess(new Action.DeleteFavorite(1, 5));
        assertTrue(titles(page).isEmpty());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void clearingFavouritesAsksFirst() {
        sql("INSERT INTO favorites (item_id, date) VALUES (1, 1), (2, 2)");
        PageFavorite page = host.show(new PageFavorite(), "f0");

        menu(page, R.id.menu_favorite_clear_items);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(2, db.getFavoritesCount());

        menu(page, R.id.menu_favorite_clear_items);
        confirm();
        assertEquals(0, db.getFavoritesCount());
        assertTrue(titles(page).isEmpty());
        assertTrue(host.sent.get(0) instanceof Action.ClearFavorites);
    }

    @Test
    public void historyListsOpenedWordsLatestFirstAndClears() {
        sql("INSERT INTO history (item_id, date) VALUES (1, 100), (2, 200), (1, 300), (4, 400)");
        PageHistory page = host.show(new PageHistory(), "f0");
        assertEquals(Arrays.asList("bird", "cat", "dog"), titles(page));

        host.sendProcess(new Action.AddHistoryItem(4, new HistoryItem(db.getItem(2, false, false))));
        assertEquals(Arrays.asList("dog", "bird", "cat"), titles(page));

        select(page, 0, 2);
        host.actionMode.getMenu().performIdentifierAction(R.id.action_mode_delete, 0);
        confirm();
        assertEquals(Collections.singletonList("bird"), titles(page));
        assertEquals(Collections.singletonList(4), db.getHistoryItemsId(0, 0, 0, 2));

        menu(page, R.id.menu_history_clear_items);
        confirm();
        assertTrue(titles(page).isEmpty());
        assertTrue(db.getHistoryItemsId(0, 0, 0, 2).isEmpty());
        assertTrue(host.sent.get(host.sent.size() - 1) instanceof Action.ClearHistory);
    }

    @Test
    public void aSelectionBecomesFavourites() {
        sql("INSERT INTO history (item_id, date) VALUES (1, 100), (2, 200), (3, 300)");
        PageHistory history = host.show(new PageHistory(), "f0");
        PageFavorite favorites = host.show(new PageFavorite(), "f1");

        select(history, 0, 2);
        host.actionMode.getMenu().performIdentifierAction(R.id.action_mode_favorite, 0);
        idle();
        assertEquals(null, host.actionMode);
        assertEquals(2, db.getFavoritesCount());
        assertEquals(Arrays.asList("horse", "cat"), titles(favorites));
    }

    @Test
    public void aSelectionIsExportedAndListenedTo() throws Exception {
        sql("INSERT INTO favorites (item_id, date) VALUES (1, 300), (2, 200), (3, 100)");
        PageFavorite page = host.show(new PageFavorite(), "f0");

        select(page, 0, 2);
        host.actionMode.getMenu().performIdentifierAction(R.id.action_mode_tts, 0);
        idle();
        Fragment tts = host.getSupportFragmentManager().findFragmentByTag("tts_dialog");
        assertTrue(tts instanceof DialogTextToSpeech);
        assertTrue(Arrays.equals(new int[]{1, 3}, tts.requireArguments().getIntArray("item_ids")));

        host.actionMode.getMenu().performIdentifierAction(R.id.action_mode_export, 0);
        idle();
        Dialog export = ((androidx.fragment.app.DialogFragment) host.getSupportFragmentManager().findFragmentByTag("export_dialog")).requireDialog();
        ((AlertDialog) export).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent chooser = shadowOf(host).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.bravolor.model.export/export/words_1.txt", uri.toString());
        String text = new String(Files.readAllBytes(new File(host.getCacheDir(), "export/words_1.txt").toPath()), StandardCharsets.UTF_8);
        assertTrue(text.startsWith("cat\n"));
        assertTrue(text.contains("кошка"));
        assertTrue(text.contains("\n\nhorse\n"));
        assertFalse(text.contains("dog"));
    }
}
