// Stand-in for Facebook Audience Network's base ad listener (the SDK is not available here).
// Loads never fill, so in practice only onError is ever called.
package com.facebook.ads;

/** Callbacks shared by all ad kinds. */
public interface AdListener {

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
