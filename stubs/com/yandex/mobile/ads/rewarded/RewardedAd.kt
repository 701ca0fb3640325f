// Stand-in for the Yandex Mobile Ads SDK's com.yandex.mobile.ads.rewarded.RewardedAd (the SDK is not served here).
package com.yandex.mobile.ads.rewarded

import android.app.Activity
import android.os.Handler
import android.os.Looper

/** A loaded rewarded ad: on show it reports shown, rewarded and then dismissed. */
class RewardedAd internal constructor() {
    private var listener: RewardedAdEventListener? = null

    fun setAdEventListener(listener: RewardedAdEventListener?) {
        this.listener = listener
    }

    fun show(activity: Activity) {
        // Shows no ad; unlike the SDK, it rewards and dismisses at once.
        Handler(Looper.getMainLooper()).post {
            listener?.onAdShown()
            listener?.onRewarded(Reward())
            listener?.onAdDismissed()
        }
    }
}
