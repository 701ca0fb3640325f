// Stand-in for Google Mobile Ads' com.google.android.gms.ads.MobileAds (the SDK is not served here).
package com.google.android.gms.ads;

import android.content.Context;

/** SDK entry point; there is no ad inspector here, so opening it reports that at once. */
public class MobileAds {
    public static void openAdInspector(Context context, OnAdInspectorClosedListener listener) {
        // The real SDK opens the inspector and passes a null error when it closes normally.
        listener.onAdInspectorClosed(new AdInspectorError("The ad inspector is not available in this build."));
    }
}
