/*
 * Tests that run StatusBarPlayService over MainActivity's static songList and currentIndex by
 * sending each notification action as a start intent. They check which file the static
 * StatusBarPlayService.mediaPlayer plays, the renewed notification's track name and play/pause
 * icon in both content views, and the stop. postedBy clears all notifications first, so the one
 * read back under id 101 is the one that action posted. Every send uses a new start id and idles
 * the main looper before asserting.
 */
package obdelor.info.videotomp3cuter.servise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.media.StringListStore;
import app.model.SongItem;
import obdelor.info.videotomp3cuter.R;
import obdelor.info.videotomp3cuter.activity.MainActivity;

/**
 * J10: StatusBarPlayService plays MainActivity's scanned songs and answers its notification's
 * actions.
 */
@RunWith(RobolectricTestRunner.class)
public class StatusBarPlayServiceTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private final String[] paths = new String[3];
    private ServiceController<StatusBarPlayService> controller;
    /**
     * Increments on each send so every start command gets a distinct id.
     */
    private int startId;

    /**
     * MainActivity's songList holds a.mp3, b.mp3, c.mp3 (3 s each), currentIndex is 2 and the saved
     * "currentduration" is 1000 ms.
     */
    @Before
    public void setUp() throws IOException {
        // A fresh list replaces whatever an earlier test left in the static field.
        MainActivity.songList = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            File file = new File(Environment.getExternalStorageDirectory(), (char) ('a' + i) + ".mp3");
            file.createNewFile();
            paths[i] = file.getPath();
            // Each file registered with ShadowMediaPlayer as 3000 ms long with no preparation
            // delay, or setting it as a data source would fail.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(paths[i]), new ShadowMediaPlayer.MediaInfo(3000, 0));
            SongItem song = new SongItem();
            song.path = paths[i];
            MainActivity.songList.add(song);
        }
        MainActivity.currentIndex = 2;
        new StringListStore(context).prefs.edit().putInt("currentduration", 1000).apply();
    }

    @Test
    public void startPlaysCurrentSongAndActionsStepWrapToggleAndStop() {
        // Only created here; each start, including the first, comes through send.
        controller = Robolectric.buildService(StatusBarPlayService.class).create();
        send("startforeground");
        assertPlaying(2);
        // The start seeks to the 1000 ms saved under "currentduration" in setUp.
        assertEquals(1000, StatusBarPlayService.mediaPlayer.getCurrentPosition());
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        assertEquals("c.mp3", trackName(notification.contentView));
        // While playing, the play slot shows the pause icon in both the compact and the big view.
        assertEquals(android.R.drawable.ic_media_pause, playIcon(notification.contentView));
        assertEquals(android.R.drawable.ic_media_pause, playIcon(notification.bigContentView));
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));

        // Next from index 2 wraps to 0 on a new player, and the previous one is released to END.
        MediaPlayer old = StatusBarPlayService.mediaPlayer;
        Notification posted = postedBy("next");
        assertPlaying(0);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(old).getState());
        assertEquals("a.mp3", trackName(posted.contentView));
        assertEquals("a.mp3", trackName(posted.bigContentView));
        old = StatusBarPlayService.mediaPlayer;
        // Previous from 0 wraps back to 2, again on a fresh player.
        assertEquals("c.mp3", trackName(postedBy("prev").contentView));
        assertPlaying(2);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(old).getState());

        // "play" toggles: the first pauses and shows the play icon, the second resumes and shows
        // pause.
        posted = postedBy("play");
        assertFalse(StatusBarPlayService.mediaPlayer.isPlaying());
        assertEquals(android.R.drawable.ic_media_play, playIcon(posted.contentView));
        assertEquals(android.R.drawable.ic_media_play, playIcon(posted.bigContentView));
        posted = postedBy("play");
        assertPlaying(2);
        assertEquals(android.R.drawable.ic_media_pause, playIcon(posted.contentView));
        assertEquals(android.R.drawable.ic_media_pause, playIcon(posted.bigContentView));

        // Stopping pauses the player, and the service calls both stopSelf and stopForeground.
        send("stopforeground");
        assertFalse(StatusBarPlayService.mediaPlayer.isPlaying());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        assertTrue(shadowOf(controller.get()).isForegroundStopped());
    }

    /** a.mp3 cannot be opened: neither next nor a start on it plays or throws. */
    @Test
    public void unreadableSongIsNotStarted() {
        // Setting a.mp3 as a data source now throws this IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(paths[0]), new IOException("unreadable"));
        controller = Robolectric.buildService(StatusBarPlayService.class).create();
        send("startforeground");
        // Next from 2 lands on the unreadable a.mp3; no exception reaches the test and nothing
        // plays.
        send("next");
        assertFalse(StatusBarPlayService.mediaPlayer.isPlaying());
        MainActivity.currentIndex = 0;
        // A second service created while currentIndex points at a.mp3 leaves the player idle too.
        Robolectric.buildService(StatusBarPlayService.class).create();
        assertFalse(StatusBarPlayService.mediaPlayer.isPlaying());
    }

    /**
     * Starts the service with the intent of that notification action. The notification's own
     * PendingIntents cannot be fired here: Robolectric keeps the one Intent object the service
     * reuses for all four, so each would carry the last action set.
     */
    private void send(String action) {
        // The action is the shared prefix plus the action's name, as the service expects it.
        controller.withIntent(new Intent(context, StatusBarPlayService.class)
                .setAction("com.marothiatechs.customnotification.action." + action))
                .startCommand(0, ++startId);
        // Lets work posted by the command run before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clears the posted notifications, sends the action and returns the notification it posted. */
    private Notification postedBy(String action) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // Without clearing, the previous action's notification under the same id would still be
        // found.
        manager.cancelAll();
        send(action);
        // 101 is the id under which these actions post the notification.
        Notification posted = shadowOf(manager).getNotification(101);
        assertNotNull(action + " posts the notification again", posted);
        return posted;
    }

    private String trackName(RemoteViews views) {
        // Inflates the RemoteViews into real views so the text can be read.
        View view = views.apply(context, new FrameLayout(context));
        return ((TextView) view.findViewById(R.id.status_bar_track_name)).getText().toString();
    }

    private int playIcon(RemoteViews views) {
        View view = views.apply(context, new FrameLayout(context));
        // The shadow drawable reports the resource id it was created from, which is compared with
        // the platform play and pause icons.
        return shadowOf(((ImageView) view.findViewById(R.id.status_bar_play)).getDrawable()).getCreatedFromResId();
    }

    private void assertPlaying(int index) {
        assertTrue(StatusBarPlayService.mediaPlayer.isPlaying());
        // The data source is compared by path, which identifies which song the player holds.
        assertEquals(DataSource.toDataSource(paths[index]), shadowOf(StatusBarPlayService.mediaPlayer).getDataSource());
    }
}
