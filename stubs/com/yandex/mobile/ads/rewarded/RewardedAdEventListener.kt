// Stand-in for the Yandex Mobile Ads SDK's com.yandex.mobile.ads.rewarded.RewardedAdEventListener (the SDK is not served here).
package com.yandex.mobile.ads.rewarded

import com.yandex.mobile.ads.common.AdError
import com.yandex.mobile.ads.common.ImpressionData

/** Callbacks of a shown rewarded ad. */
interface RewardedAdEventListener {
    fun onAdShown()
    fun onAdFailedToShow(adError: AdError)
    fun onAdDismissed()
    fun onAdClicked()
    fun onAdImpression(impressionData: ImpressionData?)
    fun onRewarded(reward: Reward)
}
