// Stand-in for AdMob's AdListener (Google Play services ads are not available here).
// Loads never fill, so only onAdFailedToLoad is ever called.
package com.google.android.gms.ads;

/** Ad callbacks; override the ones needed. */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
