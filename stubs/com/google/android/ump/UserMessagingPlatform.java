// Stand-in for Google's User Messaging Platform com.google.android.ump.UserMessagingPlatform (the SDK is not served here).
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

/** Entry point: one consent status for the app; no form is ever required, so none is shown. */
public class UserMessagingPlatform {
    private static final ConsentInformation consentInformation = new ConsentInformation();

    public static ConsentInformation getConsentInformation(Context context) {
        return consentInformation;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity,
            ConsentForm.OnConsentFormDismissedListener listener) {
        // Called before return; the real SDK answers asynchronously.
        listener.onConsentFormDismissed(null);
    }
}
