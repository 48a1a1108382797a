// Stand-in for Facebook Audience Network's native ad (the SDK is not available here).
// Loads never fill: loadAd posts onError(NO_FILL) to the listener on the main thread,
// and the ad's texts stay null.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Native ad that never loads. */
public class NativeAd implements Ad {

    public final Context context;
    public final String placementId;
    public NativeAdListener listener;

    public NativeAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    /** Reports a no-fill error to the listener, later on the main thread. */
    @Override
    public void loadAd() {
        final NativeAdListener l = listener;
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(() -> l.onError(this, AdError.NO_FILL));
        }
    }

    /** Always null: the ad is never filled. */
    public String getAdvertiserName() {
        return null;
    }

    /** Always null: the ad is never filled. */
    public String getAdBodyText() {
        return null;
    }
}
