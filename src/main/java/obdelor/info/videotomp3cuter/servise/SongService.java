/*
 * Plays audio in a started service: on each start it rebuilds the shared playlist from a stored
 * list of paths, plays the item at PlaybackState.position through one static MediaPlayer, and
 * keeps a foreground notification whose buttons send broadcasts. Other screens drive it through
 * two handlers it installs on PlaybackState: playHandler plays whatever the current position now
 * names, and statusHandler switches between playing and paused. A Timer posts every 100 ms to
 * progressHandler, which forwards position, duration and percent to PlaybackState.updateHandler.
 * When a song completes it calls PlaybackControls.next. On destroy it saves the song, position and
 * durations to preferences and releases the player, timer and remote-control registrations.
 */
package obdelor.info.videotomp3cuter.servise;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.NotificationTarget;

import app.model.SongItem;
import app.playback.PlaybackControls;
import app.playback.PlaybackState;
import app.media.StringListStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import obdelor.info.videotomp3cuter.R;
import obdelor.info.videotomp3cuter.activity.MainActivity;
import obdelor.info.videotomp3cuter.activity.MySongWithLib;

public class SongService extends Service implements AudioManager.OnAudioFocusChangeListener {

    /**
     * Created in onCreate and set to null at the end of onDestroy; the status and progress
     * handlers check for null so that they do nothing once the service is gone.
     */
    public static MediaPlayer mediaPlayer;
    /**
     * Read from the "arraytype" preference and written back in onDestroy; the values 0, 1 and 2
     * all load the same stored list through addSongs.
     */
    public static int arrayType;
    /**
     * Created in onCreate; every call to playSong schedules a ProgressTask on it, and onDestroy
     * cancels it, which stops all of those tasks together.
     */
    public static Timer progressTimer;
    public AudioManager audioManager;
    public ComponentName mediaButtonReceiver;
    /**
     * True on API 16 and later; only then is the expanded layout attached to the notification and
     * kept up to date.
     */
    public static boolean bigNotificationSupported;
    /**
     * Set to true in onCreate; it decides whether the remote control client is registered and
     * given playback state and metadata.
     */
    public static boolean remoteControlEnabled;
    /**
     * Gives both the raw SharedPreferences (through its prefs field) and the stored path list
     * "musictemparray".
     */
    public static StringListStore prefs;
    /**
     * The channel id is used both to create the channel and to build the notification on API 26
     * and later.
     */
    public static final String PLAYBACK_CHANNEL = "playback";
    /**
     * Stays null until registerRemoteClient succeeds; updateMetadata returns early while it is
     * null.
     */
    public RemoteControlClient remoteClient;
    /**
     * The last path segment of the current song, set by newNotification and saved as "songname" on
     * destroy.
     */
    public String songFileName;
    /**
     * In milliseconds; newNotification takes it from the playlist item, and onDestroy reads it
     * again from the file's metadata.
     */
    public long duration;
    public String totalDuration;
    public ArrayList<String> tempSongs;
    /**
     * The same id goes to startForeground and to every Glide NotificationTarget, so a loaded cover
     * replaces the posted notification instead of posting a second one.
     */
    public int notificationId = 1111;
    public ImageView albumArtView;
    public TextView songNameView;
    public String logTag = "SongService";
    /**
     * The last artwork that updateMetadata handed to the remote client; it falls back to the
     * default drawable.
     */
    public Bitmap albumArt;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // Sets up the shared objects that onStartCommand and the handlers rely on: the preference
        // store, the player, the audio manager and the timer.
        super.onCreate();
        prefs = new StringListStore(getApplicationContext());
        mediaPlayer = new MediaPlayer();

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        bigNotificationSupported = (Build.VERSION.SDK_INT >= 16);
        remoteControlEnabled = true;
        progressTimer = new Timer();

