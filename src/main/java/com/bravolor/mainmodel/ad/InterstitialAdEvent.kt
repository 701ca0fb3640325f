/*
 * Implemented by the caller of each interstitial request to react to its outcome.
 */
package com.bravolor.mainmodel.ad

/**
 * Told how one showInterstitialAd request ended.
 */
interface InterstitialAdEvent {
    fun onSuccess()

    fun onError()

    fun onDismiss()
}
