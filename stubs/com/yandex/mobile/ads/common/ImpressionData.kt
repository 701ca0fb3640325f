// Stand-in for the Yandex Mobile Ads SDK's com.yandex.mobile.ads.common.ImpressionData (the SDK is not served here).
package com.yandex.mobile.ads.common

/** Data of an ad impression; the placeholders report none. */
interface ImpressionData
