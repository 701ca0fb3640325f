/*
 * Exercises the toolbar settings dialog of a word's description panel on the main screen started
 * by PageHost. settings taps the panel's settings item and returns the dialog of the fragment
 * tagged description_toolbar_manager. The test reorders and toggles items in the drag list and
 * saves with button1. It then checks the stored order and the toolbar that
 * DescriptionToolbarHelper.init builds, and uses the view-mode item in both directions. Finally it
 * resets with button3 and checks that the default toolbar is back.
 */
package com.bravolor.mainmodel.dialogs;

import static com.bravolor.mainmodel.pages.PageHost.idle;
import static com.bravolor.mainmodel.pages.PageHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.bravolor.mainmodel.MainActivity;
import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.mainmodel.helper.DescriptionToolbarHelper;
import com.bravolor.mainmodel.helper.DescriptionToolbarItem;
import com.bravolor.mainmodel.pages.PageHost;
import com.bravolor.model.R;
import com.woxthebox.draglistview.DragItemAdapter;
import com.woxthebox.draglistview.DragListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The toolbar settings of a word's panel: order, ticks and defaults shape its toolbar; the view-mode item works. */
@RunWith(RobolectricTestRunner.class)
public class DescriptionToolbarManagerTest {

    /** Opens the toolbar settings from the panel's own settings item. */
    private static Dialog settings(MainActivity main) {
        tap(main, DescriptionToolbarHelper.ID_SETTING);
        // A missing fragment or dialog fails here, since requireDialog throws when there is no
        // dialog.
        return ((DescriptionToolbarManager) main.getSupportFragmentManager().findFragmentByTag("description_toolbar_manager")).requireDialog();
    }

    @Test
    public void orderTicksAndDefaultsShapeThePanelToolbarAndViewModeFillsTheScreen() {
        MainActivity main = PageHost.start();
        main.showDescription(3);
        Dialog dialog = settings(main);
        DragListView list = dialog.findViewById(R.id.drag_list_view);
        DragItemAdapter<DescriptionToolbarManager.ToolbarItem, ?> adapter = list.getAdapter();
        // Favourite is at the top of the list before any change.
        assertEquals(DescriptionToolbarHelper.ID_FAVORITE, adapter.getItemList().get(0).id);
        // Favourite goes third and is unticked; view mode is ticked.
        adapter.changeItemPosition(0, 2);
        for (int id : new int[]{DescriptionToolbarHelper.ID_FAVORITE, DescriptionToolbarHelper.ID_VIEW_MODE}) {
            // Each row is scrolled into view and the looper idled so its view holder exists before
            // the click; clicking the row toggles its tick.
            list.getRecyclerView().scrollToPosition(adapter.getPositionForItemId(id));
            idle();
            list.getRecyclerView().findViewHolderForItemId(id).itemView.findViewById(R.id.item_layout).performClick();
        }
        // button1 saves the order and ticks.
        dialog.findViewById(R.id.button1).performClick();

        assertEquals(3, Configuration.getOrderId(main, DescriptionToolbarHelper.ID_FAVORITE));
        List<DescriptionToolbarItem> shown = DescriptionToolbarHelper.init(main);
        // With favourite unticked, it is left out of the toolbar and bookmark leads.
        assertFalse(shown.contains(new DescriptionToolbarItem(DescriptionToolbarHelper.ID_FAVORITE)));
        assertEquals(DescriptionToolbarHelper.ID_BOOKMARK, shown.get(0).id);

        // The item's label alternates, so tap returns Full screen on the first press and Restore
        // size on the second.
        assertEquals("Full screen", tap(main, DescriptionToolbarHelper.ID_VIEW_MODE));
        assertTrue(main.isDescriptionViewMaximized());
        // Maximised, the description_space view has no height; restored, it gets some height back.
        assertEquals(0, main.findViewById(R.id.description_space).getHeight());
        assertEquals("Restore size", tap(main, DescriptionToolbarHelper.ID_VIEW_MODE));
        assertFalse(main.isDescriptionViewMaximized());
        assertTrue(main.findViewById(R.id.description_space).getHeight() > 0);

        // button3 brings back the defaults: favourite leads again and view mode is not shown.
        settings(main).findViewById(R.id.button3).performClick();
        shown = DescriptionToolbarHelper.init(main);
        assertEquals(DescriptionToolbarHelper.ID_FAVORITE, shown.get(0).id);
        assertFalse(shown.contains(new DescriptionToolbarItem(DescriptionToolbarHelper.ID_VIEW_MODE)));
    }
}
