/*
 * Calls updatePinStatus twice on one unit id. The first call pins the unit, giving a non-zero
 * pinned timestamp, and the second unpins it, back to 0. Another unit id stays at 0 throughout.
 * @Config swaps in a plain Application, so the app's own Application class doesn't run for this
 * test.
 */
package com.bravolor.mainmodel.helper.dictionarymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Pinning a dictionary unit: the pin toggles per unit and is kept in the app's preferences. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppUnitUtilsTest {

    @Test
    public void updatePinStatusTogglesThePinOfThatUnitOnly() {
        Context context = RuntimeEnvironment.getApplication();
        AppUnitUtils.updatePinStatus("en_ru", context);
        assertNotEquals(0, AppUnitUtils.getPinnedTimeStamp("en_ru", context));
        assertEquals(0, AppUnitUtils.getPinnedTimeStamp("de_ru", context));

        AppUnitUtils.updatePinStatus("en_ru", context);
        assertEquals(0, AppUnitUtils.getPinnedTimeStamp("en_ru", context));
    }
}
