// Stand-in for the Yandex Mobile Ads SDK's com.yandex.mobile.ads.rewarded.RewardedAdLoader (the SDK is not served here).
package com.yandex.mobile.ads.rewarded

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.yandex.mobile.ads.common.AdRequest

/** Loads rewarded ads: every load reports a new placeholder ad as loaded. */
class RewardedAdLoader(context: Context) {
    fun loadAd(request: AdRequest, listener: RewardedAdLoadListener) {
        // Ignores the request; never fails, unlike the SDK.
        Handler(Looper.getMainLooper()).post { listener.onAdLoaded(RewardedAd()) }
    }
}
