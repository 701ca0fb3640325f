// Stand-in for Google's User Messaging Platform com.google.android.ump.ConsentRequestParameters (the SDK is not served here).
package com.google.android.ump;

/** Settings of a consent status request; none are needed here. */
public class ConsentRequestParameters {
    private ConsentRequestParameters() {
    }

    public static class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
