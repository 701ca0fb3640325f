// Stand-in for Facebook Audience Network's com.facebook.ads.AdSize (the SDK is not served here).
package com.facebook.ads;

/** A banner size, by its height in dp. */
public class AdSize {
    /**
     * Only this size; the SDK also has BANNER_HEIGHT_90 and RECTANGLE_HEIGHT_250.
     */
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);

    final int height;

    private AdSize(int height) {
        this.height = height;
    }
}