        // When a track ends, control passes to PlaybackControls.next with the application context
        // instead of advancing inside this class.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                PlaybackControls.next(getApplicationContext());
            }
        });

        songNameView = new TextView(getApplicationContext());
        albumArtView = new ImageView(getApplicationContext());
        albumArtView.setId(R.id.imageViewAlbumArt);
        songNameView.setId(R.id.textSongName);
        songNameView.setSelected(true);
        albumArtView.setSelected(true);

    }

    @Override
    public void onDestroy() {
        // The null check makes a second destroy do nothing, because the player is set to null at
        // the end of this block.
        if (null != mediaPlayer) {
            // Reloads the playlist the same way onStartCommand does, so that
            // PlaybackState.position indexes into a fresh list before the saved values are read
            // from it.
            arrayType = prefs.prefs.getInt("arraytype", 0);
            PlaybackState.playlist.clear();
            try {
                if (arrayType == 0) {
                    PlaybackState.playlist.clear();
                    addSongs();
                } else if (arrayType == 1) {
                    PlaybackState.playlist.clear();
                    addSongs();
                } else if (arrayType == 2) {
                    PlaybackState.playlist.clear();
                    addSongs();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // If the position is out of range, or the file has no duration tag (parseLong then
            // fails on null), the exception is only logged and totalDuration keeps the value
            // newNotification last set.
            int position = PlaybackState.position;
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            try {
                mediaMetadataRetriever.setDataSource(PlaybackState.playlist.get(position).path);
                duration = Long.parseLong(mediaMetadataRetriever.
                        extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                long hours = TimeUnit.MILLISECONDS.toHours(duration) % 24;
                // Formats mm:ss, and hh:mm:ss from one hour on, as the player screen does: 3725000
                // ms is 62 min 5 s and shows as "01:02:05".
                totalDuration = hours > 0 ? String.format("%02d:%02d:%02d", hours, TimeUnit.MILLISECONDS.toMinutes(duration) % 60,
                        TimeUnit.MILLISECONDS.toSeconds(duration) % 60)
                        : String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(duration) % 60,
                        TimeUnit.MILLISECONDS.toSeconds(duration) % 60);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Each key goes out through its own apply; songname is whatever newNotification last
            // set and is null if no notification was ever built.
            prefs.prefs.edit().putInt("arraytype", arrayType).apply();
            prefs.prefs.edit().putString("songname", songFileName).apply();
            prefs.prefs.edit().putInt("songposition", PlaybackState.position).apply();
            prefs.prefs.edit().putString("totalduration", totalDuration).apply();
            // Read the playback position before stop(), release() and the null assignment below,
            // since the player can no longer report it afterwards.
            prefs.prefs.edit().putInt("currentduration", mediaPlayer.getCurrentPosition()).apply();

            Log.e(logTag, " --------------------------------onDestroy-------------------------------------");
            Log.e(logTag, "onDestroy: ARRAY_TYPE:" + arrayType);
            Log.e(logTag, "onDestroy: SONG_NAME:" + songFileName);
            Log.e(logTag, "onDestroy: SONG_POSITION:" + PlaybackState.position);
            Log.e(logTag, "onDestroy: TOTAL_DURATION:" + totalDuration);
            Log.e(logTag, "onDestroy: CURRENT_DURATION:" + mediaPlayer.getCurrentPosition());
            Log.e(logTag, "----------------------------------onDestroy-----------------------------------");
            // The teardown runs in this order: stop and release the player, cancel every progress
            // task, undo the registrations made in registerRemoteClient, give up audio focus, then
            // clear the static reference.
            mediaPlayer.stop();
            mediaPlayer.release();
            progressTimer.cancel();
            audioManager.unregisterRemoteControlClient(remoteClient);
            audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
            audioManager.abandonAudioFocus(this);
            // Once this is null, statusHandler and progressHandler skip their work for any message
            // still queued.
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Appends one SongItem per stored path with only the path set; the other fields keep whatever
     * SongItem starts with. Callers clear the playlist first, because appending to a list that
     * already holds items would repeat every song; for example, three stored paths give items 0 to
     * 2.
     */
    public void addSongs() {
        tempSongs = prefs.getList("musictemparray");
        Log.e(logTag, "addSong: music_temp_array ----------------------------------- " + tempSongs.size());
        for (int i = 0; i < tempSongs.size(); i++) {
            String songPath = tempSongs.get(i);
            SongItem songItem = new SongItem();
            songItem.path = songPath;
            PlaybackState.playlist.add(songItem);
            Log.e(logTag, "addSong: " + songPath);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        arrayType = prefs.prefs.getInt("arraytype", 0);
        PlaybackState.playlist.clear();
        try {
            if (arrayType == 0) {
                PlaybackState.playlist.clear();
                addSongs();
            } else if (arrayType == 1) {
                PlaybackState.playlist.clear();
                addSongs();
            } else if (arrayType == 2) {
                PlaybackState.playlist.clear();
                addSongs();
            }
            Log.e(logTag, "onStartCommand: SONGS_LIST ------------------------- " + PlaybackState.playlist.size());
            Log.e(logTag, "Array Size: " + PlaybackState.playlist.size());
            // On an empty list or an out-of-range position this throws, and the outer catch skips
            // playback, the notification and the handlers.
            SongItem songItem = PlaybackState.playlist.get(PlaybackState.position);
            Log.e(logTag, "Song Position: " + PlaybackState.position);
            // Registration has to come before playSong, since playSong calls setPlaybackState on
            // remoteClient whenever remote control is enabled.
            if (remoteControlEnabled) {
                registerRemoteClient();
            }
            playSong(songItem.path, songItem);
            newNotification();
            // These handlers are created on the thread that runs onStartCommand, which for a
            // service is the main thread, so their callbacks run there too. The content of a
            // message is ignored: each message replays the item at the current position from
            // PlaybackState.seekPosition and rebuilds the notification.
            PlaybackState.playHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {

                    SongItem songItem = PlaybackState.playlist.get(PlaybackState.position);
                    String songPath = songItem.path;
                    newNotification();
                    try {
                        playSong(songPath, songItem);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return false;
                }
            });

            // Expects msg.obj to be a String and compares it, ignoring case, with the app's play
            // and pause strings. Any other text changes nothing except that the notification is
            // rebuilt.
            PlaybackState.statusHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    String status = (String) msg.obj;

                    if (mediaPlayer == null)
                        return false;

                    if (status.equalsIgnoreCase(getResources().getString(R.string.play))) {
                        // ready set to false means playing, and newNotification then shows the
                        // pause button.
                        PlaybackState.ready = false;
                        if (remoteControlEnabled) {
                            remoteClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
                        }
                        // Resumes from wherever the player paused.
                        mediaPlayer.start();
                    } else if (status.equalsIgnoreCase(getResources().getString(R.string.pause))) {
                        // ready set to true means paused, so the notification shows the play
                        // button.
                        PlaybackState.ready = true;
                        if (remoteControlEnabled) {
                            remoteClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
                        }
                        mediaPlayer.pause();
                    }
                    // Rebuilt after every change so that the visible play or pause button matches
                    // the player.
                    newNotification();
                    Log.d("TAG", "TAG Pressed: " + status);
                    return false;
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(logTag, "onStartCommand: " + ex);
        }

        return START_STICKY;
    }

    @SuppressLint("NewApi")
    public void newNotification() {
        int position = PlaybackState.position;
        String songPath = PlaybackState.playlist.get(position).path;
        String img = PlaybackState.playlist.get(position).albumArt;
        Log.e(logTag, "newNotification: " + img);
        // For example, "/sdcard/Music/a.mp3" becomes "a.mp3"; a path without '/' is used whole,
        // because lastIndexOf returns -1 and substring starts at 0.
        songFileName = songPath.substring(songPath.lastIndexOf("/") + 1);

        // Uses the same formatting as onDestroy, so 185000 ms shows as "03:05".
        duration = PlaybackState.playlist.get(position).duration;
        long hours = TimeUnit.MILLISECONDS.toHours(duration) % 24;
        totalDuration = hours > 0 ? String.format("%02d:%02d:%02d", hours, TimeUnit.MILLISECONDS.toMinutes(duration) % 60,
                TimeUnit.MILLISECONDS.toSeconds(duration) % 60)
                : String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(duration) % 60,
                TimeUnit.MILLISECONDS.toSeconds(duration) % 60);

        String albumName = PlaybackState.playlist.get(position).album;

        String pkg = getApplicationContext().getPackageName();

        // The compact layout is always used; the big layout is attached only where
        // bigNotificationSupported holds.
        RemoteViews contentView = new RemoteViews(pkg,
                R.layout.custom_notification);
        RemoteViews expandedView = new RemoteViews(pkg,
                R.layout.big_notification);
        Context context = getApplicationContext();

        ArrayList<NotificationCompat.Action> actionsToAdd = new ArrayList<>();
        ArrayList<NotificationCompat.Action> actionsToAddInvisible = new ArrayList<>();

        // A blank Notification whose fields feed the builder below: its flags, defaults, sound and
        // lights are all zero or null, and only the icon, the time and the stream type are set.
        Notification stockNotification = new Notification();
        stockNotification.when = System.currentTimeMillis();
        stockNotification.audioStreamType = -1;
        ArrayList<String> peopleList = new ArrayList<>();
        stockNotification.icon = R.drawable.btn_play_song;
        CharSequence contentTitle = songFileName;
        CharSequence contentText = null;
        CharSequence contentInfo = null;
        // Caps the title at 5120 characters, so a 6000-character file name shows only its first
        // 5120.
        if (contentTitle != null && contentTitle.length() > 5120) {
            contentTitle = contentTitle.subSequence(0, 5120);
        }
        List<Bundle> a11yExtras = new ArrayList<>();
        Bundle mExtras = new Bundle();
        Notification.Builder builder;
        Notification notification;
        // Android O and later require the channel-id constructor and the channel to exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Called on every rebuild; creating a channel that already exists changes nothing.
            createPlaybackChannel(context);
            builder = new Notification.Builder(context, PLAYBACK_CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        // The ongoing, only-alert-once and auto-cancel flags come from stockNotification.flags,
        // which are zero here, so the ongoing state is added after building instead.
        builder.setWhen(stockNotification.when)
                .setSmallIcon(stockNotification.icon, stockNotification.iconLevel)
                .setContent(stockNotification.contentView)
                .setTicker(stockNotification.tickerText, null)
                .setVibrate(stockNotification.vibrate)
                .setLights(stockNotification.ledARGB, stockNotification.ledOnMS, stockNotification.ledOffMS)
                .setOngoing((stockNotification.flags & Notification.FLAG_ONGOING_EVENT) != 0)
                .setOnlyAlertOnce((stockNotification.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0)
                .setAutoCancel((stockNotification.flags & Notification.FLAG_AUTO_CANCEL) != 0)
                .setDefaults(stockNotification.defaults)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentInfo(contentInfo)
                .setContentIntent(null)
                .setDeleteIntent(stockNotification.deleteIntent)
                .setFullScreenIntent(null,
                        (stockNotification.flags & Notification.FLAG_HIGH_PRIORITY) != 0)
                .setLargeIcon((Bitmap) null)
                .setNumber(0)
                .setProgress(0, 0, false);
        // Before API 21 the sound is set with a stream type; from 21 on it is set with audio
        // attributes further down.
        if (Build.VERSION.SDK_INT < 21) {
            builder.setSound(stockNotification.sound,
                    stockNotification.audioStreamType);
        }
        if (Build.VERSION.SDK_INT >= 16) {
            builder.setSubText(null).setUsesChronometer(false).setPriority(0);
            for (NotificationCompat.Action action : actionsToAdd) {
                // For each action on API 20 and later, the support action becomes a platform
                // Notification.Action carrying its icon, title, intent and extras.
                if (Build.VERSION.SDK_INT >= 20) {
                    int icon = action.getIcon();
                    CharSequence title2 = action.getTitle();
                    PendingIntent intent2 = action.getActionIntent();
                    Notification.Action.Builder actionBuilder =
                            new Notification.Action.Builder(
                                    icon, title2, intent2);
                    androidx.core.app.RemoteInput[] remoteInputs = action.getRemoteInputs();
                    if (remoteInputs != null) {
                        RemoteInput[] actionBuilderRemoteInputs = new RemoteInput[remoteInputs.length];
                        if (remoteInputs.length > 0) {
                            androidx.core.app.RemoteInput remoteInput = remoteInputs[0];
                            throw null;
                        }
                        for (RemoteInput remoteInput : actionBuilderRemoteInputs) {
                            actionBuilder.addRemoteInput(remoteInput);
                        }
                    }
                    // The extras are copied into a new Bundle, so the support keys added below
                    // never change the action's own bundle.
                    Bundle actionExtras;
                    if (action.getExtras() != null) {
                        actionExtras = new Bundle(action.getExtras());
                    } else {
                        actionExtras = new Bundle();
                    }
                    actionExtras.putBoolean(
                            "android.support.allowGeneratedReplies",
                            action.getAllowGeneratedReplies());
                    // The generated-replies and semantic-action setters exist only from API 24 and
                    // 28; before that the values travel only in the extras.
                    if (Build.VERSION.SDK_INT >= 24) {
                        actionBuilder.setAllowGeneratedReplies(action.getAllowGeneratedReplies());
                    }
                    actionExtras.putInt("android.support.action.semanticAction",
                            action.getSemanticAction());
                    if (Build.VERSION.SDK_INT >= 28) {
                        actionBuilder.setSemanticAction(action.getSemanticAction());
                    }
                    actionExtras.putBoolean(
                            "android.support.action.showsUserInterface", action.getShowsUserInterface());
                    actionBuilder.addExtras(actionExtras);
                    builder.addAction(actionBuilder.build());
                } else if (Build.VERSION.SDK_INT >= 16) {
                    // Between API 16 and 19 the action is added in its simple form, and its extras
                    // are kept in a11yExtras at the action's index for buildActionExtrasMap.
                    a11yExtras.add(addAction(builder, action));
                }
            }
        }
        if (Build.VERSION.SDK_INT >= 19) {
            builder.setShowWhen(true);
            // Before API 21 the people are stored in the extras; from 21 on addPerson carries
            // them.
            if (Build.VERSION.SDK_INT < 21 && !peopleList.isEmpty()) {
                mExtras.putStringArray("android.people",
                        peopleList.toArray(new String[peopleList.size()]));
            }
        }
        if (Build.VERSION.SDK_INT >= 20) {
            builder.setLocalOnly(false)
                    .setGroup(null)
                    .setGroupSummary(false)
                    .setSortKey(null);
        }
        Bundle invisibleExtras = null;
        if (Build.VERSION.SDK_INT >= 21) {
            builder.setCategory(null)
                    .setColor(0)
                    .setVisibility(0)
                    .setPublicVersion(null)
                    .setSound(stockNotification.sound,
                            stockNotification.audioAttributes);
            for (String person : peopleList) {
                builder.addPerson(person);
            }
            // Hidden actions are put under the car extensions bundle with keys "0", "1" and so on,
            // in list order, each built by getBundleForAction.
            if (actionsToAddInvisible.size() > 0) {
                invisibleExtras = new Bundle();
                Bundle carExtras = invisibleExtras.getBundle("android.car.EXTENSIONS");
                if (carExtras == null) {
                    carExtras = new Bundle();
                }
                Bundle invisibleCarExtras = new Bundle();
                for (int i = 0; i < actionsToAddInvisible.size(); i++) {
                    invisibleCarExtras.putBundle(
                            Integer.toString(i),
                            getBundleForAction(actionsToAddInvisible.get(i)));
                }
                carExtras.putBundle("invisible_actions", invisibleCarExtras);
                if (invisibleExtras == null) {
                    invisibleExtras = new Bundle();
                }
                invisibleExtras.putBundle("android.car.EXTENSIONS", carExtras);
                mExtras.putBundle("android.car.EXTENSIONS", carExtras);
            }
        }
        // From API 24 on the builder gets invisibleExtras, while the older branches below set
        // mExtras.
        if (Build.VERSION.SDK_INT >= 24) {
            builder.setExtras(invisibleExtras)
                    .setRemoteInputHistory((CharSequence[]) null);
        }
        if (Build.VERSION.SDK_INT >= 26) {
            builder.setBadgeIconType(0)
                    .setShortcutId(null)
                    .setTimeoutAfter(0L)
                    .setGroupAlertBehavior(0);
            if (!TextUtils.isEmpty(null)) {
                builder.setSound(null)
                        .setDefaults(0)
                        .setLights(0, 0, 0)
                        .setVibrate(null);
            }
        }
        // The silencing blocks below depend on this value: 2 removes sound and vibration from a
        // group summary, 1 removes them from a group child, and 0 leaves both alone.
        int groupAlertBehavior = 0;
        if (Build.VERSION.SDK_INT >= 26) {
            notification = builder.build();
        } else if (Build.VERSION.SDK_INT >= 24) {
            notification = builder.build();
            if (groupAlertBehavior != 0) {
                if (notification.getGroup() != null
                        && (notification.flags & Notification.FLAG_GROUP_SUMMARY) != 0
                        && groupAlertBehavior == 2) {
                    notification.sound = null;
                    notification.vibrate = null;
                    notification.defaults &= ~Notification.DEFAULT_SOUND;
                    notification.defaults &= ~Notification.DEFAULT_VIBRATE;
                }
                if (notification.getGroup() != null
                        && (notification.flags & Notification.FLAG_GROUP_SUMMARY) == 0
                        && groupAlertBehavior == 1) {
                    notification.sound = null;
                    notification.vibrate = null;
                    notification.defaults &= ~Notification.DEFAULT_SOUND;
                    notification.defaults &= ~Notification.DEFAULT_VIBRATE;
                }
            }
        } else if (Build.VERSION.SDK_INT >= 21) {
            builder.setExtras(mExtras);
            notification = builder.build();
            if (groupAlertBehavior != 0) {
                if (notification.getGroup() != null
                        && (notification.flags & Notification.FLAG_GROUP_SUMMARY) != 0
                        && groupAlertBehavior == 2) {
                    notification.sound = null;
                    notification.vibrate = null;
                    notification.defaults &= ~Notification.DEFAULT_SOUND;
                    notification.defaults &= ~Notification.DEFAULT_VIBRATE;
                }
                if (notification.getGroup() != null
                        && (notification.flags & Notification.FLAG_GROUP_SUMMARY) == 0
                        && groupAlertBehavior == 1) {
                    notification.sound = null;
                    notification.vibrate = null;
                    notification.defaults &= ~Notification.DEFAULT_SOUND;
                    notification.defaults &= ~Notification.DEFAULT_VIBRATE;
                }
            }
        } else if (Build.VERSION.SDK_INT >= 20) {
            builder.setExtras(mExtras);
            notification = builder.build();
            if (groupAlertBehavior != 0) {
                if (notification.getGroup() != null
                        && (notification.flags & Notification.FLAG_GROUP_SUMMARY) != 0
                        && groupAlertBehavior == 2) {
                    notification.sound = null;
                    notification.vibrate = null;
                    notification.defaults &= ~Notification.DEFAULT_SOUND;
                    notification.defaults &= ~Notification.DEFAULT_VIBRATE;
                }
                if (notification.getGroup() != null
                        && (notification.flags & Notification.FLAG_GROUP_SUMMARY) == 0
                        && groupAlertBehavior == 1) {
                    notification.sound = null;
                    notification.vibrate = null;
                    notification.defaults &= ~Notification.DEFAULT_SOUND;
                    notification.defaults &= ~Notification.DEFAULT_VIBRATE;
                }
            }
        } else if (Build.VERSION.SDK_INT >= 19) {
            // API 19 also carries the per-action extras map, under "android.support.actionExtras".
            SparseArray<Bundle> actionExtrasMap = buildActionExtrasMap(a11yExtras);
            if (actionExtrasMap != null) {
                mExtras.putSparseParcelableArray(
                        "android.support.actionExtras", actionExtrasMap);
            }
            builder.setExtras(mExtras);
            notification = builder.build();
        } else if (Build.VERSION.SDK_INT >= 16) {
            // On API 16 to 18 the builder's extras are merged with mExtras without overwriting: a
            // key already present in the built notification keeps its own value.
            notification = builder.build();
            Bundle extras = NotificationCompat.getExtras(notification);
            Bundle mergeBundle = new Bundle(mExtras);
            for (String key : mExtras.keySet()) {
                if (extras.containsKey(key)) {
                    mergeBundle.remove(key);
                }
            }
            extras.putAll(mergeBundle);
            SparseArray<Bundle> actionExtrasMap = buildActionExtrasMap(a11yExtras);
            if (actionExtrasMap != null) {
                NotificationCompat.getExtras(notification).putSparseParcelableArray(
                        "android.support.actionExtras", actionExtrasMap);
            }
        } else {
            notification = builder.getNotification();
        }

        // Both layouts get the same button intents.
        setListeners(contentView);
        setListeners(expandedView);

        // These custom layouts replace whatever content the builder produced.
        notification.contentView = contentView;
        if (bigNotificationSupported) {
            notification.bigContentView = expandedView;
        }

        try {
            Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
            Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, PlaybackState.playlist.get(position).albumId);

            if (albumArtUri != null) {
                // Loads the item's albumArt string into the cover view, showing musicdefult until
                // it arrives. The NotificationTarget re-posts this notification under
                // notificationId once the bitmap is ready.
                Glide.with(SongService.this).asBitmap().load(img).apply(RequestOptions.placeholderOf(R.drawable.musicdefult)).into(new NotificationTarget(this, R.id.imageViewAlbumArt, notification.contentView, notification, notificationId));
                RequestBuilder<Bitmap> glideRequest = Glide.with(SongService.this).asBitmap();
                glideRequest.load(albumArtUri);

                if (bigNotificationSupported) {
                    Glide.with(SongService.this).asBitmap().load(img).apply(RequestOptions.placeholderOf(R.drawable.musicdefult)).into(new NotificationTarget(this, R.id.imageViewAlbumArt, notification.bigContentView, notification, notificationId));
                    RequestBuilder<Bitmap> glideRequest1 = Glide.with(SongService.this).asBitmap();
                    glideRequest1.load(albumArtUri);
                }
            } else {
                notification.contentView.setImageViewResource(R.id.imageViewAlbumArt, R.drawable.musicdefult);
                if (bigNotificationSupported) {
                    notification.bigContentView.setImageViewResource(R.id.imageViewAlbumArt, R.drawable.musicdefult);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // ready being true means paused, so only the play button is visible; otherwise only the
        // pause button is.
        if (PlaybackState.ready) {
            notification.contentView.setViewVisibility(R.id.btnPause, View.GONE);
            notification.contentView.setViewVisibility(R.id.btnPlay, View.VISIBLE);
            if (bigNotificationSupported) {
                notification.bigContentView.setViewVisibility(R.id.btnPause, View.GONE);
                notification.bigContentView.setViewVisibility(R.id.btnPlay, View.VISIBLE);
            }

        } else {
            notification.contentView.setViewVisibility(R.id.btnPause, View.VISIBLE);
            notification.contentView.setViewVisibility(R.id.btnPlay, View.GONE);
            if (bigNotificationSupported) {
                notification.bigContentView.setViewVisibility(R.id.btnPause, View.VISIBLE);
                notification.bigContentView.setViewVisibility(R.id.btnPlay, View.GONE);
            }

        }

        // Set Song Name and Album Name
        notification.contentView.setTextViewText(R.id.textSongName, songFileName);
        notification.contentView.setTextViewText(R.id.textAlbumName, albumName);
        if (bigNotificationSupported) {
            notification.bigContentView.setTextViewText(R.id.textSongName, songFileName);
            notification.bigContentView.setTextViewText(R.id.textAlbumName, albumName);
        }
        // The notification is made ongoing here, since the builder got a cleared flag from
        // stockNotification.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;

        // Posts or replaces notification 1111 and keeps the service in the foreground; this runs
        // on every rebuild.
        startForeground(notificationId, notification);
    }

    /**
     * Creates the low-importance channel that both services post on; creating it again changes
     * nothing. Needs API 26 or later.
     */
    public static void createPlaybackChannel(Context context) {
        context.getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                PLAYBACK_CHANNEL, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
    }

    /**
     * Maps each action's extras to its index; null when no action has extras.
     */
    private static SparseArray<Bundle> buildActionExtrasMap(List<Bundle> actionExtrasList) {
        // The map is created only when the first non-null entry turns up: [null, B] gives {1: B},
        // and a list of all nulls or an empty list gives null.
        SparseArray<Bundle> actionExtrasMap = null;
        for (int i = 0; i < actionExtrasList.size(); i++) {
            if (actionExtrasList.get(i) != null) {
                if (actionExtrasMap == null) {
                    actionExtrasMap = new SparseArray<>();
                }
                actionExtrasMap.put(i, actionExtrasList.get(i));
            }
        }
        return actionExtrasMap;
    }

    /**
     * Adds the action to the builder and returns its extras.
     */
    private static Bundle addAction(Notification.Builder builder, NotificationCompat.Action action) {
        builder.addAction(action.getIcon(), action.getTitle(), action.getActionIntent());
        return action.getExtras();
    }

    /**
     * The action as a bundle: icon, title, intent and extras.
     */
    private static Bundle getBundleForAction(NotificationCompat.Action action) {
        // Stores the action under the keys "icon", "title", "actionIntent" and "extras".
        Bundle bundle = new Bundle();
        bundle.putInt("icon", action.getIcon());
        bundle.putCharSequence("title", action.getTitle());
        bundle.putParcelable("actionIntent", action.getActionIntent());
        bundle.putBundle("extras", action.getExtras());
        return bundle;
    }

    @SuppressLint("NewApi")
    public final void updateMetadata(SongItem songItem) {
        if (null == remoteClient) {
            return;
        }

        // Passing true starts from empty metadata, so no field from the previous song is left
        // over.
        RemoteControlClient.MetadataEditor editor = remoteClient.editMetadata(true);

        editor.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, songItem.album);
        editor.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, songItem.artist);
        editor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, songItem.title);

        Context context = getApplicationContext();
        // A null albumId fails when it is unboxed, and a missing artwork entry fails to open; both
        // land in the catch blocks and leave bm null.
        Long albumId = songItem.albumId;
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap bm = null;
        try {
            final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
            Uri uri = ContentUris.withAppendedId(sArtworkUri, albumId);
            ContentResolver res = context.getContentResolver();
            ParcelFileDescriptor fd = res.openFileDescriptor(uri, "r");
            if (fd != null) {
                bm = BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, options);
                fd.close();
            }
        } catch (Error ee) {
        } catch (Exception e) {
        }
        albumArt = bm;
        // Without artwork from the media store, the bundled musicdefult drawable is used, so the
        // client always gets a bitmap.
        if (albumArt == null) {
            bm = BitmapFactory.decodeResource(this.getResources(), R.drawable.musicdefult);
            albumArt = bm;
        }
        editor.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, albumArt);
        editor.apply();
        // onAudioFocusChange is empty, so losing focus later does not pause playback.
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    @SuppressLint("NewApi")
    public final void registerRemoteClient() {
        // The receiver component is built from the name that NotificationBroadcast reports.
        mediaButtonReceiver = new ComponentName(getApplicationContext(), new NotificationBroadcast().getReceiverName());
        try {
            if (null == remoteClient) {
                audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);

                Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                mediaButtonIntent.setComponent(mediaButtonReceiver);
                // The client sends media-button presses as a broadcast to that same receiver.
                PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(this, 0, mediaButtonIntent, 0);
                remoteClient = new RemoteControlClient(mediaPendingIntent);
                audioManager.registerRemoteControlClient(remoteClient);
            }
            // Declares support for play, pause, play-pause, stop, previous and next keys.
            remoteClient.setTransportControlFlags(
                    RemoteControlClient.FLAG_KEY_MEDIA_PLAY |
                            RemoteControlClient.FLAG_KEY_MEDIA_PAUSE |
                            RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE |
                            RemoteControlClient.FLAG_KEY_MEDIA_STOP |
                            RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS |
                            RemoteControlClient.FLAG_KEY_MEDIA_NEXT
            );
        } catch (Exception e) {
        }
    }

    /**
     * Wires each button of a notification layout to a broadcast PendingIntent, and the openPlayer
     * view to an activity stack. All the broadcasts use request code 0, but their actions differ,
     * so each gets its own PendingIntent; FLAG_UPDATE_CURRENT lets a rebuild reuse them.
     */
    public void setListeners(RemoteViews views) {
        Intent previous = new Intent("com.tutorialsface.audioplayer.previous");
        Intent delete = new Intent("com.tutorialsface.audioplayer.delete");
        Intent pause = new Intent("com.tutorialsface.audioplayer.pause");
        Intent next = new Intent("com.tutorialsface.audioplayer.next");
        Intent play = new Intent("com.tutorialsface.audioplayer.play");
        Intent backintent = new Intent(this, MainActivity.class);
        // MainActivity is the first intent of the stack and starts a new task from outside any
        // activity.
        backintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent playerIntent = new Intent(this, MySongWithLib.class);

        PendingIntent pendingPrevious = PendingIntent.getBroadcast(getApplicationContext(),
                0, previous, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.btnPrevious, pendingPrevious);

        PendingIntent pendingDelete = PendingIntent.getBroadcast(getApplicationContext(),
                0, delete, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.btnCloseServise, pendingDelete);

        PendingIntent pendingPause = PendingIntent.getBroadcast(getApplicationContext(), 0,
                pause, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.btnPause, pendingPause);

        PendingIntent pendingNext = PendingIntent.getBroadcast(getApplicationContext(), 0,
                next, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.btnNext, pendingNext);

        PendingIntent pendingPlay = PendingIntent.getBroadcast(getApplicationContext(), 0,
                play, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.btnPlay, pendingPlay);

        // Opens MySongWithLib on top of MainActivity, so going back from the player lands in
        // MainActivity.
        PendingIntent openPlayerIntent = PendingIntent.getActivities(this, 1,
                new Intent[]{backintent, playerIntent}, PendingIntent.FLAG_ONE_SHOT);
        views.setOnClickPendingIntent(R.id.openPlayer, openPlayerIntent);
    }

    @SuppressLint("NewApi")
    public void playSong(String path, SongItem songItem) {
        try {

            if (remoteControlEnabled) {
                updateMetadata(songItem);
                // This throws if remote control is enabled but registerRemoteClient never created
                // a client.
                remoteClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
            }
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            // Starts from PlaybackState.seekPosition in milliseconds; 0 plays from the beginning.
            mediaPlayer.seekTo(PlaybackState.seekPosition);
            mediaPlayer.start();
            // Fires right away and then every 100 ms.
            progressTimer.scheduleAtFixedRate(new ProgressTask(), 0, 100);


        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {

    }

    /**
     * A Handler built without a looper binds to the thread constructing the service, the main
     * thread, so the player is read there. Each message sends {current ms, duration ms, percent};
     * for example, 30000 of 120000 gives 25. A zero duration throws ArithmeticException, which the
     * outer catch handles by printing it.
     */
    public final Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Each tick reports the progress, while a screen has set updateHandler to receive it.
            if (mediaPlayer != null && PlaybackState.updateHandler != null) {
                try {
                    PlaybackState.updateHandler.sendMessage(PlaybackState.updateHandler.obtainMessage(0, new Integer[]{mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration(), (mediaPlayer.getCurrentPosition() * 100) / mediaPlayer.getDuration()}));
                } catch (Exception ex) {
                    try {
                        ex.printStackTrace();
                    } catch (ArithmeticException localArithmeticException) {
                        localArithmeticException.printStackTrace();

                    }

                }
            }
        }
    };

    /**
     * Runs on the Timer thread and only posts to progressHandler, so the player is read on the
     * main thread.
     */
    public class ProgressTask extends TimerTask {
        @Override
        public void run() {
            progressHandler.sendEmptyMessage(0);

        }
    }
}
