// Stand-in for the Yandex Mobile Ads SDK's com.yandex.mobile.ads.banner.BannerAdSize (the SDK is not served here).
package com.yandex.mobile.ads.banner

import android.content.Context

/** A banner size in dp. */
class BannerAdSize(val width: Int, val height: Int) {
    companion object {
        /** A banner as wide as asked and 50 dp high. */
        fun stickySize(context: Context, width: Int): BannerAdSize = BannerAdSize(width, 50)
    }
}
