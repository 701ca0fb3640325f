// Stand-in for Facebook Audience Network's com.facebook.ads.AudienceNetworkAds (the SDK is not served here).
package com.facebook.ads;

import android.content.Context;

/** SDK start-up: only remembers that it ran. */
public class AudienceNetworkAds {
    private static boolean initialized;

    public static boolean isInitialized(Context context) {
        return initialized;
    }

    public static void initialize(Context context) {
        // Set at once here; the real SDK initializes asynchronously, so isInitialized may still be
        // false right after.
        initialized = true;
    }
}
