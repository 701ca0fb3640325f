// Stand-in for the Yandex Mobile Ads SDK's com.yandex.mobile.ads.interstitial.InterstitialAdEventListener (the SDK is not served here).
package com.yandex.mobile.ads.interstitial

import com.yandex.mobile.ads.common.AdError
import com.yandex.mobile.ads.common.ImpressionData

/** Callbacks of a shown interstitial. */
interface InterstitialAdEventListener {
    fun onAdShown()
    fun onAdFailedToShow(adError: AdError)
    fun onAdDismissed()
    fun onAdClicked()
    fun onAdImpression(impressionData: ImpressionData?)
}
