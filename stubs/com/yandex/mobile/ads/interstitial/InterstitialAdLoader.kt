// Stand-in for the Yandex Mobile Ads SDK's com.yandex.mobile.ads.interstitial.InterstitialAdLoader (the SDK is not served here).
package com.yandex.mobile.ads.interstitial

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.yandex.mobile.ads.common.AdRequest

/** Loads interstitials: every load reports a new placeholder ad as loaded. */
class InterstitialAdLoader(context: Context) {
    fun loadAd(request: AdRequest, listener: InterstitialAdLoadListener) {
        // Ignores the request and never fails, unlike the SDK.
        Handler(Looper.getMainLooper()).post { listener.onAdLoaded(InterstitialAd()) }
    }
}
