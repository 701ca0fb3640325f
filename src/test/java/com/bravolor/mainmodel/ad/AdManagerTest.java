/*
 * Checks AdManager's rule for when interstitials may show, which is set by two remote-config
 * defaults and a stored first-open time. canShow writes the defaults and backdates the stored
 * time. It then calls initFirstOpenTime, which must keep the existing time, and asks
 * canShowInterstitial. tearDown puts back the remote-config values read before the first change.
 */
package com.bravolor.mainmodel.ad;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.bravolor.mainmodel.utilities.FirebaseRemoteConfigHelper;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

/** The first-open delay before interstitials: off, counted in days from the first open, capped at 10 days. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdManagerTest {
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private final Context context = RuntimeEnvironment.getApplication();
    private final Map<String, Object> saved = new HashMap<>();

    private boolean canShow(boolean enabled, long days, long openedDaysAgo) {
        Map<String, Object> values = new HashMap<>();
        values.put("interstitial_showing_delay_enabled", enabled);
        values.put("interstitial_showing_delay_days", days);
        FirebaseRemoteConfigHelper.init(context);
        // putIfAbsent keeps the value from before the first call, so the repeated calls within one
        // test do not overwrite what tearDown restores.
        for (String key : values.keySet()) saved.putIfAbsent(key, FirebaseRemoteConfig.getInstance().getString(key));
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(values);
        context.getSharedPreferences("amprefs", Context.MODE_PRIVATE).edit()
                .putLong("f_o_time", System.currentTimeMillis() - openedDaysAgo * DAY).commit();
        // A later open keeps the first open's time.
        AdManager.Companion.initFirstOpenTime(context);
        return AdManager.Companion.canShowInterstitial(context);
    }

    @After
    public void tearDown() {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(saved);
    }

    @Test
    public void interstitialsWaitTheDelayFromTheFirstOpen() {
        assertTrue(canShow(false, 3, 0));
        // The delay is inclusive: with a 3-day delay, 2 days after the first open blocks the ad
        // and 3 days allows it.
        assertFalse(canShow(true, 3, 2));
        assertTrue(canShow(true, 3, 3));
        // 30 days are capped at 10.
        assertFalse(canShow(true, 30, 9));
        assertTrue(canShow(true, 30, 10));
    }
}
