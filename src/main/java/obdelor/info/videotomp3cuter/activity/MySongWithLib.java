/*
 * Plays audio files whose paths come from a stored list, under a three-tab library pager, with a
 * single static MediaPlayer and static view references shared by the whole screen. onCreate
 * restores the saved song, offset, loop, shuffle and play flag from playbackPrefs, rebuilds
 * playQueue through loadSongs and hands everything to startPlayback, which prepares the player and
 * posts progressUpdater. progressUpdater polls every 100 ms, moves the seek bar and time label,
 * and calls playSongAt when a song ends. onPause writes the state back and, below Android 8.0,
 * starts SongService while a song was playing. onResume stops that service, reads the state again
 * and rebuilds the player when nothing is playing.
 */
package obdelor.info.videotomp3cuter.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.material.tabs.TabLayout;

import app.ui.library.LibraryFragment;
import app.ui.library.MyMusicFragment;
import app.ui.library.PlaylistFragment;
import app.player.listener.CacheActivity;
import app.player.listener.LoopClickListener;
import app.player.listener.NextClickListener;
import app.player.listener.PreviousClickListener;
import app.player.listener.SeekBarListener;
import app.player.listener.ShuffleClickListener;
import app.media.StringListStore;
import app.model.SongItem;
import app.playback.PlaybackState;
import app.playback.ServiceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import obdelor.info.videotomp3cuter.MyApplication;
import obdelor.info.videotomp3cuter.NonSwipeableViewPager;
import obdelor.info.videotomp3cuter.R;
import obdelor.info.videotomp3cuter.servise.SongService;

/**
 * Nearly all state is static, so it is shared by every instance of this screen and can be reached
 * without a reference to the activity; instance holds the one most recently created in onCreate.
 */
public class MySongWithLib extends CacheActivity{
    /**
     * Index into playQueue of the current song; it is persisted under "songposition" and clamped
     * to 0 whenever it is past the end of the queue.
     */
    public static int songPosition=0;
    public static String songName;
    public static String totalDurationText;
    /**
     * playingState is 1 for playing and 0 for paused, mirrored in "isplaying"; currentDuration is
     * the offset in milliseconds that later prepares seek to.
     */
    public static int playingState,currentDuration=0;
    /**
     * arrayType is read from and saved under "arraytype", and the shown code handles 0, 1 and 2.
     * loopMode 1 repeats the current song at its end; shuffleMode 1 picks a random next song, but
     * only while loopMode is 0.
     */
    public static int arrayType=0,loopMode=0,shuffleMode=0;
    public Typeface typeface;
    public static ImageView playPauseButton,playNextButton,playPreviousButton,loopButton,shuffleButton,addSongPlaylistButton,closeButton;
    public static TextView playStatusView;
    public static TextView songNameView, totalDurationView, currentDurationView;
    public static SeekBar progressSeekBar = null;

    /**
     * Shared store for all saved playback state; its prefs field holds the scalar values and
     * getList reads the stored path lists. It must be assigned in onCreate before anything else
     * reads it.
     */
    public static StringListStore playbackPrefs;
    /**
     * Set to 1 when onPause starts SongService; while it is 1, onBackPressed and onResume take the
     * song index from PlaybackState.position instead of songPosition. The close button and back
     * press set it to 0 again.
     */
    public static int playBgMusicFlag=0;
    public static MySongWithLib instance;

    /**
     * Every song change releases the current instance and stores a new one here, so other code
     * must read this field again instead of keeping an older reference.
     */
    public static MediaPlayer mediaPlayer = new MediaPlayer();
    public int pendingIndex;

    public static LinearLayout playControlLayout;

    /**
     * Size of playQueue, kept in step by startPlayback and playSongAt; it is the bound for the
     * random index in shuffle mode.
     */
    public static int songCount = 0;

    //Model
    public ArrayList<SongItem> songItems = new ArrayList<>();
    /**
     * Entries built by loadSongs from the stored "musictemparray" list, in stored order; each
     * caller clears it first because loadSongs only appends.
     */
    public ArrayList<SongItem> playQueue = new ArrayList<>();
    /**
     * Taken from the launching intent's "playthis" extra. A value of 1 makes startPlayback reset
     * the saved offset to 0 and makes onBackPressed stop SongService.
     */
    public int playThisMode=0;

    /**
     * Chooses what the close button does: 0 acts as back, 1 resets the playlist page and sets this
     * back to 0.
     */
    public  static int closeMode=0;

    public PlaylistFragment currentFragment;

    public NonSwipeableViewPager viewPager;

    /**
     * Reset to 0 in onCreate. Only while it is 0 does onPause start the background service and
     * onResume rebuild the player.
     */
    public static int backgroundDepth=0;
    public static int clickCount;
    public static int pendingCount;

    //view
    public static TextView titleBarView;

    /**
     * Created with the no-argument constructor while the activity is built, so it is bound to the
     * main thread's Looper; all progress ticks run there.
     */
    public Handler handler = new Handler();

    /**
     * Holds the last path list read from storage; loadSongs overwrites it on every call.
     */
    public ArrayList<String> songPaths;

