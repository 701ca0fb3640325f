// Stand-in for the Yandex Mobile Ads SDK's com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener (the SDK is not served here).
package com.yandex.mobile.ads.interstitial

import com.yandex.mobile.ads.common.AdRequestError

/** Result of an interstitial load. */
interface InterstitialAdLoadListener {
    fun onAdLoaded(interstitialAd: InterstitialAd)
    fun onAdFailedToLoad(error: AdRequestError)
}
