// Stand-in for AdMob's AdRequest (Google Play services ads are not available here).
// A request carries nothing; loads made with it never fill.
package com.google.android.gms.ads;

/** An empty ad request. */
public class AdRequest {

    /** Error code reported when no ad was available. */
    public static final int ERROR_CODE_NO_FILL = 3;

    /** Builds an AdRequest. */
    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
