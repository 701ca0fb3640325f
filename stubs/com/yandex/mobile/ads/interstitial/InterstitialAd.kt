// Stand-in for the Yandex Mobile Ads SDK's com.yandex.mobile.ads.interstitial.InterstitialAd (the SDK is not served here).
package com.yandex.mobile.ads.interstitial

import android.app.Activity
import android.os.Handler
import android.os.Looper

/** A loaded interstitial: on show it reports shown and then dismissed. */
class InterstitialAd internal constructor() {
    private var listener: InterstitialAdEventListener? = null

    fun setAdEventListener(listener: InterstitialAdEventListener?) {
        this.listener = listener
    }

    fun show(activity: Activity) {
        // Shows no ad; unlike the SDK, dismissal follows at once.
        Handler(Looper.getMainLooper()).post {
            listener?.onAdShown()
            listener?.onAdDismissed()
        }
    }
}
