// Stand-in for the Yandex Mobile Ads SDK's com.yandex.mobile.ads.common.AdError (the SDK is not served here).
package com.yandex.mobile.ads.common

/** Why a loaded ad failed to show. */
class AdError(val description: String)
