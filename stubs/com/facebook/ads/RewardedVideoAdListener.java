// Stand-in for Facebook Audience Network's com.facebook.ads.RewardedVideoAdListener (the SDK is not served here).
package com.facebook.ads;

/** Callbacks of a rewarded ad: those of a banner, plus watched to the end and closed. */
public interface RewardedVideoAdListener extends AdListener {
    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();
}
