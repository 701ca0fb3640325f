/*
 * Holds one process-wide ConsentInformation. gatherConsent refreshes the consent status and shows
 * the form when needed, and canRequestAds and isPrivacyOptionsRequired read that same object
 * afterwards.
 */
package com.bravolor.mainmodel.ad;

import android.app.Activity;
import android.content.Context;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Gathers the user's consent to ads through the User Messaging Platform before any ad is requested.
 */
public class GoogleMobileAdsConsentManager {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static GoogleMobileAdsConsentManager instance;

    public final ConsentInformation consentInformation;

    /** Told once gathering ends; consentError is null when it ended without an error. */
    public interface OnConsentGatheringCompleteListener {
        void consentGatheringComplete(FormError consentError);
    }

    private GoogleMobileAdsConsentManager(Context context) {
        // Only the first caller's context is used; later getInstance calls ignore theirs.
        consentInformation = UserMessagingPlatform.getConsentInformation(context);
    }

    public static GoogleMobileAdsConsentManager getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleMobileAdsConsentManager(context);
        }
        return instance;
    }

    /** Updates the consent status, shows the consent form if one is required, then tells the listener. */
    public void gatherConsent(Activity activity, OnConsentGatheringCompleteListener listener) {
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
        // The listener is called once either way: a failed update skips the form and passes its
        // error, otherwise the form step passes its error or null.
        consentInformation.requestConsentInfoUpdate(activity, params,
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity,
                        listener::consentGatheringComplete),
                listener::consentGatheringComplete);
    }

    public boolean canRequestAds() {
        return consentInformation.canRequestAds();
    }

    public boolean isPrivacyOptionsRequired() {
        // REQUIRED means the app must offer the user a way to reopen the privacy options.
        return consentInformation.getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }
}
