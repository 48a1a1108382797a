// Stand-in for Facebook Audience Network's banner view (the SDK is not available here).
// Loads never fill: the view is a plain empty LinearLayout that stays empty.
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

/** Banner ad view; never shows anything. */
public class AdView extends LinearLayout implements Ad {

    public final String placementId;
    public final AdSize adSize;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    /** Never fills; there is no listener to tell, so the banner just stays empty. */
    @Override
    public void loadAd() {
    }
}
