// Stand-in for Facebook Audience Network's com.facebook.ads.InterstitialAdListener (the SDK is not served here).
package com.facebook.ads;

/** Callbacks of an interstitial ad: those of a banner, plus shown and dismissed. */
public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
