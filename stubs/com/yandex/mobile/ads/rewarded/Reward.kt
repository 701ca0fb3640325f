// Stand-in for the Yandex Mobile Ads SDK's com.yandex.mobile.ads.rewarded.Reward (the SDK is not served here).
package com.yandex.mobile.ads.rewarded

/** What a watched rewarded ad grants. */
class Reward
