package com.bravolor.mainmodel.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.mainmodel.helper.DescriptionToolbarHelper;
import com.bravolor.mainmodel.helper.DescriptionToolbarItem;
import com.bravolor.model.R;
import com.woxthebox.draglistview.DragItemAdapter;
import com.woxthebox.draglistview.DragListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** The toolbar settings dialog keeps the order and the ticks it was left with. */
@RunWith(RobolectricTestRunner.class)
public class DescriptionToolbarManagerTest {
    private AppCompatActivity activity;
    private final AtomicBoolean changed = new AtomicBoolean();

    @Before
    public void setUp() {
        Configuration.reset();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private Dialog open() {
        DescriptionToolbarManager manager = new DescriptionToolbarManager();
        manager.setListener(() -> changed.set(true));
        manager.show(activity.getSupportFragmentManager(), "toolbar");
        shadowOf(Looper.getMainLooper()).idle();
        return manager.getDialog();
    }

    @Test
    public void orderAndTicksAreSavedAndDefaultsComeBack() {
        Dialog dialog = open();
        DragListView list = dialog.findViewById(R.id.drag_list_view);
        DragItemAdapter<DescriptionToolbarManager.ToolbarItem, ?> adapter = list.getAdapter();
        DescriptionToolbarManager.ToolbarItem first = adapter.getItemList().get(0);
        assertEquals(DescriptionToolbarHelper.ID_FAVORITE, first.id);
        adapter.changeItemPosition(0, 2);
        list.getRecyclerView().findViewHolderForItemId(first.id).itemView.findViewById(R.id.item_layout).performClick();
        assertFalse(first.isActive);
        dialog.findViewById(R.id.button1).performClick();

        assertTrue(changed.get());
        assertEquals(3, Configuration.getOrderId(activity, DescriptionToolbarHelper.ID_FAVORITE));
        List<DescriptionToolbarItem> shown = DescriptionToolbarHelper.init(activity);
        assertFalse(shown.contains(new DescriptionToolbarItem(DescriptionToolbarHelper.ID_FAVORITE)));
        assertEquals(DescriptionToolbarHelper.ID_BOOKMARK, shown.get(0).id);

        open().findViewById(R.id.button3).performClick();
        assertEquals(DescriptionToolbarHelper.ID_FAVORITE, DescriptionToolbarHelper.init(activity).get(0).id);
    }
}
