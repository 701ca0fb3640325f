// Stand-in for Facebook Audience Network's com.facebook.ads.AdError (the SDK is not served here).
package com.facebook.ads;

/** Why an ad failed: a code and a message. */
public class AdError {
    /**
     * Here 1, 2 and 3; the Audience Network SDK uses 1000, 1001 and 2001.
     */
    public static final int NETWORK_ERROR_CODE = 1;
    public static final int NO_FILL_ERROR_CODE = 2;
    public static final int INTERNAL_ERROR_CODE = 3;

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
