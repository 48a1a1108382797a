// Stand-in for Facebook Audience Network's Ad type (the SDK is not available here).
// Loads never fill: every ad reports a no-fill error to its listener, if it has one.
package com.facebook.ads;

/** Anything that can be loaded as an ad. */
public interface Ad {

    /** Requests the ad; in this stand-in it never fills. */
    void loadAd();
}
