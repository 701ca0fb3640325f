/*
 * Open class rather than interface, so a caller subclasses it and overrides only the ad events it
 * cares about.
 */
package com.bravolor.mainmodel.ad

/**
 * Receives a provider's banner and ad events; every method does nothing unless overridden.
 */
open class AdListener {
    open fun onAdLoaded() {}

    /**
     * @param code the app-level error code that the provider's mapError gives.
     */
    open fun onAdLoadFailed(code: Int) {}

    open fun onAdClicked() {}

    open fun onAdClosed() {}

    open fun onDestroy() {}
}
