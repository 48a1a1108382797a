// Stand-in for Facebook Audience Network's banner sizes (the SDK is not available here).
package com.facebook.ads;

/** Banner size; only the height in dp matters. */
public class AdSize {

    /** Full-width banner, 50dp high. */
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);

    public final int height;

    public AdSize(int height) {
        this.height = height;
    }
}
