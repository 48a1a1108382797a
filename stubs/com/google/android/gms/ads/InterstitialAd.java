// Stand-in for AdMob's interstitial ad (Google Play services ads are not available here).
// Loads never fill: loadAd posts onAdFailedToLoad(ERROR_CODE_NO_FILL) to the listener on the
// main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Full-screen interstitial ad that never loads. */
public class InterstitialAd {

    public final Context context;
    public String adUnitId;
    public AdListener listener;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Reports a no-fill failure to the listener, later on the main thread. */
    public void loadAd(AdRequest request) {
        // The request is ignored here, unlike AdMob, which sends it.
        final AdListener l = listener;
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(() -> l.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL));
        }
    }

    /** Always false: nothing ever loads. */
    public boolean isLoaded() {
        return false;
    }

    /** Does nothing, since no ad is loaded. */
    public void show() {
    }
}
