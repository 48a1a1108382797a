package obdelor.info.videotomp3cuter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.ads.NativeAd;

import java.util.ArrayList;

import app.model.SongItem;
import app.player.listener.CacheActivity;
import app.player.listener.NativeAdHandler;
import obdelor.info.videotomp3cuter.MyApplication;
import obdelor.info.videotomp3cuter.R;

/**
 * Home screen: opens the video list or the music player, and shows a native ad when one loads.
 */
public class MainActivity extends CacheActivity {

    /**
     * 0 lets the player resume from the saved offset; screens set 1 so the next start does not
     * seek.
     */
    public static int selectedPosition = 0;
    /**
     * Songs of every playlist, filled by MyApplication.loadPlaylistSongs.
     */
    public static ArrayList<SongItem> playlist = new ArrayList<>();
    /**
     * The scanned device songs and the index StatusBarPlayService plays from.
     */
    public static ArrayList<SongItem> songList = new ArrayList<>();
    public static int currentIndex = 0;

    public NativeAd nativeAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // This is the same list object, not a copy, so changes made through either field show in
        // both.
        songList = MyApplication.scannedSongs;

        findViewById(R.id.btn_video_to_mp3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, MyVideoActivity.class));
            }
        });
        findViewById(R.id.btn_my_music).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, MySongWithLib.class));
            }
        });

        nativeAd = new NativeAd(this, "YOUR_PLACEMENT_ID");
        nativeAd.setAdListener(new NativeAdHandler(this));
        // loadAd returns at once; the outcome goes to the NativeAdHandler that was given this
        // activity.
        nativeAd.loadAd();
    }

    public void populateNativeAd(NativeAd ad) {
        ((TextView) findViewById(R.id.native_ad_title)).setText(ad.getAdvertiserName());
        ((TextView) findViewById(R.id.native_ad_body)).setText(ad.getAdBodyText());
        // The text is filled in before the container is shown.
        findViewById(R.id.native_ad_container).setVisibility(View.VISIBLE);
    }
}
