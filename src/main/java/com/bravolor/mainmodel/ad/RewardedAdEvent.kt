/*
 * Implemented by each rewarded-ad caller, which hears either a reward or an error.
 */
package com.bravolor.mainmodel.ad

/**
 * Told how one showRewardedAd request ended.
 */
interface RewardedAdEvent {
    fun onRewarded()

    fun onError()
}
