package com.bravolor.mainmodel.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bravolor.mainmodel.MainActivity;
import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.mainmodel.helper.DescriptionToolbarHelper;
import com.bravolor.mainmodel.helper.DescriptionToolbarItem;
import com.bravolor.mainmodel.helper.dictionarymanager.DictionaryConfiguration;
import com.bravolor.mainmodel.helper.dictionarymanager.shareable.AppUnit;
import com.bravolor.model.R;
import com.woxthebox.draglistview.DragItemAdapter;
import com.woxthebox.draglistview.DragListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** The toolbar settings dialog keeps the order and the ticks it was left with; the items it shows work. */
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

    /** Taps a toolbar item of the open word; returns the item's label before the tap. */
    private static String tap(MainActivity main, int id) {
        RecyclerView toolbar = main.getSupportFragmentManager().findFragmentByTag("desc_fragment_key").requireView().findViewById(R.id.toolbar_recycler_view);
        int position = DescriptionToolbarHelper.init(main).indexOf(new DescriptionToolbarItem(id));
        toolbar.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = toolbar.findViewHolderForAdapterPosition(position);
        String label = ((TextView) holder.itemView.findViewById(R.id.text_view)).getText().toString();
        holder.itemView.findViewById(R.id.image_view).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        return label;
    }

    /** Ticks or unticks the view-mode row in the settings opened from the word's toolbar. */
    private static void tickViewMode(MainActivity main) {
        tap(main, DescriptionToolbarHelper.ID_SETTING);
        Dialog dialog = ((DescriptionToolbarManager) main.getSupportFragmentManager().findFragmentByTag("description_toolbar_manager")).requireDialog();
        DragListView list = dialog.findViewById(R.id.drag_list_view);
        DragItemAdapter<DescriptionToolbarManager.ToolbarItem, ?> adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItemList().get(i).id == DescriptionToolbarHelper.ID_VIEW_MODE) list.getRecyclerView().scrollToPosition(i);
        }
        shadowOf(Looper.getMainLooper()).idle();
        list.getRecyclerView().findViewHolderForItemId(DescriptionToolbarHelper.ID_VIEW_MODE).itemView.findViewById(R.id.item_layout).performClick();
        dialog.findViewById(R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void viewModeItemFillsTheScreenWithThePanelAndRestoresIt() {
        DictionaryConfiguration.init(RuntimeEnvironment.getApplication(), new AppUnit(""));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.showDescription(3);
        shadowOf(Looper.getMainLooper()).idle();
        tickViewMode(main);

        assertEquals("Full screen", tap(main, DescriptionToolbarHelper.ID_VIEW_MODE));
        assertTrue(main.isDescriptionViewMaximized());
        assertEquals(0, main.findViewById(R.id.description_space).getHeight());
        assertEquals("Restore size", tap(main, DescriptionToolbarHelper.ID_VIEW_MODE));
        assertFalse(main.isDescriptionViewMaximized());
        assertTrue(main.findViewById(R.id.description_space).getHeight() > 0);

        tickViewMode(main);
        assertFalse(DescriptionToolbarHelper.init(main).contains(new DescriptionToolbarItem(DescriptionToolbarHelper.ID_VIEW_MODE)));
    }
}
