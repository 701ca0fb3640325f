// Stand-in for Google's User Messaging Platform com.google.android.ump.ConsentForm (the SDK is not served here).
package com.google.android.ump;

/** The consent form; only its dismissed callback is used. */
public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
