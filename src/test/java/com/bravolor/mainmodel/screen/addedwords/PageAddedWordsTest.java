package com.bravolor.mainmodel.screen.addedwords;

import static com.bravolor.mainmodel.pages.PageHost.confirm;
import static com.bravolor.mainmodel.pages.PageHost.row;
import static com.bravolor.mainmodel.pages.PageHost.select;
import static com.bravolor.mainmodel.pages.PageHost.sql;
import static com.bravolor.mainmodel.pages.PageHost.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.pages.PageHost;
import com.bravolor.model.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/** The added-words page: the user's words listed newest first, opened and deleted. */
@RunWith(RobolectricTestRunner.class)
public class PageAddedWordsTest {

    @Test
    public void addedWordsAreListedOpenedAndDeleted() {
        PageHost host = PageHost.start();
        DatabaseHelper db = DatabaseHelper.newInstance(host, null);
        sql("INSERT INTO items (id, title, search_title, body, is_added, date) VALUES"
                + " (101, 'zebra', 'zebra', 'a', 1, 100), (102, 'yak', 'yak', 'b', 1, 300), (103, 'gnu', 'gnu', 'c', 1, 200)");
        PageAddedWords page = host.show(new PageAddedWords(), "f0");
        assertEquals(Arrays.asList("yak", "gnu", "zebra"), titles(page));

        row(page, 2).performClick();
        assertEquals(Collections.singletonList(101), host.opened);

        row(page, 1).findViewById(R.id.delete).performClick();
        assertEquals(Arrays.asList("yak", "zebra"), titles(page));
        assertNull(db.getItem(103, false, false));

        select(page, 0, 1);
        host.actionMode.getMenu().performIdentifierAction(R.id.action_mode_delete, 0);
        confirm();
        assertTrue(titles(page).isEmpty());
        assertTrue(db.getAddedItems(0, 50).isEmpty());
    }
}
