// Stand-in for Facebook Audience Network's native ad listener (the SDK is not available here).
// Loads never fill, so only onError is ever called.
package com.facebook.ads;

/** Callbacks of a native ad. */
public interface NativeAdListener extends AdListener {

    void onMediaDownloaded(Ad ad);
}
