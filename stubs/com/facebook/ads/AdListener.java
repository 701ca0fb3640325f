// Stand-in for Facebook Audience Network's com.facebook.ads.AdListener (the SDK is not served here).
package com.facebook.ads;

/** Callbacks of a banner ad; the interstitial and rewarded listeners extend it. */
public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
