// Stand-in for Facebook Audience Network's com.facebook.ads.AdSettings (the SDK is not served here).
package com.facebook.ads;

/** SDK settings; test devices change nothing here, as every ad is a placeholder. */
public class AdSettings {
    /**
     * Does nothing here; the SDK registers the hash so that device gets test ads.
     */
    public static void addTestDevice(String deviceIdHash) {
    }
}