    /**
     * Takes the views, player and settings from the caller, stores them in the static fields and
     * plays the queue entry at position. With selectedPosition 0 the player seeks to
     * currentDuration, and with 1 it starts from the beginning; it starts only when the saved play
     * flag is 1. Afterwards it posts the progress tick and attaches the next, previous, loop,
     * shuffle and seek listeners. Any failure after the path is found is printed and the rest of
     * the setup is skipped.
     */
    @SuppressLint("WrongConstant")
    public void startPlayback(int pAudioType, final ImageView playPause, final TextView playStatus, ImageView playNext, ImageView playPrevious, final TextView songName, TextView totalDuration, TextView currentDuration, SeekBar progressSeekbar, MediaPlayer mediaplayer, int position, final ArrayList pPlayQueue, ImageView loopButton,  ImageView shuffleButton, LinearLayout playControlLayout, int pLoopMode, int pShuffleMode, StringListStore playbackPreferences) {
        String path = null;
        try {
            MySongWithLib.playbackPrefs = playbackPreferences;
            // The play flag comes from storage, not from a parameter, and decides below whether
            // the prepared player also starts.
            MySongWithLib.playingState = MySongWithLib.playbackPrefs.prefs.getInt("isplaying",0);
            // Mode 1 stores an offset of 0 and reads it back into currentDuration, so the seekTo
            // further down starts the song at its beginning.
            if (playThisMode==1){
                playbackPreferences.prefs.edit().putInt("currentduration",0).apply();
                MySongWithLib.currentDuration=MySongWithLib.playbackPrefs.prefs.getInt("currentduration",0);
                // pPlayQueue is a raw list, so each element is cast to SongItem; a position
                // outside the list throws here, the catch leaves path null, and the method returns
                // at the check below.
                SongItem item = (SongItem) pPlayQueue.get(position);
                path = item.path;
            }
            else {

                SongItem item = (SongItem) pPlayQueue.get(position);
                path = item.path;
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        // Returning here leaves every view, listener and the player untouched; showNoSongAlert
        // only writes a log line.
        if (path==null){
            showNoSongAlert("No Song Loaded!! Please select song to Play");
            return;
        }
        // This stored value is replaced by pAudioType a few lines down, and that value is saved
        // again after the player is prepared.
        MySongWithLib.arrayType=MySongWithLib.playbackPrefs.prefs.getInt("arraytype",0);
        MySongWithLib.playPauseButton = playPause;
        MySongWithLib.playStatusView = playStatus;
        MySongWithLib.playNextButton = playNext;
        MySongWithLib.playPreviousButton = playPrevious;
        MySongWithLib.songNameView = songName;
        MySongWithLib.totalDurationView = totalDuration;
        MySongWithLib.currentDurationView = currentDuration;
        MySongWithLib.progressSeekBar = progressSeekbar;
        MySongWithLib.mediaPlayer = mediaplayer;
        MySongWithLib.songPosition = position;
        // A copy is stored; when the caller passes this.playQueue itself, as onCreate does, the
        // field becomes a new list holding the same items.
        this.playQueue = new ArrayList<>(pPlayQueue);
        MySongWithLib.loopButton = loopButton;
        MySongWithLib.shuffleButton = shuffleButton;
        MySongWithLib.playControlLayout = playControlLayout;
        playControlLayout.setVisibility(View.VISIBLE);
        MySongWithLib.arrayType = pAudioType;
        MySongWithLib.loopMode = pLoopMode;
        MySongWithLib.shuffleMode = pShuffleMode;
        // songCount follows the queue size so the shuffle bound in progressUpdater matches the
        // list it indexes.
        songCount = playQueue.size();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        try
        {
            // Only a playing player is stopped here; the release further down covers a paused one
            // as well.
            if (MySongWithLib.mediaPlayer.isPlaying()) {
                MySongWithLib.mediaPlayer.stop();
                MySongWithLib.mediaPlayer.release();
            }

            // The retriever reads the file's metadata only to get its length, and it is released
            // before that value is parsed.
            retriever.setDataSource(path);
            String totalDurationValue = retriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            retriever.release();
            // The duration metadata is in milliseconds, whatever the variable name says. Minutes
            // and seconds are shown, so 205000 becomes "03:25", and hours from one hour on, so a
            // 65-minute track (3900000 ms) shows "01:05:00". If the key is missing, parseInt
            // fails and the catch below skips the rest of the setup.
            long totalSeconds = Integer.parseInt(totalDurationValue);
            int hours = (int) TimeUnit.MILLISECONDS.toHours(totalSeconds) % 24;
            int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(totalSeconds) % 60;
            int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(totalSeconds) % 60;
            String durationText = hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds)
                    : String.format("%02d:%02d", minutes, seconds);
            MySongWithLib.totalDurationView.setText(durationText);
            // The formatted text is saved so onResume can refill the total label without reading
            // the file's metadata again.
            playbackPreferences.prefs.edit().putString("totalduration",durationText).apply();


            // The label is the text after the last '/', so "/sdcard/Music/a.mp3" becomes "a.mp3";
            // with no slash, lastIndexOf gives -1 and the whole path is kept.
            playbackPreferences.prefs.edit().putString("songname",path.substring(path.lastIndexOf("/")+1)).apply();
            MySongWithLib.songName = playbackPreferences.prefs.getString("songname", "");

            MySongWithLib.songNameView.setText(MySongWithLib.songName);

            // The old player is released before a new instance replaces it, so a player that was
            // paused, not playing, also frees its resources. A second release is harmless.
            mediaPlayer.release();
            MySongWithLib.mediaPlayer = new MediaPlayer();
            MySongWithLib.mediaPlayer.setDataSource(path);

            // selectedPosition picks between resuming at the saved offset (0) and starting from
            // the top (1); onBackPressed sets it to 1 before leaving.
            if (MainActivity.selectedPosition==0) {
                MySongWithLib.mediaPlayer.prepare();
                MySongWithLib.mediaPlayer.seekTo(MySongWithLib.currentDuration);

                // With the flag at 0 the player is only prepared and stays paused until the play
                // button starts it.
                if (MySongWithLib.playingState == 1) {

                    MySongWithLib.mediaPlayer.start();
                    MySongWithLib.playStatusView.setText("isPlaying");
                    MySongWithLib.playPauseButton.setImageResource(R.drawable.btn_pause);

                }

            }else if (MainActivity.selectedPosition==1){
                MySongWithLib.mediaPlayer.prepare();
                if (MySongWithLib.playingState == 1) {

                    MySongWithLib.mediaPlayer.start();
                    MySongWithLib.playStatusView.setText("isPlaying");
                    MySongWithLib.playPauseButton.setImageResource(R.drawable.btn_pause);

                }

            }



            MySongWithLib.playbackPrefs.prefs.edit().putInt("arraytype", MySongWithLib.arrayType).apply();

            // The seek bar range is the player's duration in milliseconds, so progress and
            // playback position use the same unit.
            progressSeekBar.setMax(mediaPlayer.getDuration());
            progressSeekBar.setProgress(mediaPlayer.getCurrentPosition());


            // The first tick runs 100 ms later; after that progressUpdater reposts itself for as
            // long as "isplaying" is 1.
            handler.postDelayed(progressUpdater, 100);

            // These listeners receive this activity and are attached only once a song has been set
            // up without an exception.
            progressSeekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
            MySongWithLib.playNextButton.setOnClickListener(new NextClickListener(this));
            MySongWithLib.playPreviousButton.setOnClickListener(new PreviousClickListener(this));
            MySongWithLib.loopButton.setOnClickListener(new LoopClickListener(this));
            MySongWithLib.shuffleButton.setOnClickListener(new ShuffleClickListener(this));

        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        catch (RuntimeException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Switches playback to the queue entry at pPosition. It reloads the queue from storage, resets
     * an out-of-range index to 0, replaces the player, and starts the song without checking
     * playingState. It also updates the name, duration and seek bar views and posts a progress
     * tick. progressUpdater calls it when a song ends.
     */
    public void playSongAt(int pPosition){
        MySongWithLib.songPosition=pPosition;


        try{
            // All three cases clear and reload the same stored list; any other arrayType keeps the
            // queue as it was.
            switch (MySongWithLib.arrayType){
              case 0:
                  this.playQueue.clear();
                  loadSongs();
                  break;
            case 1:
                this.playQueue.clear();
                loadSongs();
                break;
            case 2:
                this.playQueue.clear();
                loadSongs();
                break;
        }
            MySongWithLib.songCount = playQueue.size();

    }catch(Exception e){
        Log.e("MySongWithLib", "playNextSong: "+e );
        e.printStackTrace();

    }
        // With an empty queue nothing is played and only the alert log is written.
        if (this.playQueue.size()>=1) {
            // Example: with 3 songs, index 3 fails the check, becomes 0 and is saved, so playback
            // wraps to the first song.
            if (!isValidPosition(MySongWithLib.songPosition)) {
                MySongWithLib.songPosition = 0;
                Log.e("MySongWithLib",   "Next Position:" + MySongWithLib.songPosition);
                MySongWithLib.playbackPrefs.prefs.edit().putInt("songposition",MySongWithLib.songPosition).apply();

            }
            String songpath = this.playQueue.get(MySongWithLib.songPosition).path;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.release();

                }

                retriever.setDataSource(songpath);
                String totalDuration = retriever
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                retriever.release();
                long totalSeconds = Integer.parseInt(totalDuration);
                int hours = (int) TimeUnit.MILLISECONDS.toHours(totalSeconds) % 24;
                int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(totalSeconds) % 60;
                int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(totalSeconds) % 60;
                String durationText = hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds)
                        : String.format("%02d:%02d", minutes, seconds);
                // Unlike startPlayback, this path does not save the duration text under
                // "totalduration".
                MySongWithLib.totalDurationView.setText(durationText);


                MySongWithLib.playbackPrefs.prefs.edit().putString("songname",songpath.substring(songpath.lastIndexOf("/")+1)).apply();
                MySongWithLib.songName = MySongWithLib.playbackPrefs.prefs.getString("songname", "");
                songNameView.setText(MySongWithLib.songName);


                // As in startPlayback, the previous instance is released, also when it was paused,
                // before a new player replaces it.
                mediaPlayer.release();
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(songpath);
                mediaPlayer.prepare();
                // The saved "isplaying" value is left unchanged here, so the tick chain goes on
                // only if that value was already 1.
                mediaPlayer.start();

                playStatusView.setText("isPlaying");
                playPauseButton.setImageResource(R.drawable.btn_pause);
                progressSeekBar.setMax(mediaPlayer.getDuration());
                progressSeekBar.setProgress(mediaPlayer.getCurrentPosition());

                handler.postDelayed(progressUpdater,100);


            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            showNoSongAlert("No Song Loaded!! Please select song to Play");
        }
    }

    /**
     * Pauses the player and saves the song, offset, loop and shuffle state before the screen
     * closes, so the next onCreate can restore them.
     */
    @Override
    public void onBackPressed() {

        Log.e("MySongWithLib","onBackPressed:>>>>>>>>>>>>>>>>>>>>>>>>> "+backgroundDepth);
        if (mediaPlayer != null){
            if(mediaPlayer.isPlaying()){
                mediaPlayer.pause();
            }
        }
        if (playThisMode==1){
            stopSongService();
        }
        // Setting this to 1 makes the next startPlayback start the song from the beginning instead
        // of seeking.
        MainActivity.selectedPosition=1;
        MySongWithLib.playbackPrefs.prefs.edit().putInt("arraytype",MySongWithLib.arrayType).apply();
        Log.e("MySongWithLib","onBackPressed:>>>>>>>>>>>>>>>>>>>>>>>>> "+playBgMusicFlag);
        // After onPause has started SongService, the saved index comes from PlaybackState.position
        // rather than songPosition, and the flag is cleared.
        if(playBgMusicFlag==1){
            playBgMusicFlag=0;
            MySongWithLib.playbackPrefs.prefs.edit().putInt("songposition",  PlaybackState.position).apply();
        }
        else {
            MySongWithLib.playbackPrefs.prefs.edit().putInt("songposition", MySongWithLib.songPosition).apply();
        }
        MySongWithLib.playbackPrefs.prefs.edit().putString("songname",MySongWithLib.songNameView.getText().toString()).apply();
        MySongWithLib.playbackPrefs.prefs.edit().putString("totalduration",MySongWithLib.totalDurationView.getText().toString()).apply();
        // The position is in milliseconds; onCreate reads it back into currentDuration for the
        // next seek.
        MySongWithLib.playbackPrefs.prefs.edit().putInt("currentduration",MySongWithLib.mediaPlayer.getCurrentPosition()).apply();
        MySongWithLib.playbackPrefs.prefs.edit().putInt("loopsong",MySongWithLib.loopMode).apply();
        MySongWithLib.playbackPrefs.prefs.edit().putInt("shufflesong",MySongWithLib.shuffleMode).apply();
        // super runs after all the saves, so the state is written before the activity finishes.
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag is set before the content view is inflated.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mysong_with_lib);

        instance=this;

        // A banner ad is created, added to the layout's banner container and asked to load.
        AdView adView = new AdView(this, "YOUR_FACEBOOK_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        // Find the Ad Container
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);
        // Add the ad view to your activity layout
        adContainer.addView(adView);
        // Request an ad
        adView.loadAd();

        // The playlist from assets is copied and loaded first; a failure here is only printed and
        // the screen carries on.
        try {
            MyApplication.getInstance().copyPlaylistFromAssets();
            MyApplication.getInstance().loadPlaylistSongs();
        }
        catch (Exception e){
            e.printStackTrace();

        }


        MySongWithLib.backgroundDepth=0;
        Log.e("MySongWithLib","oncreate :<<<<<<<<<<<<<<<<<<<<<<<<<<<< "+MySongWithLib.backgroundDepth);

        // This font is applied to the duration and song name labels further down.
        this.typeface = Typeface.createFromAsset(getAssets(), "fonts/cenctury.ttf");

        // The playlist folder on external storage is created if it is missing; the result of
        // mkdirs is not checked.
        File playlistPath=new File(Environment.getExternalStorageDirectory()+"/VideoToMP3/playlist");
        if (!playlistPath.exists()){
            playlistPath.mkdirs();
        }

        // Every later read of saved state goes through this store, so it must be created before
        // the restore below and before startPlayback. A new instance replaces the static one on
        // each onCreate.
        MySongWithLib.playbackPrefs = new StringListStore(getApplicationContext());

        Intent intent=getIntent();
        if (intent!=null){
            // Without the "playthis" extra the mode is 0.
            playThisMode=intent.getIntExtra("playthis",0);

        }
        titleBarView=(TextView)findViewById(R.id.myTitleBar);
        this.songItems.clear();
        MyApplication.getInstance().loadScannedSongs();

        this.titleBarView = findViewById(R.id.myTitleBar);
        this.viewPager = findViewById(R.id.viewpager);

        // Set up fragments
        setupViewPager(viewPager);
        viewPager.setOffscreenPageLimit(0);

        playControlLayout=(LinearLayout)findViewById(R.id.playControl);
        addSongPlaylistButton=(ImageView)findViewById(R.id.addSongPlaylist);
        closeButton=(ImageView)findViewById(R.id.close_btn_images);
        // In mode 1 the button resets PlaylistFragment.viewMode, hides the add-song button, shows
        // the playlist header and reloads playlists through a new PlaylistFragment instance; in
        // mode 0 it behaves like the back key.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                playBgMusicFlag=0;
                currentFragment=new PlaylistFragment();
                if (closeMode == 0) {

                    onBackPressed();
                }else if (closeMode==1){
                    closeMode=0;
                    PlaylistFragment.viewMode=0;
                    addSongPlaylistButton.setVisibility(View.GONE);
                    PlaylistFragment.addPlaylistLayout.setVisibility(View.VISIBLE);
                    currentFragment.loadPlaylists(getApplicationContext());
                }


            }
        });
        addSongPlaylistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        playStatusView = (TextView) findViewById(R.id.play_stop);
        playPauseButton = (ImageView) findViewById(R.id.btn_play_pause);
        // The status text is used as the play state: "isPlaying" pauses, any other text starts.
        // Each branch saves the new flag; only starting reposts the tick, because a tick that
        // reads 0 does not repost itself.
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    // The check is on the stored path list, not on playQueue.
                    if (!hasSongs()) {
                        showNoSongAlert("No Song Loaded!!  Please select song to Play");
                    } else if (MySongWithLib.playStatusView.getText().equals("isPlaying")) {
                        MySongWithLib.mediaPlayer.pause();
                        MySongWithLib.playingState = 0;
                        MySongWithLib.playStatusView.setText("isPause");
                        MySongWithLib.playPauseButton.setImageResource(R.drawable.btn_play_song);
                        MySongWithLib.playbackPrefs.prefs.edit().putInt("isplaying", MySongWithLib.playingState).apply();
                    } else {
                        MySongWithLib.mediaPlayer.start();
                        MySongWithLib.playingState = 1;
                        MySongWithLib.playStatusView.setText("isPlaying");
                        MySongWithLib.playPauseButton.setImageResource(R.drawable.btn_pause);
                        MySongWithLib.playbackPrefs.prefs.edit().putInt("isplaying", MySongWithLib.playingState).apply();
                        handler.postDelayed(progressUpdater,100);
                    }

            }
        });

        progressSeekBar = (SeekBar) findViewById(R.id.lib_seekbar);
        // SRC_IN tints the progress drawable solid white while keeping its shape.
        progressSeekBar.getProgressDrawable().setColorFilter(
                Color.WHITE, PorterDuff.Mode.SRC_IN);
        MySongWithLib.totalDurationView = (TextView) findViewById(R.id.total_duration);
        MySongWithLib.totalDurationView.setTypeface(this.typeface);
        MySongWithLib.currentDurationView = (TextView) findViewById(R.id.current_duration);
        MySongWithLib.currentDurationView.setTypeface(this.typeface);
        MySongWithLib.songNameView = (TextView) findViewById(R.id.songName);
        // Selecting the TextView is what allows a marquee-ellipsized label to scroll.
        MySongWithLib.songNameView.setSelected(true);
        MySongWithLib.songNameView.setTypeface(this.typeface);
        MySongWithLib.playNextButton = (ImageView) findViewById(R.id.playNext);
        MySongWithLib.playPreviousButton = (ImageView) findViewById(R.id.playPrivous);
        MySongWithLib.loopButton = (ImageView) findViewById(R.id.btnLoopSong);
        MySongWithLib.shuffleButton = (ImageView) findViewById(R.id.btnShuffleSong);


        // Each saved value falls back to 0 or an empty string when nothing was stored.
        arrayType=playbackPrefs.prefs.getInt("arraytype",0);
        MySongWithLib.songName = MySongWithLib.playbackPrefs.prefs.getString("songname","");
        MySongWithLib.songPosition = MySongWithLib.playbackPrefs.prefs.getInt("songposition",0);
        MySongWithLib.totalDurationText = MySongWithLib.playbackPrefs.prefs.getString("totalduration","");
        MySongWithLib.currentDuration = MySongWithLib.playbackPrefs.prefs.getInt("currentduration",0);
        MySongWithLib.loopMode = MySongWithLib.playbackPrefs.prefs.getInt("loopsong",0);
        MySongWithLib.shuffleMode = MySongWithLib.playbackPrefs.prefs.getInt("shufflesong",0);
        MySongWithLib.playingState = MySongWithLib.playbackPrefs.prefs.getInt("isplaying",0);

        // This first pass fills the queue. In case 1 with mode 1, songPaths is first read from
        // "mymusicstorearray", and loadSongs then overwrites it with "musictemparray".
        this.songItems.clear();
        try{
            switch (MySongWithLib.arrayType){
                case 0:
                    this.playQueue.clear();
                    loadSongs();
                    break;
                case 1:
                    if (playThisMode==1){
                        songPaths =  MySongWithLib.playbackPrefs.getList("mymusicstorearray");
                        this.playQueue.clear();
                    }else{
                        this.playQueue.clear();
                    }

                    loadSongs();
                    break;
                case 2:

                    this.playQueue.clear();
                    loadSongs();
                    break;
            }
        }catch(Exception e){
            e.printStackTrace();

        }

        // The icons reflect the saved modes, white for 0 and black for 1; any other value keeps
        // the layout's image.
        if (MySongWithLib.loopMode == 0) {

            MySongWithLib.loopButton.setImageResource(R.drawable.btn_loop_white);
        } else if (MySongWithLib.loopMode == 1) {

            MySongWithLib.loopButton.setImageResource(R.drawable.btn_loop_black);
        }
        if (MySongWithLib.shuffleMode == 0) {

            MySongWithLib.shuffleButton.setImageResource(R.drawable.btn_shuffle_white);
        } else if (MySongWithLib.shuffleMode == 1) {
            MySongWithLib.shuffleButton.setImageResource(R.drawable.btn_shuffle_black);
        }
        // The queue is cleared again before loading, so the earlier pass does not leave
        // duplicates. An index past the end is reset to 0 and saved; for example, saved position 5
        // with 3 songs becomes 0.
        switch (MySongWithLib.arrayType) {
            case 0:
                this.playQueue.clear();
                loadSongs();
                if (this.playQueue.size()<=MySongWithLib.songPosition){
                    MySongWithLib.songPosition=0;
                    MySongWithLib.playbackPrefs.prefs.edit().putInt("songposition",MySongWithLib.songPosition).apply();

                }
                // arrayType is 0 in this branch, so it is passed like the literal values in the
                // other two branches.
                startPlayback(arrayType, playPauseButton,  playStatusView, playNextButton, playPreviousButton,
                        songNameView, totalDurationView, currentDurationView, progressSeekBar,MySongWithLib.mediaPlayer ,
                        MySongWithLib.songPosition, playQueue, loopButton, shuffleButton,playControlLayout
                        , MySongWithLib.loopMode, MySongWithLib.shuffleMode, playbackPrefs);
                break;
            case 1:
                this.playQueue.clear();
                loadSongs();
                if (this.playQueue.size()<=MySongWithLib.songPosition){
                    MySongWithLib.songPosition=0;
                    MySongWithLib.playbackPrefs.prefs.edit().putInt("songposition",MySongWithLib.songPosition).apply();

                }
                startPlayback(1, playPauseButton, playStatusView, playNextButton, playPreviousButton, songNameView,
                        totalDurationView, currentDurationView, progressSeekBar, mediaPlayer,songPosition, playQueue, loopButton,
                        shuffleButton,playControlLayout, loopMode, shuffleMode, playbackPrefs);
                break;
            case 2:
                this.playQueue.clear();
                loadSongs();
                if (this.playQueue.size()<=MySongWithLib.songPosition){
                    MySongWithLib.songPosition=0;
                    MySongWithLib.playbackPrefs.prefs.edit().putInt("songposition",MySongWithLib.songPosition).apply();

                }
                startPlayback(2, playPauseButton, playStatusView, playNextButton,
                        playPreviousButton, songNameView, totalDurationView, currentDurationView, progressSeekBar,
                        mediaPlayer, songPosition, playQueue, loopButton, shuffleButton,
                        playControlLayout, loopMode, shuffleMode, playbackPrefs);
                break;
        }

        // With exactly one stored song, next and previous are dimmed to 30% opacity; their click
        // listeners stay attached.
        if (getTempSongCount() == 1) {
            MySongWithLib.playNextButton.setAlpha(0.3f);
            MySongWithLib.playPreviousButton.setAlpha(0.3f);
        } else {
            MySongWithLib.playNextButton.setAlpha(1.0f);
            MySongWithLib.playPreviousButton.setAlpha(1.0f);
        }

    }

    /**
     * Saves the full state, records the index and offset in PlaybackState, and pauses the player.
     * Below Android 8.0, it then starts SongService if a song was playing and the service is not
     * running. The saved play flag keeps its value through the pause, so a song that was playing
     * resumes in onResume.
     */
    @Override
    public void onPause() {
        Log.e("MySongWithLib", "onPause: ");
        if (MySongWithLib.mediaPlayer!=null){

           playbackPrefs.prefs.edit().putInt("arraytype",MySongWithLib.arrayType).apply();

           MySongWithLib.playbackPrefs.prefs.edit().putString("songname",MySongWithLib.songNameView.getText().toString()).apply();
            PlaybackState.position=MySongWithLib.songPosition;
            MySongWithLib.playbackPrefs.prefs.edit().putInt("songposition",MySongWithLib.songPosition).apply();
            MySongWithLib.playbackPrefs.prefs.edit().putString("totalduration",MySongWithLib.totalDurationView.getText().toString()).apply();
            MySongWithLib.playbackPrefs.prefs.edit().putInt("currentduration",MySongWithLib.mediaPlayer.getCurrentPosition()).apply();
            // PlaybackState receives the same millisecond offset that was just saved under
            // "currentduration".
            PlaybackState.seekPosition=MySongWithLib.mediaPlayer.getCurrentPosition();
            MySongWithLib.playbackPrefs.prefs.edit().putInt("loopsong",MySongWithLib.loopMode).apply();
            MySongWithLib.playbackPrefs.prefs.edit().putInt("shufflesong",MySongWithLib.shuffleMode).apply();
            MySongWithLib.playbackPrefs.prefs.edit().putInt("isplaying",MySongWithLib.playingState).apply();
            MySongWithLib.mediaPlayer.pause();
            MySongWithLib.playStatusView.setText("isPause");
            MySongWithLib.playPauseButton.setImageResource(R.drawable.btn_play_song);
        }
        Log.e("MySongWithLib","onPause :<<<<<<<<<<<<<<<<<<<<<<<<<<<< "+MySongWithLib.backgroundDepth);
        // Only when backgroundDepth is 0 is the ready flag cleared and the service considered.
        if (MySongWithLib.backgroundDepth==0) {
            PlaybackState.ready=false;
            if (MySongWithLib.playingState == 1) {
                PlaybackState.ready=false;
                PlaybackState.position=MySongWithLib.songPosition;
                // From Android 8.0 on, this method never starts the service.
                if(Build.VERSION.SDK_INT  < Build.VERSION_CODES.O) {
                    if (!ServiceUtils.isServiceRunning(SongService.class.getName(),getApplicationContext()))
                    {
                        // The song name is saved again right before the service starts.
                        MySongWithLib.playbackPrefs.prefs.edit().putString("songname",MySongWithLib.songNameView.getText().toString()).apply();
                        startService(new Intent(getApplicationContext(), SongService.class));
                        // Marks that the service took over, so onBackPressed and onResume use
                        // PlaybackState.position.
                        playBgMusicFlag=1;
                        Log.e("MySongWithLib","onPause :>>>>>>>>>>>>>>>>>>>>>>>>> "+playBgMusicFlag);
                    }
                }
            }
        }
        Log.e("MySongWithLib", " --------------------------------onPause-------------------------------------");
        Log.e("MySongWithLib", "onPause: ARRAY_TYPE:" + MySongWithLib.arrayType);
        Log.e("MySongWithLib", "onPause: SONG_NAME:" + MySongWithLib.songNameView.getText().toString());
        Log.e("MySongWithLib", "onPause: SONG_POSITION:" + MySongWithLib.songPosition);
        Log.e("MySongWithLib", "onPause: TOTAL_DURATION:" + MySongWithLib.totalDurationView.getText().toString());
        Log.e("MySongWithLib", "onPause: CURRENT_DURATION:" + MySongWithLib.currentDuration);
        Log.e("MySongWithLib", "onPause: LOOP_SONG:" + MySongWithLib.loopMode);
        Log.e("MySongWithLib", "onPause: SHUFFLE_SONG:" + MySongWithLib.shuffleMode);
        Log.e("MySongWithLib", "onPause: playBGMusic:" + playBgMusicFlag);
        Log.e("MySongWithLib", "onPause: IS_PLAYING:" + MySongWithLib.playingState);
        Log.e("MySongWithLib", "----------------------------------onPause-----------------------------------");
        // super runs last, after the state is saved and the player is paused.
        super.onPause();
    }

    @Override
    public void onResume() {

        // The saved offset is used unless, below Android 8.0, SongService has a player that is
        // playing, in which case its current position is used; a service player that exists but is
        // paused leaves the saved value in place.
        MySongWithLib.currentDuration = MySongWithLib.playbackPrefs.prefs.getInt("currentduration",0);
        if(Build.VERSION.SDK_INT  < Build.VERSION_CODES.O){
            if (SongService.mediaPlayer==null) {
                MySongWithLib.currentDuration = MySongWithLib.playbackPrefs.prefs.getInt("currentduration",0);
            }else{
                if (SongService.mediaPlayer.isPlaying()){
                    MySongWithLib.currentDuration = SongService.mediaPlayer.getCurrentPosition();
                }

            }
        }

            // The service position above is read before the service is stopped.
            stopSongService();
        Log.e("MySongWithLib", "onResume: StopBGMuysic");

        // The fields are reloaded from storage, which onPause wrote just before.
        MySongWithLib.arrayType=MySongWithLib.playbackPrefs.prefs.getInt("arraytype",0);
        MySongWithLib.songName = MySongWithLib.playbackPrefs.prefs.getString("songname","");
        MySongWithLib.songPosition = MySongWithLib.playbackPrefs.prefs.getInt("songposition",0);
        MySongWithLib.totalDurationText = MySongWithLib.playbackPrefs.prefs.getString("totalduration","");
        MySongWithLib.loopMode = MySongWithLib.playbackPrefs.prefs.getInt("loopsong",0);
        MySongWithLib.shuffleMode = MySongWithLib.playbackPrefs.prefs.getInt("shufflesong",0);
        MySongWithLib.playingState = MySongWithLib.playbackPrefs.prefs.getInt("isplaying",0);

        Log.e("MySongWithLib", " --------------------------------onResume-------------------------------------");
        Log.e("MySongWithLib", "onResume: ARRAY_TYPE:" + MySongWithLib.arrayType);
        Log.e("MySongWithLib", "onResume: SONG_NAME:" + MySongWithLib.songName);
        Log.e("MySongWithLib", "onResume: SONG_POSITION:" + MySongWithLib.songPosition);
        Log.e("MySongWithLib", "onResume: TOTAL_DURATION:" + MySongWithLib.totalDurationText);
        Log.e("MySongWithLib", "onResume: CURRENT_DURATION:" + MySongWithLib.currentDuration);
        Log.e("MySongWithLib", "onResume: LOOP_SONG:" +  MySongWithLib.loopMode);
        Log.e("MySongWithLib", "onResume: SHUFFLE_SONG:" + MySongWithLib.shuffleMode);
        Log.e("MySongWithLib", "onResume: IS_PLAYING:" +  MySongWithLib.playingState);
        Log.e("MySongWithLib", "----------------------------------onResume-----------------------------------");
        // The player is rebuilt only when nothing is playing and backgroundDepth is 0; otherwise
        // the current player continues.
        if(!MySongWithLib.mediaPlayer.isPlaying()) {
            Log.e("MySongWithLib", "onPause :<<<<<<<<<<<<<<<<<<<<<<<<<<<< " + MySongWithLib.backgroundDepth);
            if (MySongWithLib.backgroundDepth == 0) {
                PlaybackState.ready = false;
                if(Build.VERSION.SDK_INT  < Build.VERSION_CODES.O) {
                    stopService(new Intent(getApplicationContext(), SongService.class));
                }
                if (MySongWithLib.mediaPlayer != null) {

                    MySongWithLib.mediaPlayer.stop();

                    String path = null;
                    this.playQueue.clear();
                    // Both queues are cleared before the reload, so neither keeps entries from the
                    // previous list.
                    PlaybackState.playlist.clear();
                    try {

                        // arrayType values other than 0, 1 or 2 leave the queue empty, so the
                        // lookup below throws and path stays null.
                        if (MySongWithLib.arrayType == 0 || MySongWithLib.arrayType == 1 || MySongWithLib.arrayType == 2) {
                            this.playQueue.clear();
                            loadSongs();

                        }


                        if (getTempSongCount() == 1) {
                            MySongWithLib.playNextButton.setAlpha(0.3f);
                            MySongWithLib.playPreviousButton.setAlpha(0.3f);
                        } else {
                            MySongWithLib.playNextButton.setAlpha(1.0f);
                            MySongWithLib.playPreviousButton.setAlpha(1.0f);
                        }
                        // The index source depends on the flag set by onPause; the flag is not
                        // cleared here.
                        if (playBgMusicFlag != 1) {
                            Log.e("MySongWithLib", "onResume :>>>>>>>>>>>>>>>>>>>>>>>>> " + playBgMusicFlag);
                            // songPosition is not clamped on this path; an index past the end
                            // throws, and the catch below only logs the null path.
                            path = this.playQueue.get(MySongWithLib.songPosition).path;


                            Log.e("MySongWithLib", "onResume SongPath: " + path);
                            MySongWithLib.songCount = playQueue.size();
                            Log.e("MySongWithLib", "onResume: SONG_POSITION:" + MySongWithLib.songPosition);
                        }
                        else {
                            Log.e("MySongWithLib", "onResume :>>>>>>>>>>> invalid >>>>>>>>>>>>>> " + playBgMusicFlag);
                            path = this.playQueue.get(PlaybackState.position).path;
                            Log.e("MySongWithLib", " onResume SongPath: " + path);
                            MySongWithLib.songCount = playQueue.size();
                            Log.e("MySongWithLib", "onResume: SONG_POSITION:" + PlaybackState.position);

                        }
                    } catch (Exception e) {

                        // The path is logged at ASSERT priority; when it is still null, the next
                        // block's substring call throws and is caught, so no player is prepared.
                        Log.println(Log.ASSERT, "MySongWithLib", path + "");

                    }

                    try {

                        // The total label uses the saved text instead of reading the file's
                        // metadata again.
                        MySongWithLib.totalDurationView.setText(MySongWithLib.totalDurationText);

                        MySongWithLib.playbackPrefs.prefs.edit().putString("songname",path.substring(path.lastIndexOf("/")+1)).apply();
                        MySongWithLib.songName = MySongWithLib.playbackPrefs.prefs.getString("songname", "");
                        MySongWithLib.songNameView.setText(MySongWithLib.songName);

                        MySongWithLib.mediaPlayer.release();
                        MySongWithLib.mediaPlayer = new MediaPlayer();
                        MySongWithLib.mediaPlayer.setDataSource(path);
                        MySongWithLib.mediaPlayer.prepare();
                        MySongWithLib.mediaPlayer.seekTo(MySongWithLib.currentDuration);
                        // The player always seeks to the saved offset but starts only when the
                        // restored flag is 1.
                        if (MySongWithLib.playingState == 1) {

                            MySongWithLib.mediaPlayer.start();
                            MySongWithLib.playStatusView.setText("isPlaying");
                            MySongWithLib.playPauseButton.setImageResource(R.drawable.btn_pause);


                        }
                        MySongWithLib.progressSeekBar.setMax(MySongWithLib.mediaPlayer.getDuration());
                        MySongWithLib.progressSeekBar.setProgress(MySongWithLib.mediaPlayer.getCurrentPosition());
                        // A new tick starts the progress polling on the rebuilt player.
                        handler.postDelayed(progressUpdater, 100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        super.onResume();
    }

    /**
     * No dialog is shown; the message only goes to the error log.
     */
    public void showNoSongAlert(String message) {
        Log.e("MySongWithLib","noSongAlert: "+message);
    }

    /**
     * Runs on the main handler every 100 ms while the stored "isplaying" value is 1, refreshing
     * the elapsed label and seek bar. For example, 65000 ms shows "01:05". When the elapsed text
     * equals the total label, it picks the next song from the loop and shuffle modes. It reposts
     * before that end check, so polling continues across song changes.
     */
    public Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            try{
            // The stored flag is read on each tick; once the play button stores 0, the next tick
            // does nothing and does not repost, which ends the chain.
            if (MySongWithLib.playbackPrefs.prefs.getInt("isplaying",0) == 1) {
                int currentPlayPosition = mediaPlayer.getCurrentPosition();
                long totalSeconds = currentPlayPosition;
                int hours = (int) TimeUnit.MILLISECONDS.toHours(totalSeconds) % 24;
                int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(totalSeconds) % 60;
                int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(totalSeconds) % 60;
                String currentTimeText = hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds)
                        : String.format("%02d:%02d", minutes, seconds);

                MySongWithLib.currentDurationView.setText(currentTimeText);
                MySongWithLib.progressSeekBar.setProgress(currentPlayPosition);

                handler.postDelayed(this, 100);

                // A finished song is detected by text, not by a completion callback. The elapsed
                // time in the same format must equal the total-duration label. For a 205000 ms
                // track both read "03:25", so the step below runs during the last second. Until
                // then the method returns here, and the tick reposted above keeps polling.
                if (!MySongWithLib.totalDurationView.getText().toString().equals(currentTimeText)) {
                    // Skip next step if song not completed
                    return;
                }

                // End of song with loop off: shuffle picks a random index, and otherwise the index
                // advances and wraps to 0 past the end. For example, with 3 songs at index 2, the
                // index becomes 3, fails isValidPosition and is set to 0. With loop on, the same
                // index plays again, and other mode values do nothing.
                if (loopMode == 0) {
                    if (shuffleMode == 1) {
                        // The random index is between 0 and songCount minus 1 and can repeat the
                        // current song; a songCount of 0 throws, and the catch below prints it.
                        int randomPosition = new Random().nextInt(songCount);

                        Log.e("MySongWithLib", "Random Position:" + randomPosition);


                        // Only the saved value is set here; playSongAt assigns songPosition
                        // itself.
                        MySongWithLib.playbackPrefs.prefs.edit().putInt("songposition",randomPosition).apply();
                        playSongAt(randomPosition);
                    } else if (shuffleMode == 0) {

                        MySongWithLib.songPosition++;
                        Log.e("MySongWithLib", "on Complate play next song Position:" + MySongWithLib.songPosition);
                        if (isValidPosition(MySongWithLib.songPosition)) {
                            Log.e("MySongWithLib", "Play next song Position:" + MySongWithLib.songPosition);
                            MySongWithLib.playbackPrefs.prefs.edit().putInt("songposition",MySongWithLib.songPosition).apply();
                            playSongAt(MySongWithLib.songPosition);
                        }else {
                            MySongWithLib.songPosition=0;
                            Log.e("MySongWithLib", "Complate song new Position:" + MySongWithLib.songPosition);
                            MySongWithLib.playbackPrefs.prefs.edit().putInt("songposition",MySongWithLib.songPosition).apply();
                            playSongAt(MySongWithLib.songPosition);
                        }
                    }

                } else if (loopMode == 1) {
                    Log.e("MySongWithLib", "Reapeat song Position:" + MySongWithLib.songPosition);
                    playSongAt(MySongWithLib.songPosition);
                }
            }
            }catch (Exception e){

                e.printStackTrace();
            }
        }
    };


    /**
     * Only the upper bound is checked: with 3 items, 2 gives true and 3 gives false, and a
     * negative index also gives true.
     */
    public boolean isValidPosition(int position) {
        return position < this.playQueue.size();
    }


    /**
     * The progress tick is removed and the player is stopped and released after super.onDestroy.
     * Because the player is static, it would otherwise outlive this screen; a new one is left for
     * the next screen to take over.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(progressUpdater);
        if (MySongWithLib.mediaPlayer != null) {
            MySongWithLib.mediaPlayer.stop();
            MySongWithLib.mediaPlayer.release();
            MySongWithLib.mediaPlayer = new MediaPlayer();
        }
    }


    /**
     * Builds the pager with Library, My Music and Playlist as pages 0, 1 and 2, links the tab
     * strip to it, and opens page 1.
     */
    private void setupViewPager(NonSwipeableViewPager viewPager) {
        SectionsPagerAdapter adapter = new SectionsPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new LibraryFragment(), "Library");
        adapter.addFragment(new MyMusicFragment(), "My Music");
        adapter.addFragment(new PlaylistFragment(), "Playlist");
        // The adapter is set before setupWithViewPager, so the tabs are created from its page
        // titles.
        viewPager.setAdapter(adapter);
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);

        viewPager.setCurrentItem(1); // Focus on My Music by default
    }

    /**
     * Counts the paths in the stored "musictemparray" list and returns 0 if reading it throws;
     * onCreate and onResume use the count to dim next and previous when it is 1.
     */
    public int getTempSongCount()
    {
        try
        {
            return MySongWithLib.playbackPrefs.getList("musictemparray").size();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Appends one SongItem per stored path, in stored order, without clearing first; that is why
     * every caller clears playQueue beforehand. An empty stored list adds nothing.
     */
    public void loadSongs() {


        String path;
            songPaths =  MySongWithLib.playbackPrefs.getList("musictemparray");
            for (int i = 0; i < songPaths.size(); i++) {
                path = songPaths.get(i);
                SongItem songItem = new SongItem();
                songItem.path = path;
                this.playQueue.add(songItem);
                Log.e("MySongWithLib", "addSong: "+path);

            }

    }
   /**
    * True when the stored "musictemparray" list holds at least one path; any exception while
    * reading it gives false.
    */
   public boolean hasSongs(){
        boolean flag=false;
       try
       {
           if( MySongWithLib.playbackPrefs.getList("musictemparray").size()>=1)
           {
               flag=true;
           }else {
               flag=false;
           }
           return flag;
      }
       catch (Exception e)
       {
           e.printStackTrace();
           return false;
       }
   }

    //fragments

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        /**
         * Two parallel lists, kept aligned by addFragment, so index i gives both the page and its
         * tab title.
         */
        public final List<Fragment> fragments = new ArrayList<>();
        public final List<String> titles = new ArrayList<>();

        public SectionsPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        // Number of pages
        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // The stored instance is returned each time instead of a new one; a position outside
            // the list throws.
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        /**
         * Pages are added only in setupViewPager, before setAdapter; pages added later would not
         * be shown until the adapter's notifyDataSetChanged ran.
         */
        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }
    }
    /**
     * Below Android 8.0 this clears the ready flag and stops SongService if it is running; on
     * newer versions it does nothing.
     */
    public void stopSongService() {
        if(Build.VERSION.SDK_INT  < Build.VERSION_CODES.O) {
            PlaybackState.ready = false;
            if (ServiceUtils.isServiceRunning(SongService.class.getName(), getApplicationContext())) {
                stopService(new Intent(getApplicationContext(), SongService.class));

            }
        }

    }

}
