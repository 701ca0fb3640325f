// Stand-in for the Yandex Mobile Ads SDK's com.yandex.mobile.ads.rewarded.RewardedAdLoadListener (the SDK is not served here).
package com.yandex.mobile.ads.rewarded

import com.yandex.mobile.ads.common.AdRequestError

/** Result of a rewarded ad load. */
interface RewardedAdLoadListener {
    fun onAdLoaded(rewardedAd: RewardedAd)
    fun onAdFailedToLoad(error: AdRequestError)
}
