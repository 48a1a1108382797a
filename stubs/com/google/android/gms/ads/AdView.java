// Stand-in for AdMob's banner view (Google Play services ads are not available here).
// Loads never fill: the view is a plain empty LinearLayout that stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.LinearLayout;

/** Banner ad view; never shows anything. */
public class AdView extends LinearLayout {

    public AdSize adSize;
    public String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    /**
     * Unlike AdMob, loading here never throws if these are unset.
     */
    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Never fills; there is no listener to tell, so the banner just stays empty. */
    public void loadAd(AdRequest request) {
    }
}
