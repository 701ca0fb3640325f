/*
 * Checks which banner class MainActivity places in its ad container for given remote-config
 * defaults. banner sets the primary and alternative provider keys and one Meta unit-id value. It
 * then builds the main screen, waits for a child to appear in ads_layout2, and returns that
 * child's class, or null when none appears. tearDown restores the values saved before the first
 * change.
 */
package com.bravolor.mainmodel.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.ViewGroup;

import com.bravolor.mainmodel.MainActivity;
import com.bravolor.mainmodel.pages.PageHost;
import com.bravolor.mainmodel.utilities.FirebaseRemoteConfigHelper;
import com.bravolor.model.R;
import com.facebook.ads.AdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.yandex.mobile.ads.banner.BannerAdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** The main screen's banner provider: primary key, then alternative key, then the default, each only if it has its unit ids. */
@RunWith(RobolectricTestRunner.class)
public class AdsBuilderMasterTest {
    private final Map<String, Object> saved = new HashMap<>();

    @After
    public void tearDown() {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(saved);
    }

    /** The class of the banner the main screen shows when started with these keys and Meta unit ids, or null for none. */
    private Class<?> banner(String primary, String alternative, String metaIds) throws InterruptedException {
        // The one ids value fills both the Meta banner and the Meta interstitial keys.
        Map<String, Object> values = Map.of("app_ad_provider", primary, "app_ad_provider_second", alternative,
                "meta_banner_id", metaIds, "meta_interstitial_id", metaIds);
        FirebaseRemoteConfigHelper.init(RuntimeEnvironment.getApplication());
        // putIfAbsent keeps the original value across the three calls in the test, so tearDown
        // restores what was there before the test.
        for (String key : values.keySet()) saved.putIfAbsent(key, FirebaseRemoteConfig.getInstance().getString(key));
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(values);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup ads = main.findViewById(R.id.ads_layout2);
        // The ad SDK starts on a background thread.
        PageHost.waitUntil(() -> ads.getChildCount() > 0);
        // If the container is still empty after the wait, no provider was chosen and the result is
        // null.
        return ads.getChildCount() == 0 ? null : ads.getChildAt(0).getClass();
    }

    @Test
    public void alternativeThenDefaultThenNoBanner() throws InterruptedException {
        // The primary has no unit ids, so the alternative is chosen.
        assertEquals(BannerAdView.class, banner("meta", "yandex", ""));
        // Neither key names a listed provider: Meta is the default.
        assertEquals(AdView.class, banner("admob", "", "demo"));
        // Yandex is available but neither configured nor the default.
        assertNull(banner("meta", "admob", ""));
    }
}
