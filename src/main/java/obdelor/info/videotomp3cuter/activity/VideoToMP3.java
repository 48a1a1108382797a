/*
 * Plays a chosen video on a loop. When the user saves, it writes the video's sound tracks to a new
 * audio file, registers that file with the media store and the stored song lists, then opens the
 * song player. The video path and default name arrive as intent extras in onCreate, and the save
 * dialog may replace the name before SaveAudioTask runs. SaveAudioTask reads the whole file in the
 * background and keeps only tracks whose handler is "soun". It writes them under VideoToMP3/audio,
 * calls saveToMediaStore with the outputPath it just set, and saves a thumbnail. Its
 * onPostExecute, back on the main thread, dismisses the progress dialog and picks the next screen
 * from the result and the file size.
 */
package obdelor.info.videotomp3cuter.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import com.googlecode.mp4parser.MemoryDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import org.apache.commons.io.IOUtils;

import app.player.listener.CacheActivity;
import app.media.StringListStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.Channels;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import obdelor.info.videotomp3cuter.R;

public class VideoToMP3 extends CacheActivity {

    /**
     * Replaced by a new ad object on every onResume through loadInterstitialAd, and shown only
     * once it reports loaded.
     */
    public InterstitialAd interstitialAd;
    public String videoPath;
    public VideoView videoView;
    public ImageView cancelButton;
    public Button saveButton;
    public RelativeLayout surfaceLayout;
    public TextView titleText;
    public Typeface typeface;
    public ProgressDialog progressDialog;
    public String videoName;
    /**
     * Set by SaveAudioTask.doInBackground before saveToMediaStore reads it, so it always names the
     * file being saved.
     */
    public String outputPath;
    /**
     * Holds path lists read and written by key, plus the player flags written through its prefs.
     */
    public StringListStore settingsStore;
    /**
     * Called after a successful save; if no ad has finished loading, only a log line is written
     * and the flow goes on.
     */
    public void showInterstitial(){
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            Log.e("TAG Admob","The interstitial wasn't loaded yet.");
        }
    }

    /**
     * Each call starts a fresh ad request; the listener only logs load success or the failure
     * code.
     */
    public void loadInterstitialAd(){
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed()
            {

            }

            @Override
            public void onAdFailedToLoad(int i) {
                Log.e("TAG Admob","The interstitial wasn't loaded yet :" + i);
            }

            @Override
            public void onAdLeftApplication()
            {

            }

            @Override
            public void onAdLoaded()
            {
                Log.e("TAG Admob","The interstitial loaded.");
            }

            @Override
            public void onAdOpened()

            {

            }
        });
    }

    // Registers the saved audio file in the media store and adds it to the stored song lists.
    public void saveToMediaStore() {
        // Stays 0 when the retriever cannot open the file or the duration metadata is missing or
        // not a number, and 0 is then stored.
        int duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(outputPath);
            String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            duration = Integer.parseInt(durationStr);
        }catch (Exception e){
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The title is the text after the last slash, e.g. ".../audio/clip_123.mp3" gives
        // "clip_123.mp3".
        String filename = outputPath.substring(outputPath.lastIndexOf("/") + 1);
        long fileData = new File(outputPath).length();

        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATA, outputPath);
        values.put(MediaStore.Audio.Media.TITLE, filename);
        values.put(MediaStore.Audio.Media.SIZE, fileData);
        values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mp4");
        values.put(MediaStore.Audio.Media.ARTIST, "Alex Example");
        values.put(MediaStore.Audio.Media.DURATION, duration);
        // The MIME type names the MP4 container that SaveAudioTask writes, whatever the file
        // extension is.
        values.put(MediaStore.Audio.Media.IS_MUSIC, 0);

        // Insert it into the database
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(outputPath);
        // The audio table URI is picked from the path, and the URI returned by insert becomes the
        // result data.
        final Uri newUri = getContentResolver().insert(uri, values);
        setResult(RESULT_OK, new Intent().setData(newUri));
        getPreferences(MODE_PRIVATE).edit().commit();
        // The new path is put first, so the list is newest first like "trimVideoThumbnail".
        ArrayList arraylist=settingsStore.getList("mymusicstorearray");
        arraylist.add(0, outputPath);
        // The start position 0 points at the new file, since it was just put at index 0.
        settingsStore.prefs.edit().putInt("isplaying", 1).apply();
        settingsStore.prefs.edit().putInt("arraytype", 1).apply();
        settingsStore.prefs.edit().putInt("songposition", 0).apply();
        // The same list is written under both keys, so the temporary list starts equal to the
        // stored one.
        settingsStore.putList("mymusicstorearray",arraylist);
        settingsStore.putList("musictemparray",arraylist);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_to_mp3);

        LinearLayout ll_ad_container = (LinearLayout) findViewById(R.id.ll_ad_container);

        // The banner is built in code and replaces any views already in the container.
        AdView mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.SMART_BANNER);
        mAdView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        if (ll_ad_container != null) {
            ll_ad_container.removeAllViews();
        }
        ll_ad_container.addView(mAdView);

        typeface=Typeface.createFromAsset(getAssets(), "fonts/cenctury.ttf");
        settingsStore=new StringListStore(getApplicationContext());

        // videoPath comes from the "video" extra and the default name from "videoname"; both stay
        // null when the extras are absent.
        final Intent incomingIntent = getIntent();
        if (incomingIntent != null) {
            videoPath = incomingIntent.getStringExtra("video");
            videoName = incomingIntent.getStringExtra("videoname");
            Log.e("VideoToMP3", "Incoming Video File:" + videoPath);
        }

        // The output folder is created up front; SaveAudioTask checks it again before writing.
        String ExternalStorageDirectoryPath = String.valueOf(Environment
                .getExternalStorageDirectory());
        String targetPath = ExternalStorageDirectoryPath + "/VideoToMP3/audio";
        File targetDirector = new File(targetPath);
        if (!targetDirector.exists()) {
            targetDirector.mkdirs();
        }
        cancelButton=(ImageView)findViewById(R.id.btCancel);
        saveButton=(Button)findViewById(R.id.btn_save_trim);
        saveButton.setTypeface(typeface);
        titleText=(TextView)findViewById(R.id.toolbatTitle);
        titleText.setTypeface(typeface);
        surfaceLayout=(RelativeLayout) findViewById(R.id.layout_surface_view);
        videoView = (VideoView) findViewById(R.id.videoview);
        videoView.setVideoPath(videoPath);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(
                R.string.apply_loader));
        progressDialog.setCancelable(false);
        // Fits the video inside the surface layout while keeping its aspect ratio. For example, a
        // 1920x1080 video (1.78) in a 1080x1500 layout (0.72) is the wider of the two, so it gets
        // width 1080 and height 1080/1.78 = 607.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                int videoWidth =mp.getVideoWidth();
                int videoHeight = mp.getVideoHeight();
                float videoProportion = (float) videoWidth / (float) videoHeight;
                int screenWidth = surfaceLayout.getWidth();
                int screenHeight = surfaceLayout.getHeight();
                float screenProportion = (float) screenWidth / (float) screenHeight;
                android.view.ViewGroup.LayoutParams lp =videoView.getLayoutParams();
                if (videoProportion > screenProportion) {
                    lp.width = screenWidth;
                    lp.height = (int) ((float) screenWidth / videoProportion);
                } else {
                    lp.width = (int) (videoProportion * (float) screenHeight);
                    lp.height = screenHeight;
                }
                videoView.setLayoutParams(lp);
                // Playback starts as soon as the video is prepared and loops; the completion
                // listener also restarts it.
                mp.start();
                mp.setLooping(true) ;
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.start();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSaveDialog();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.pause();
        }
    }

    /**
     * Playback resumes, and a fresh interstitial is requested each time the activity comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (videoView != null) {
            videoView.start();
        }
        loadInterstitialAd();
    }

    /**
     * Shows a name prompt prefilled with videoName. It cannot be dismissed with the back key, so
     * only Save starts the work and Cancel just closes it.
     */
    public void showSaveDialog() {

        final Dialog dialog=new Dialog(VideoToMP3.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.save_audio_dialog);
        dialog.setCancelable(false);
        final EditText renameEdit=(EditText)dialog.findViewById(R.id.et_save);
        renameEdit.setTypeface(typeface);
        renameEdit.setText(videoName);
        Button save=(Button)dialog.findViewById(R.id.btn_save_rename_dialog);
        save.setTypeface(typeface);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The edited text becomes the base of the output file name; an empty field gives a
                // name that starts with "_" and the time stamp.
                videoName = renameEdit.getText().toString();
                dialog.dismiss();
                progressDialog.show();
                // The progress dialog stays up until onPostExecute dismisses it.
                new SaveAudioTask(videoPath).execute("");
            }
        });

        Button cancel=(Button)dialog.findViewById(R.id.btn_cancel_rename_dialog);
        cancel.setTypeface(typeface);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    /**
     * Returns false when reading, building or writing fails. It returns null both after a
     * successful save and when the file is at or over the size limit; onPostExecute tells those
     * two apart by fileSize.
     */
    public class SaveAudioTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Set to the source video length in doInBackground and read again in onPostExecute.
         */
        public long fileSize;
        public SaveAudioTask(String path) {
        }
        @Override
        public Boolean doInBackground(String... params) {
            String dir = String.valueOf(Environment.getExternalStorageDirectory());
            File dir2 = new File(dir+"/VideoToMP3/audio");
            if(!dir2.exists())
                dir2.mkdir();
            // With the name "clip" the result is VideoToMP3/audio/clip_<current millis>.mp3, so
            // repeated saves under one name get separate files.
            outputPath = dir2.getPath()+"/"+videoName+"_"+System.currentTimeMillis()+".mp3";
            fileSize = new File(videoPath).length();
            double bytes = fileSize;
            double kilobytes = (bytes / 1024);
            double megabytes = (kilobytes / 1024);
            double gigabytes = (megabytes / 1024);
            double terabytes = (gigabytes / 1024);
            // The largest unit whose value exceeds 1 is picked and shown with two decimals. For
            // example, 5242880 bytes is 5120 KB and 5 MB, so the label is "5.00 MB". The label is
            // only logged.
            DecimalFormat dec = new DecimalFormat("0.00");
            String fileSizeInGB= dec.format(gigabytes);
            String fileSizeInKB = dec.format(kilobytes);
            String fileSizeInTerabytes = dec.format(terabytes);
            String fileSizeInMB=dec.format(megabytes);
            String fileSizeInBytes=dec.format(bytes);
            // This local string shadows the long field; the limit check below reads the field
            // through this.
            String fileSize;
            if ( terabytes > 1 ){
                fileSize=fileSizeInTerabytes;
                fileSize= fileSize + " TB";
            }else if ( gigabytes > 1 ){
                fileSize=fileSizeInGB;
                fileSize= fileSize + " GB";
            } else if ( megabytes > 1 ) {
                fileSize=fileSizeInMB;
                fileSize= fileSize + " MB";
            } else if ( kilobytes > 1 ) {
                fileSize=fileSizeInKB;
                fileSize= fileSize + " KB";
            } else {
                fileSize=fileSizeInBytes;
                fileSize= fileSize + " Bytes";
            }
            Log.e("VideoToMP3", "Total File Size: " + fileSize);
            // Only files under 99999999 bytes are read, because the whole file is held in memory
            // as one byte array. Larger files get neither audio nor a thumbnail.
            if (this.fileSize < 99999999){
                byte[] audioFileByteArray = new byte[0];
                try (InputStream audioInputStream = new FileInputStream(videoPath)) {
                    ByteArrayOutputStream audioBAOS = new ByteArrayOutputStream();
                    audioFileByteArray = IOUtils.toByteArray(audioInputStream);
                    // Only the clip's sound tracks are kept, as they are encoded (AAC in the
                    // trimmer's MP4 clips), in an audio-only MP4; nothing is re-encoded to MP3.
                    Movie audio = new Movie();
                    // MovieCreator parses the bytes already in memory, and the handler check alone
                    // decides which tracks are copied into the new movie.
                    for (Track track : MovieCreator.build(new MemoryDataSourceImpl(audioFileByteArray)).getTracks()) {
                        if ("soun".equals(track.getHandler())) {
                            audio.addTrack(track);
                        }
                    }
                    // The built container goes into the in-memory stream, and its bytes then
                    // replace the source bytes in the same variable, so only the audio reaches the
                    // file.
                    new DefaultMp4Builder().build(audio).writeContainer(Channels.newChannel(audioBAOS));
                    audioFileByteArray = audioBAOS.toByteArray();
                }
                catch (Exception ex1) {
                    // A clip that cannot be read or has no sound track saves nothing.
                    ex1.printStackTrace();
                    return false;
                }
                try (FileOutputStream audioFOS = new FileOutputStream(outputPath)) {
                    // The audio is written to the .mp3 path, and the media store entry is added
                    // only after the write succeeds.
                    audioFOS.write(audioFileByteArray);
                    audioFOS.close();
                    // Runs on the background thread, so the media store insert and the list
                    // updates happen off the main thread.
                    saveToMediaStore();
                }
                catch (IOException ex2) {
                    ex2.printStackTrace();
                    return false;
                }
            // The thumbnail is a micro-size frame of the source video, saved as a PNG whose name
            // carries the current time to the second; a file with that name is deleted first.
            Bitmap bm = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MICRO_KIND);
            String stringGet = Environment.getExternalStorageDirectory().toString();
            stringGet = stringGet + "/VideoToMP3/image";
            File myDir = new File(stringGet);
            myDir.mkdirs();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US);
            Date d=new Date();
            String n = sdf.format(d);
            String fname = "Image-" + n + ".png";
            File file = new File(myDir, fname);
            Log.e("VideoToMP3", file + "");
            // The thumbnail path is put at index 0 of its list before the image is written.
            ArrayList trimvidoethumbnail = settingsStore.getList("trimVideoThumbnail");
            trimvidoethumbnail.add(0, String.valueOf(file));
            settingsStore.putList("trimVideoThumbnail", trimvidoethumbnail);
            if (file.exists())
                file.delete();
            try {
                FileOutputStream out = new FileOutputStream(file);
                bm.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.flush();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            }
            // Success returns null rather than true; onPostExecute treats anything but FALSE as a
            // save.
            return null;
        }

        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // A failed save shows a toast; otherwise the same size limit decides between opening
            // the player with the new song and showing the size warning.
            if (Boolean.FALSE.equals(result)) {
                Toast.makeText(VideoToMP3.this, "No audio could be saved from this video.", Toast.LENGTH_SHORT).show();
            } else if (fileSize < 99999999) {
                settingsStore.prefs.edit().putInt("arraytype", 1).apply();
                // The player screen is opened with playthis 1, the ad is shown if loaded, and this
                // activity then finishes.
                Intent intent = new Intent(VideoToMP3.this, MySongWithLib.class);
                intent.putExtra("playthis", 1);
                startActivity(intent);
                showInterstitial();
                finish();
            } else {
                Toast.makeText(VideoToMP3.this, "File size is very large!! please use small size Audio file.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
