/*
 * Holds no state itself; it only scopes the listener interface and the result class, which has no
 * fields.
 */
package com.bravolor.mainmodel.appads;

/**
 * Types of the other-apps update: the listener told when an update starts and finishes, and the
 * result it gets.
 */
public class AppAds {

    public interface AppAdsListener {
        void onAppAdsStarted();

        void onAppAdsFinished(AppAdsResult result);
    }

    /**
     * Outcome of an other-apps update.
     */
    public static class AppAdsResult {
    }
}
