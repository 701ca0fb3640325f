package com.bravolor.mainmodel.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;

import com.bravolor.adsgroup.AdsBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

/** Choosing the ad provider: primary key, then alternative key, then the default, each only if available. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdsBuilderMasterTest {

    private static String choose(String primary, String alternative, boolean metaIds, boolean yandexIds) {
        Map<String, String> configs = new HashMap<>();
        configs.put("ad_provider", primary);
        configs.put("alternative_ad_provider", alternative);
        if (metaIds) {
            configs.put("meta_banner_id", "mb");
            configs.put("meta_interstitial_id", "mi");
        }
        if (yandexIds) {
            configs.put("yandex_banner_id", "yb");
            configs.put("yandex_interstitial_id", "yi");
        }
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        AdsBuilder builder = new AdsBuilder();
        builder.populate(activity, configs);
        AdProvider provider = builder.build(configs);
        return provider == null ? null : provider.key;
    }

    @Test
    public void buildPrefersPrimaryThenAlternativeThenDefault() {
        assertEquals("yandex", choose("yandex", "meta", true, true));
        // The primary has no unit ids, so it is unavailable and the alternative is chosen.
        assertEquals("yandex", choose("meta", "yandex", false, true));
        // Neither key names a listed provider: Meta is the default.
        assertEquals("meta", choose("admob", "", true, true));
    }

    @Test
    public void buildGivesNullWhenNoChoiceIsAvailable() {
        // Yandex is available but neither configured nor the default.
        assertNull(choose("meta", "admob", false, true));
    }
}
