// Stand-in for the Yandex Mobile Ads SDK's com.yandex.mobile.ads.common.AdRequest (the SDK is not served here).
package com.yandex.mobile.ads.common

/** A request for an ad of one ad unit. */
class AdRequest private constructor(val adUnitId: String) {
    class Builder(private val adUnitId: String) {
        fun build(): AdRequest = AdRequest(adUnitId)
    }
}
