// Stand-in for Facebook Audience Network's interstitial ad (the SDK is not available here).
// Loads never fill: loadAd posts onError(NO_FILL) to the listener on the main thread.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Full-screen interstitial ad that never loads. */
public class InterstitialAd implements Ad {

    public final Context context;
    public final String placementId;
    public InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /** Reports a no-fill error to the listener, later on the main thread. */
    @Override
    public void loadAd() {
        final InterstitialAdListener l = listener;
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(() -> l.onError(this, AdError.NO_FILL));
        }
    }

    /** Always false: nothing ever loads. */
    public boolean isAdLoaded() {
        return false;
    }

    /** Drops the listener; nothing else is held. */
    public void destroy() {
        listener = null;
    }

    /** Shows nothing and returns false, since no ad is loaded. */
    public boolean show() {
        return false;
    }
}
