// Stand-in for the Yandex Mobile Ads SDK's com.yandex.mobile.ads.common.MobileAds (the SDK is not served here).
package com.yandex.mobile.ads.common

import android.content.Context

/** SDK start-up: nothing to set up, so it reports complete at once. */
object MobileAds {
    fun initialize(context: Context, listener: () -> Unit) {
        listener()
    }
}
