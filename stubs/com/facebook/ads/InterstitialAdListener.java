// Stand-in for Facebook Audience Network's interstitial listener (the SDK is not available here).
// Loads never fill, so only onError is ever called.
package com.facebook.ads;

/** Callbacks of a full-screen interstitial ad. */
public interface InterstitialAdListener extends AdListener {

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
