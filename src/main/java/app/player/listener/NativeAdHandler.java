/*
 * Receives Facebook Audience Network native ad callbacks for the main activity. Only a successful
 * load and a failed load do anything; the other callbacks are empty.
 */
package app.player.listener;

import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

import obdelor.info.videotomp3cuter.activity.MainActivity;

public class NativeAdHandler implements NativeAdListener {

   public final MainActivity activity;

   public NativeAdHandler(MainActivity activity) {
       this.activity = activity;
   }

   @Override
   public void onMediaDownloaded(Ad ad) {
       // Native ad finished downloading all assets.
   }

   @Override
   public void onError(Ad ad, AdError adError) {
       // Native ad failed to load.
       Log.e("FB Ad TAG", "The native wasn't loaded yet, Error Code : " + adError.getErrorMessage());
   }

   @Override
   public void onAdLoaded(Ad ad) {
       NativeAd nativeAd = activity.nativeAd;
       // Ignores callbacks for any ad other than the one the activity currently holds, so a
       // replaced ad is never passed to populateNativeAd.
       if (nativeAd == null || nativeAd != ad) {
           return;
       }
       activity.populateNativeAd(nativeAd);
   }

   @Override
   public void onAdClicked(Ad ad) {
       // Native ad clicked.
   }

   @Override
   public void onLoggingImpression(Ad ad) {
       // Native ad impression.
   }
}
