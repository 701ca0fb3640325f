// Stand-in for the Yandex Mobile Ads SDK's com.yandex.mobile.ads.banner.BannerAdEventListener (the SDK is not served here).
package com.yandex.mobile.ads.banner

import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData

/** Callbacks of a banner. */
interface BannerAdEventListener {
    /**
     * The SDK adds onLeftApplication and onReturnedToApplication.
     */
    fun onAdLoaded()
    fun onAdFailedToLoad(error: AdRequestError)
    fun onAdClicked()
    fun onImpression(impressionData: ImpressionData?)
}
