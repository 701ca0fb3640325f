// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdInspectorError (the SDK is not served here).
package com.google.android.gms.ads;

/** Why the ad inspector closed. */
public class AdInspectorError {
    private final String message;

    public AdInspectorError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
