// Stand-in for the Yandex Mobile Ads SDK's com.yandex.mobile.ads.banner.BannerAdSize (the SDK is not served here).
package com.yandex.mobile.ads.banner

import android.content.Context

/** A banner size in dp. The provider reaches the factory through the companion named a. */
class BannerAdSize(val width: Int, val height: Int) {
    companion object a {
        /** A banner as wide as asked and 50 dp high. */
        fun sticky(context: Context, width: Int): BannerAdSize = BannerAdSize(width, 50)
    }
}
