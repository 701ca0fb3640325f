package com.bravolor.mainmodel.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;

import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.model.R;
import com.woxthebox.draglistview.DragItemAdapter;
import com.woxthebox.draglistview.DragListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

/** The "organize tabs" dialog: a dragged row and an unticked page are saved on OK. */
@RunWith(RobolectricTestRunner.class)
public class TabVisibilityManagerTest {

    @Test
    public void okSavesTheNewOrderAndTheTicksThenTellsTheListener() {
        Configuration.reset();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        TabVisibilityManager manager = new TabVisibilityManager();
        AtomicBoolean changed = new AtomicBoolean();
        manager.setListener(() -> changed.set(true));
        manager.show(activity.getSupportFragmentManager(), "tabs");
        shadowOf(Looper.getMainLooper()).idle();

        DragListView list = manager.requireDialog().findViewById(R.id.drag_list_view);
        DragItemAdapter<?, ?> adapter = list.getAdapter();
        long first = adapter.getUniqueItemId(0);
        long second = adapter.getUniqueItemId(1);
        adapter.changeItemPosition(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        int favorite = adapter.getPositionForItemId(Configuration.FAVORITE_PAGE_ID);
        ((CheckBox) list.getRecyclerView().findViewHolderForAdapterPosition(favorite)
                .itemView.findViewById(R.id.check_box)).setChecked(false);

        manager.requireDialog().findViewById(R.id.button1).performClick();
        assertEquals(1, Configuration.getPageOrderId(activity, (int) second));
        assertEquals(2, Configuration.getPageOrderId(activity, (int) first));
        assertFalse(Configuration.getPageVisibility(activity, Configuration.FAVORITE_PAGE_ID));
        assertTrue(Configuration.getPageVisibility(activity, Configuration.HISTORY_PAGE_ID));
        assertTrue(changed.get());
    }
}
