/*
 * Drives the main screen under Robolectric with remote-config defaults for a top banner,
 * interstitials on description close, a count interval of 2 and a time interval of 60000 ms. It
 * then checks the interstitial request count that each open and close of a word leaves behind.
 * setUp saves the previous values, and tearDown puts them back and clears the test entitlements,
 * so each test's config and premium state stay its own. start must run before openAndClose, since
 * it fills the activity field. minuteLater ages the stored last-interstitial time so the time rule
 * is met without waiting.
 */
package com.bravolor.mainmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.mainmodel.pages.PageHost;
import com.bravolor.mainmodel.utilities.FirebaseRemoteConfigHelper;
import com.bravolor.model.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.revenuecat.purchases.Purchases;
import com.yandex.mobile.ads.banner.BannerAdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/** Ads from the app's start: the banner at its remote-config place, interstitials paced on description close, and none for premium. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityAdsTest {
    /**
     * Previous remote-config values of the keys setUp overrides, read as strings, so tearDown can
     * restore them as defaults.
     */
    private final Map<String, Object> saved = new HashMap<>();
    private MainActivity activity;

    @Before
    public void setUp() {
        Map<String, Object> values = new HashMap<>();
        values.put("banner_ad_place", "top");
        values.put("interstitial_ad_show_on_description_close", true);
        values.put("interstitial_count_interval", 2);
        values.put("interstitial_time_interval", 60000);
        FirebaseRemoteConfigHelper.init(RuntimeEnvironment.getApplication());
        // Each key is read before the new defaults go in; reading after would save the test's own
        // values instead.
        for (String key : values.keySet()) saved.put(key, FirebaseRemoteConfig.getInstance().getString(key));
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(values);
    }

    @After
    public void tearDown() {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(saved);
        Purchases.setActiveEntitlementsForTests(Set.of());
    }

    private void start() throws InterruptedException {
        // The word of the day would be the latest dialog on start.
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the setting is in place before the activity reads it
        // while it is created.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.key_word_of_the_day), false).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The ad SDK starts on a background thread.
        PageHost.waitUntil(() -> ((ViewGroup) activity.findViewById(R.id.ads_layout)).getChildCount() > 0);
    }

    /** Opens a word and closes it with back; returns the interstitial request count after. */
    private int openAndClose() {
        activity.showDescription(1);
        // Idling the main looper for a second lets the description open and the clock move on
        // before back is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return Configuration.getInterstitialRequestCount(activity);
    }

    /** Moves the last interstitial's time a minute back. */
    private void minuteLater() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Subtracting 61000 ms puts the stored time just over the 60000 ms interval in the past; a
        // missing value starts from 0.
        prefs.edit().putLong("i_t", prefs.getLong("i_t", 0) - 61000).commit();
    }

    private String premiumDialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog has appeared or the latest one is no longer showing, so an offer
        // dismissed earlier is not counted again.
        return dialog == null || !dialog.isShowing() ? null : ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    @Test
    public void interstitialShowsAfterEnoughClosesAndTimeThenOffersPremiumOncePerDay() throws Exception {
        start();
        ViewGroup top = activity.findViewById(R.id.ads_layout);
        assertEquals(View.VISIBLE, top.getVisibility());
        assertEquals(BannerAdView.class, top.getChildAt(0).getClass());

        // More than 2 requests before, but under a minute since the clock started: no ad.
        assertEquals(1, openAndClose());
        assertEquals(2, openAndClose());
        assertEquals(3, openAndClose());
        assertEquals(4, openAndClose());
        assertNull(premiumDialogTitle());

        // A minute later the ad shows and resets the count; its close offers premium.
        minuteLater();
        assertEquals(0, openAndClose());
        assertEquals(activity.getString(R.string.premium_dialog_title), premiumDialogTitle());
        // Dismissed so that later checks see null unless a new offer dialog appears.
        ShadowDialog.getLatestDialog().dismiss();

        // The next ad waits for the count and the minute again; the day's one premium offer is used.
        assertEquals(1, openAndClose());
        assertEquals(2, openAndClose());
        assertEquals(3, openAndClose());
        minuteLater();
        assertEquals(0, openAndClose());
        assertNull(premiumDialogTitle());
    }

    @Test
    public void premiumCustomerGetsNoAds() throws Exception {
        // Set before the activity is built, so the entitlement is already active when the screen
        // sets up its ads.
        Purchases.setActiveEntitlementsForTests(Set.of("pro"));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The sleep lets background start work post back to the main looper, and idle then runs
        // it, before the banner area is checked.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup top = activity.findViewById(R.id.ads_layout);
        assertEquals(0, top.getChildCount());
        assertNotEquals(View.VISIBLE, top.getVisibility());
        // A count of 0 after a close shows that no interstitial request is counted for a premium
        // user.
        assertEquals(0, openAndClose());
    }
}
