/*
 * Loads a video chosen elsewhere, shows it in a trimmer view and, once the trimmer reports a
 * result, hands the URI it reports on to VideoToMP3 together with the incoming video name.
 * onCreate stops the background song service, reads the path and name extras and reads the video's
 * length with MediaMetadataRetriever. Only after that does it set up the trimmer, with this
 * activity as its PickListener. The PickListener callbacks close the progress dialog and then move
 * on to VideoToMP3, show the path, or close the screen. A Facebook interstitial is reloaded on
 * each resume and shown, if it is ready, just before the screen hands over to VideoToMP3.
 */
package obdelor.info.videotomp3cuter.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager.LayoutParams;
import android.widget.Toast;

import java.io.IOException;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import app.player.listener.CacheActivity;
import app.listener.PickListener;
import app.media.StringListStore;
import app.playback.PlaybackState;
import app.playback.ServiceUtils;

import obdelor.info.videotomp3cuter.K4LVideoTrimmerNew;
import obdelor.info.videotomp3cuter.R;
import obdelor.info.videotomp3cuter.servise.SongService;

public class VideoTrimActivity extends CacheActivity implements PickListener {
    /**
     * Length of the video in milliseconds, as METADATA_KEY_DURATION reports it; passed to the
     * trimmer as its total duration.
     */
    public int videoDuration;
    public K4LVideoTrimmerNew videoTrimmer;
    /**
     * Taken from the "VideoPath" and "videoname" extras; either one stays null when its extra is
     * missing.
     */
    public String videoPath, videoName;
    public ProgressDialog progressDialog;
    public StringListStore preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
                LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.video_trim_activity_new);
        preferences = new StringListStore(getApplicationContext());
        // Runs before the video is loaded, so a song played by SongService does not keep playing
        // over the trimmer.
        stopBackgroundSong();

        Intent mIntent = getIntent();
        if (mIntent != null) {
            videoPath = mIntent.getStringExtra("VideoPath");
            videoName = mIntent.getStringExtra("videoname");
            Log.e("VideoTrimActivity", "Incoming Video File:" + videoPath);
        }
        // The user cannot dismiss it; onCancel shows it, and onMediaSelected, onPathSelected and
        // onDone close it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.apply_loader));
        progressDialog.setCancelable(false);

        // If the path is null, or the file has no readable duration, the "invalid video file"
        // toast is shown and the trimmer is not set up.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // For a 90-second clip the retriever returns "90000", which gives 90000; a null or
            // non-numeric value makes parseInt throw and lands in the catch below.
            videoDuration = Integer.parseInt(time);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.invalid_video_file),Toast.LENGTH_SHORT).show();
            return;
        } finally {
            try {
                // Runs on both the success path and the failure path, so the retriever is released
                // even when the catch returns early.
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // A missing extra has already ended in the catch above, since setDataSource throws on a
        // null path.
        if (videoPath == null) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.invalid_video_file),Toast.LENGTH_SHORT).show();
            return;
        }
        videoTrimmer = findViewById(R.id.videotrimmer);
        // The trimmer gets the duration read above, this activity as its PickListener and the same
        // path parsed as a URI.
        if (videoTrimmer != null) {
            videoTrimmer.setMaxDuration(600);
            videoTrimmer.setTotalDuration(videoDuration);
            videoTrimmer.setOnTrimVideoListener(this);
            videoTrimmer.setVideoURI(Uri.parse(videoPath));
            videoTrimmer.setVideoInformationVisibility(true);
        }
    }

    @Override
    public void onMediaSelected(Uri uri) {
        // Called with the URI the trimmer produced; that URI and the incoming video name go to
        // VideoToMP3, and finish removes this screen so Back from VideoToMP3 does not return here.
        Log.e("VideoTrimActivity", "uri videoInputPath" + uri.toString());
        progressDialog.dismiss();
        Intent newIntent = new Intent(VideoTrimActivity.this, VideoToMP3.class);
        newIntent.putExtra("video", uri.toString());
        newIntent.putExtra("videoname", videoName);
        startActivity(newIntent);
        // Called after VideoToMP3 is started and before finish; if the ad has not finished
        // loading, only a log line is written.
        showInterstitialAd();
        finish();
    }

    @Override
    public void onPathSelected(final String path) {
        progressDialog.dismiss();
        // A Toast has to be shown on the UI thread; runOnUiThread posts it there when the callback
        // arrives on another thread, and runs it at once when it is already on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(VideoTrimActivity.this, path, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onCancel() {
        progressDialog.show();
    }

    @Override
    public void onDone() {
        if (progressDialog != null)
            progressDialog.dismiss();
        videoTrimmer.destroy();
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the ad created by the latest onResume is still referenced, so that is the one
        // destroyed here.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new InterstitialAd is created on every resume and replaces the previous one, which is
        // destroyed, so showInterstitialAd always checks the most recent load.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        loadInterstitialAd();
    }

    public InterstitialAd interstitialAd;
    /**
     * Loading is asynchronous: loadAd returns at once and the listener below only logs the
     * outcome, so nothing is displayed here; showInterstitialAd displays the ad later if
     * isAdLoaded is true by then.
     */
    public void loadInterstitialAd() {
        // Initialize the InterstitialAd
        interstitialAd = new InterstitialAd(this, "YOUR_PLACEMENT_ID");

        // Set the InterstitialAdListener
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                Log.d("Tag FB", "Interstitial ad is loaded and ready to be displayed!");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("Tag FB", "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                Log.e("Tag FB", "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                Log.e("Tag FB", "Interstitial ad dismissed.");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d("Tag FB", "Interstitial ad impression logged!");
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d("Tag FB", "Interstitial ad clicked!");

            }
        });

        // Load the interstitial ad
        interstitialAd.loadAd();
    }

    public void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            // Show the ad
            interstitialAd.show();
        } else {
            Log.d("Tag FB", "Interstitial ad is not loaded or not ready to be displayed!");
        }
    }

    public void stopBackgroundSong() {
        // Clearing this flag makes NotificationBroadcast take the pause branch instead of the play
        // branch on the next play/pause media key.
        PlaybackState.ready = false;
        String name = SongService.class.getName();
        // The service is stopped only when ServiceUtils finds it running by its class name.
        if (ServiceUtils.isServiceRunning(name, getApplicationContext())) {
            stopService(new Intent(getApplicationContext(), SongService.class));
        }
    }
}
