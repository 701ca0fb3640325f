package com.bravolor.mainmodel.ad

import android.view.View

/**
 * This class is inherited by all providers, can override methods
 * if necessary
 */
open class AdProvider(
    unitIdMap: Map<String, String>,
) {
    /**
     * Subclasses must assign this before build runs, because build reads the key of every listed
     * provider.
     */
    open lateinit var key: String
    open var adListener: AdListener = AdListener()
    open fun getBannerAdView(): View? = null
    val TAG: String = "ad_provider"
    /**
     * Holds the map passed to the constructor unless a subclass overrides it.
     */
    open val adUnitIdMap: Map<String, String> = unitIdMap

    /**
     * build skips any provider that returns false here.
     */
    open fun isAvailable(): Boolean = true

    /**
     * Maps an error code from a specific ad provider to a standardized application-level error code.
     * This function should be overridden by concrete ad provider implementations to handle
     * provider-specific error codes.
     *
     * @param code The error code received from the specific ad network.
     * @return A standardized error code that can be used consistently throughout the application,
     * regardless of which ad provider was used.
     */
    open fun mapError(code: Int): Int = 0

    /**
     * Initializes the ad provider (this should be called once).
     */
    open fun initialize() {}

    /**
     * Initializes the ad provider with a callback (this should be called once).
     * @param callback A callback to be invoked when the ad provider has been initialized.
     */
    open fun initialize(callback: () -> Unit) {}

    /**
     * Resets interstitial ad (this should be called whenever an ad needs to be loaded again).
     */
    open fun resetInterstitialAd() {}

    /**
     * Loads an interstitial ad.
     * */
    open fun loadInterstitialAd() {}

    /**
     * Initializes banner ad (this should be called once).
     */
    open fun initBannerAd() {}

    /**
     * Loads a banner ad.
     */
    open fun loadBannerAd() {}

    /**
     * Returns a boolean value indicating whether a banner ad is shown.
     */
    open fun bannerAdIsShown(): Boolean = false

    /**
     * Shows an interstitial ad.
     * @param event The event to be posted when the ad is closed.
     */
    open fun showInterstitialAd(event: InterstitialAdEvent?) {}

    /**
     * Shows a rewarded ad.
     * @param event The event to be posted when the ad is closed.
     */
    open fun showRewardedAd(event: RewardedAdEvent?) {}

    /**
     * Destroys the ad provider.
     */
    open fun destroy() {}
}
