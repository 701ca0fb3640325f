// Stand-in for the Yandex Mobile Ads SDK's com.yandex.mobile.ads.common.AdRequestError (the SDK is not served here).
package com.yandex.mobile.ads.common

/** Why an ad failed to load. */
class AdRequestError(val code: Int, val description: String)
