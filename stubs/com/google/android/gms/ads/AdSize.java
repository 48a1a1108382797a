// Stand-in for AdMob's banner sizes (Google Play services ads are not available here).
package com.google.android.gms.ads;

/** Banner size in dp; -1 width means full width. */
public class AdSize {

    /** Full-width banner whose height follows the screen. */
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    public final int width;
    public final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
