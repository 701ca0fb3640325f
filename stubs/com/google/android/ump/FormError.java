// Stand-in for Google's User Messaging Platform com.google.android.ump.FormError (the SDK is not served here).
package com.google.android.ump;

/** Why consent gathering failed. */
public class FormError {
    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
