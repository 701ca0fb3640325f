package com.bravolor.mainmodel.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bravolor.model.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Settings the pages rest on: which pages show and in what order, start page, filters, the description toolbar. */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {
    private Activity activity;

    @Before
    public void setUp() {
        Configuration.reset();
        activity = Robolectric.buildActivity(Activity.class).get();
    }

    @Test
    public void hiddenPageIsNotTheStartPageAndPageOrderComesFromResourcesUntilSet() {
        assertTrue(Configuration.getPageVisibility(activity, Configuration.FAVORITE_PAGE_ID));
        Configuration.setDefaultStartPage(activity, Configuration.FAVORITE_PAGE_ID);
        assertEquals(Configuration.FAVORITE_PAGE_ID, Configuration.getDefaultStartPage(activity));

        Configuration.setPageVisibility(activity, Configuration.FAVORITE_PAGE_ID, false);
        assertFalse(Configuration.getPageVisibility(activity, Configuration.FAVORITE_PAGE_ID));
        assertEquals(activity.getResources().getInteger(R.integer.default_start_page_id),
                Configuration.getDefaultStartPage(activity));

        assertEquals(activity.getResources().getInteger(R.integer.page_order_id_9),
                Configuration.getPageOrderId(activity, 9));
        Configuration.setPageOrderId(activity, 9, 42);
        assertEquals(42, Configuration.getPageOrderId(activity, 9));
    }

    @Test
    public void filterModeChangeIsReportedOnceAndResetClearsIt() {
        Configuration.saveFilterModes(activity, Configuration.FILTER_MATCH_CRITERIA_ENDSWITH_FLAG);
        assertTrue(Configuration.isFilterModeEnabled(activity));
        assertTrue(Configuration.isFilterModeChanged(activity));
        assertFalse(Configuration.isFilterModeChanged(activity));

        Configuration.resetSearchFilter(activity);
        assertFalse(Configuration.isFilterModeEnabled(activity));
        assertFalse(Configuration.isFilterModeChanged(activity));
    }

    @Test
    public void toolbarShowsTheActiveItemsInTheirOrder() {
        DescriptionToolbarHelper.update(activity);
        List<DescriptionToolbarItem> items = DescriptionToolbarHelper.init(activity);
        assertEquals(DescriptionToolbarHelper.ID_FAVORITE, items.get(0).id);
        assertEquals(DescriptionToolbarHelper.ID_SETTING, items.get(items.size() - 1).id);
        assertNull(DescriptionToolbarHelper.get(items, DescriptionToolbarHelper.ID_EDIT));

        Configuration.setToolbarItemState(activity, DescriptionToolbarHelper.ID_EDIT, true);
        DescriptionToolbarHelper.update(activity);
        assertTrue(DescriptionToolbarHelper.init(activity).contains(new DescriptionToolbarItem(DescriptionToolbarHelper.ID_EDIT)));
        Configuration.restoreToolbarItemState(activity, DescriptionToolbarHelper.ID_EDIT);
        assertFalse(Configuration.getToolbarItemState(activity, DescriptionToolbarHelper.ID_EDIT));
    }
}
