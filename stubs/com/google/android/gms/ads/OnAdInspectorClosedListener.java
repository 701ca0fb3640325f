// Stand-in for Google Mobile Ads' com.google.android.gms.ads.OnAdInspectorClosedListener (the SDK is not served here).
package com.google.android.gms.ads;

/** Told when the ad inspector closes. */
public interface OnAdInspectorClosedListener {
    void onAdInspectorClosed(AdInspectorError error);
}
