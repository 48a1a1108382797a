/*
 * Plays the song list taken from MainActivity and keeps a foreground notification with previous,
 * play/pause, next and close buttons in step with it. onCreate opens the song at MainActivity's
 * current index and starts it at the saved position, and onStartCommand then dispatches on the
 * intent's action. The start-foreground action builds both notification layouts, wires every
 * button to a PendingIntent that sends its own action back to this service, and posts the
 * notification. The other actions reuse those views and that notification, so the start action has
 * to arrive first. After each change the notification is posted again under id 101, so the new
 * track name or button icon appears.
 */
package obdelor.info.videotomp3cuter.servise;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import app.model.SongItem;
import app.media.StringListStore;

import java.io.IOException;
import java.util.ArrayList;

import obdelor.info.videotomp3cuter.R;
import obdelor.info.videotomp3cuter.activity.MainActivity;

/**
 * Foreground service that plays MainActivity's song list with a custom notification. The player,
 * playlist and index are static and shared with other classes; the player is released at destroy.
 */
public class StatusBarPlayService extends Service {
    /**
     * Layouts for the collapsed and expanded notification; the start action builds them, and the
     * prev, next and play actions edit them in place.
     */
    public RemoteViews expandedView;
    public RemoteViews collapsedView;
    /**
     * Never shown on screen; its text, "isPlaying" or "isPause", is the play state that the play
     * action toggles on.
     */
    public static  TextView statusText;
    /**
     * File-name part of the current song's path, shown in both notification layouts.
     */
    public static String trackName;
    /**
     * onCreate replaces this with a reference to MainActivity.songList itself, so both classes
     * read the same list object.
     */
    public static ArrayList<SongItem> playlist = new ArrayList<>();
    public static MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Position in playlist of the song being played; prev and next move it and wrap around at both
     * ends.
     */
    public static int currentIndex = 0;
    /**
     * Start offset in milliseconds for the first song, read from the "currentduration" preference.
     */
    public static int savedPosition = 0;
    /**
     * Built once by the start action and posted again after every later change to the views.
     */
    public Notification notification;
    public StringListStore preferences;
    /**
     * The service is started only, never bound; returning null refuses binding.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The static player may still be playing from an earlier instance of this service, so it
        // is stopped before being replaced below.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }

        preferences = new StringListStore(getApplicationContext());
        statusText = new TextView(getApplicationContext());
        // Defaults to 0 when nothing was saved, so in that case the song starts from its
        // beginning.
        savedPosition = preferences.prefs.getInt("currentduration", 0);
        playlist = MainActivity.songList;
        currentIndex = MainActivity.currentIndex;
        String songPath = playlist.get(currentIndex).path;
        // lastIndexOf gives -1 when the path has no slash, so +1 yields 0 and the whole path is
        // kept; "/music/a.mp3" gives "a.mp3".
        trackName = songPath.substring(songPath.lastIndexOf("/") + 1);
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(songPath);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        try {
            // prepare is synchronous, so the seekTo and start below run on a player that is
            // already prepared.
            mediaPlayer.prepare();
        } catch ( IOException e) {
            e.printStackTrace();
            return;
        }
        // Resumes from the position saved under "currentduration". A song that cannot be opened
        // or prepared is not started.
        mediaPlayer.seekTo(savedPosition);
        mediaPlayer.start();
        statusText.setText("isPlaying");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Start action: sets up the notification and moves the service to the foreground.
        if (intent.getAction().equals("com.marothiatechs.customnotification.action.startforeground")) {
            // Create remote views
            collapsedView = new RemoteViews(this.getPackageName(), R.layout.status_bar);
            expandedView = new RemoteViews(this.getPackageName(), R.layout.status_bar_expanded);
            collapsedView.setViewVisibility(R.id.status_bar_icon, View.VISIBLE);
            collapsedView.setViewVisibility(R.id.status_bar_album_art, View.GONE);
            Bitmap bitmap = null;
            try {
                // Catching Error as well covers OutOfMemoryError during decoding; on any failure
                // the bitmap stays null and null is what the expanded view receives.
                bitmap = BitmapFactory.decodeResource(getResources(),
                        R.mipmap.ic_launcher, new BitmapFactory.Options());
            } catch(Error ee) {
            } catch(Exception e) {}
            expandedView.setImageViewBitmap(R.id.status_bar_album_art, bitmap);
            // Open player activity
            Intent openActivity = new Intent(this, MainActivity.class);
            openActivity.setAction("com.marothiatechs.customnotification.action.main");
            // Starting an activity from a service requires FLAG_ACTIVITY_NEW_TASK; CLEAR_TASK also
            // removes the task's existing activities, so MainActivity starts fresh.
            openActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, openActivity, 0);
            // One intent object is reused for all four buttons. Every PendingIntent here uses
            // request code 0, so only the differing action keeps them apart; two with the same
            // action would be the same PendingIntent.
            Intent actionIntent = new Intent(this, StatusBarPlayService.class);
            // Open prev intent
            actionIntent.setAction("com.marothiatechs.customnotification.action.prev");
            PendingIntent pendingPrevIntent = PendingIntent.getService(this, 0, actionIntent, 0);
            // Open play intent
            actionIntent.setAction("com.marothiatechs.customnotification.action.play");
            PendingIntent pendingPlayIntent = PendingIntent.getService(this, 0, actionIntent, 0);
            // Open next intent
            actionIntent.setAction("com.marothiatechs.customnotification.action.next");
            PendingIntent pendingNextIntent = PendingIntent.getService(this, 0, actionIntent, 0);
            // Stop service
            actionIntent.setAction("com.marothiatechs.customnotification.action.stopforeground");
            PendingIntent pendingCollapseIntent = PendingIntent.getService(this, 0, actionIntent, 0);
            // On notification click
            collapsedView.setOnClickPendingIntent(R.id.status_bar_play, pendingPlayIntent);
            expandedView.setOnClickPendingIntent(R.id.status_bar_play, pendingPlayIntent);
            collapsedView.setOnClickPendingIntent(R.id.status_bar_next, pendingNextIntent);
            expandedView.setOnClickPendingIntent(R.id.status_bar_next, pendingNextIntent);
            collapsedView.setOnClickPendingIntent(R.id.status_bar_prev, pendingPrevIntent);
            expandedView.setOnClickPendingIntent(R.id.status_bar_prev, pendingPrevIntent);
            collapsedView.setOnClickPendingIntent(R.id.status_bar_collapse, pendingCollapseIntent);
            expandedView.setOnClickPendingIntent(R.id.status_bar_collapse, pendingCollapseIntent);
            // The track is playing, so both views show the pause button
            collapsedView.setImageViewResource(R.id.status_bar_play, android.R.drawable.ic_media_pause);
            expandedView.setImageViewResource(R.id.status_bar_play, android.R.drawable.ic_media_pause);
            // Set down texts
            collapsedView.setTextViewText(R.id.status_bar_track_name, trackName);
            expandedView.setTextViewText(R.id.status_bar_track_name, trackName);
            collapsedView.setTextViewText(R.id.status_bar_artist_name, "Artist");
            expandedView.setTextViewText(R.id.status_bar_artist_name, "Artist");
            expandedView.setTextViewText(R.id.status_bar_album_name, "Album");

            Notification.Builder builder = new Notification.Builder(this);
            // Android O and later post only notifications whose channel exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                SongService.createPlaybackChannel(this);
                builder.setChannelId(SongService.PLAYBACK_CHANNEL);
            }
            notification = builder.build();
            notification.contentView = collapsedView;
            notification.bigContentView = expandedView;
            // Assigning replaces any flags the builder set and marks the notification as ongoing.
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            notification.icon = R.drawable.btn_play_song;
            notification.contentIntent = pendingIntent;
            // Changes to the RemoteViews made after this call are pushed to the visible
            // notification by posting it again.
            startForeground(101, notification);

        }

        else if (intent.getAction().equals("com.marothiatechs.customnotification.action.prev")) {
            // User clicks notification
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                // Wraps from the first song to the last: with 5 songs, index 0 becomes 5 and then
                // 4. Prev acts only while the player is playing; when paused, the notification is
                // only posted again.
                if (currentIndex<1)
                    currentIndex = playlist.size();
                currentIndex--;
                String songPath = playlist.get(currentIndex).path;
                trackName = songPath.substring(songPath.lastIndexOf("/") + 1);
                collapsedView.setTextViewText(R.id.status_bar_track_name, trackName);
                expandedView.setTextViewText(R.id.status_bar_track_name, trackName);
                // The old player is released before its reference is replaced.
                mediaPlayer.release();
                mediaPlayer = new MediaPlayer();
                try {
                    mediaPlayer.setDataSource(songPath);
                } catch (IOException e) {
                    e.printStackTrace();
                    return START_NOT_STICKY;
                }
                try {
                    mediaPlayer.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                    return START_NOT_STICKY;
                }
                mediaPlayer.start();
            }
            startForeground(101, notification);
        }

        else if (intent.getAction().equals("com.marothiatechs.customnotification.action.next")) {
            // User clicks notification
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                // Next also acts only while playing. With 3 songs at index 2, the index becomes 3,
                // hasTrackAt(3) is false and the else branch wraps back to 0.
                currentIndex++;
                if (hasTrackAt(currentIndex)) {
                    // The old player is paused, then released before the reference is replaced.
                    mediaPlayer.pause();
                    String songPath = playlist.get(currentIndex).path;
                    trackName = songPath.substring(songPath.lastIndexOf("/") + 1);
                    collapsedView.setTextViewText(R.id.status_bar_track_name, trackName);
                    expandedView.setTextViewText(R.id.status_bar_track_name, trackName);
                    mediaPlayer.release();
                    mediaPlayer = new MediaPlayer();
                    try {
                        mediaPlayer.setDataSource(songPath);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return START_NOT_STICKY;
                    }
                    try {
                        mediaPlayer.prepare();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return START_NOT_STICKY;
                    }
                    mediaPlayer.start();
                }
                else {
                    // Wrap-around case: the first song is played with the same open, prepare and
                    // start steps as the branch above.
                    currentIndex = 0;
                    String songPath = playlist.get(currentIndex).path;
                    trackName = songPath.substring(songPath.lastIndexOf("/") + 1);
                    collapsedView.setTextViewText(R.id.status_bar_track_name, trackName);
                    expandedView.setTextViewText(R.id.status_bar_track_name, trackName);
                    mediaPlayer.release();
                    mediaPlayer = new MediaPlayer();
                    try {
                        mediaPlayer.setDataSource(songPath);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return START_NOT_STICKY;
                    }
                    try {
                        mediaPlayer.prepare();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return START_NOT_STICKY;
                    }
                    mediaPlayer.start();
                }
            }
            startForeground(101, notification);
        }

        else if (intent.getAction().equals("com.marothiatechs.customnotification.action.play")) {
            // Toggle between playing and paused
            if (statusText.getText().equals("isPlaying")) {
                // When the state text is "isPlaying", the player pauses and both views switch to
                // the play icon; otherwise it starts and both show the pause icon. Either way the
                // icon shows what the next press will do.
                mediaPlayer.pause();
                statusText.setText("isPause");
                collapsedView.setImageViewResource(R.id.status_bar_play, android.R.drawable.ic_media_play);
                expandedView.setImageViewResource(R.id.status_bar_play, android.R.drawable.ic_media_play);
            }
            else {
                mediaPlayer.start();
                statusText.setText("isPlaying");
                collapsedView.setImageViewResource(R.id.status_bar_play, android.R.drawable.ic_media_pause);
                expandedView.setImageViewResource(R.id.status_bar_play, android.R.drawable.ic_media_pause);
            }
            startForeground(101, notification);
        } else if (intent.getAction().equals("com.marothiatechs.customnotification.action.stopforeground")) {
            // User clicks cancel button
            mediaPlayer.pause();
            // Passing true also removes the notification.
            stopForeground(true);
            stopSelf();
        }
        // Not restarted after its process was killed: the song list and the views it needs would be
        // gone, and the restart's intent would be null.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Nulling the static field leaves other classes holding null rather than a released
        // player.
        mediaPlayer.release();
        mediaPlayer = null;
        // Also removes the notification when the service is stopped by some route other than the
        // close button, such as stopService called from another class.
        stopForeground(true);
        stopSelf();
        super.onDestroy();
    }


    /**
     * Checks only the upper bound; next relies on it to detect stepping past the last song.
     */
    public boolean hasTrackAt(int index) {
        return index < playlist.size();
    }
}
