/*
 * Robolectric tests that start SongService over three registered 3-second songs and drive it in
 * two ways: by clicking views of its foreground notification and by sending ACTION_MEDIA_BUTTON
 * broadcasts. After each step they check which file the static SongService.mediaPlayer holds and
 * whether it plays, plus the notification's views and the saved preferences. setUp seeds the
 * static state every test reads: the list under "musictemparray" and PlaybackState's position,
 * seekPosition and ready. Each action idles the main looper so posted broadcasts and handler work
 * run before the asserts. The statics outlive a test, so tearDown resets them.
 */
package obdelor.info.videotomp3cuter.servise;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.media.StringListStore;
import app.playback.PlaybackState;
import obdelor.info.videotomp3cuter.R;
import obdelor.info.videotomp3cuter.activity.MySongWithLib;

/**
 * J9: SongService started by intent, driven by its notification's buttons and media-button
 * broadcasts, which the manifest's NotificationBroadcast hands to PlaybackControls.
 */
@RunWith(RobolectricTestRunner.class)
public class SongServiceTest {

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Paths of a.mp3, b.mp3 and c.mp3 in that order; an index into this array is the song index
     * that assertPlaying expects.
     */
    private final String[] paths = new String[3];
    private ServiceController<SongService> controller;

    /** Three stored songs (a.mp3, b.mp3, c.mp3 of 3 s each) and the service listed as running. */
    @Before
    public void setUp() throws IOException {
        ArrayList<String> stored = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            File file = new File(Environment.getExternalStorageDirectory(), (char) ('a' + i) + ".mp3");
            file.createNewFile();
            paths[i] = file.getPath();
            // ShadowMediaPlayer only accepts data sources registered here; each gets a 3000 ms
            // duration and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(paths[i]), new ShadowMediaPlayer.MediaInfo(3000, 0));
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(paths[i]),
                    MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
            stored.add(paths[i]);
        }
        // The service plays from the list under this key: with position 1 below, the first song
        // heard is b.mp3.
        new StringListStore(context).putList("musictemparray", stored);
        // seekPosition 0 makes the first song start from its beginning.
        PlaybackState.position = 1;
        PlaybackState.seekPosition = 0;
        PlaybackState.ready = false;
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(context, SongService.class);
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        // Flags 0 and start id 1; the intent carries no action, so this is a plain start.
        controller = Robolectric.buildService(SongService.class,
                new Intent(context, SongService.class)).create().startCommand(0, 1);
        // Lets the start's posted work run, so every test begins with b.mp3 already playing.
        idle();
    }

    @After
    public void tearDown() {
        // The close test has already destroyed the service, and that leaves mediaPlayer null, so
        // this avoids a second destroy.
        if (SongService.mediaPlayer != null) {
            controller.destroy();
        }
        // The static timer would otherwise keep its thread running into the next test.
        SongService.progressTimer.cancel();
        // Drops the handler installed by the timer test so later progress reports do not reach it.
        PlaybackState.updateHandler = null;
    }

    @Test
    public void playsStoredSongAtPositionAndNotificationNextPlaysTheNext() {
        assertPlaying(1);
        assertEquals("b.mp3", notificationText(R.id.textSongName));
        String channel = shadowOf(controller.get()).getLastForegroundNotification().getChannelId();
        // The foreground notification must sit on a channel registered with NotificationManager.
        assertNotNull(context.getSystemService(NotificationManager.class).getNotificationChannel(channel));

        click(R.id.btnNext);
        assertPlaying(2);
        assertEquals("c.mp3", notificationText(R.id.textSongName));
        // A plain step is persisted: next from 1 stores 2 under "songposition".
        assertEquals(2, prefs().getInt("songposition", -1));

        click(R.id.openPlayer);
        assertEquals(MySongWithLib.class.getName(),
                shadowOf(context).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void previousAndNextStepAndWrapToTheSongsStart() {
        // Previous from 1 goes to 0, which is persisted as well.
        click(R.id.btnPrevious);
        assertPlaying(0);
        assertEquals(0, prefs().getInt("songposition", -1));

        // the offset at which the service took over from the player screen
        PlaybackState.seekPosition = 1000;
        // From 0, previous wraps to the last index, 2; the 1000 ms offset above checks that the
        // new song still starts at 0.
        click(R.id.btnPrevious);
        assertPlaying(2);
        assertEquals(0, SongService.mediaPlayer.getCurrentPosition());
        assertEquals("the wrap is not persisted", 0, prefs().getInt("songposition", -1));

        PlaybackState.seekPosition = 1000;
        // Next from 2 wraps to 0, again starting at 0 despite seekPosition.
        click(R.id.btnNext);
        assertPlaying(0);
        assertEquals(0, SongService.mediaPlayer.getCurrentPosition());

        // Media keys step the same way: next 0→1, then previous 1→0; the visible pause button
        // shows the playing state.
        mediaButton(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT);
        assertPlaying(1);
        assertEquals(View.VISIBLE, notificationView(R.id.btnPause).getVisibility());
        mediaButton(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertPlaying(0);
    }

    @Test
    public void pauseAndPlayButtonsResumeWhereItPausedAndMediaButtonToggles() {
        // Idling after the seek lets the shadow apply it before pausing, so the paused position is
        // 1200.
        SongService.mediaPlayer.seekTo(1200);
        idle();
        click(R.id.btnPause);
        assertFalse(SongService.mediaPlayer.isPlaying());
        assertTrue(PlaybackState.ready);
        assertEquals(View.VISIBLE, notificationView(R.id.btnPlay).getVisibility());
        assertEquals(View.GONE, notificationView(R.id.btnPause).getVisibility());

        click(R.id.btnPlay);
        assertPlaying(1);
        assertEquals(1200, SongService.mediaPlayer.getCurrentPosition());
        assertEquals(View.VISIBLE, notificationView(R.id.btnPause).getVisibility());

        mediaButton(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue("key-up is ignored", SongService.mediaPlayer.isPlaying());
        // Each key-down toggles: the first pauses, the second plays again.
        mediaButton(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertFalse(SongService.mediaPlayer.isPlaying());
        mediaButton(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertPlaying(1);
    }

    @Test
    public void closeButtonStopsTheServiceAndDestroySavesState() {
        // getNextStoppedService records the stop request for SongService.
        click(R.id.btnCloseServise);
        assertEquals(SongService.class.getName(),
                shadowOf(context).getNextStoppedService().getComponent().getClassName());

        SongService.mediaPlayer.seekTo(1200);
        idle();
        // b.mp3 read again at destroy as a 65-minute song
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(paths[1]),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "3900000");
        // Kept because destroy sets the static field to null.
        MediaPlayer player = SongService.mediaPlayer;
        controller.destroy();
        assertNull(SongService.mediaPlayer);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        // java.util.Timer throws IllegalStateException when scheduling on a cancelled timer.
        assertThrows("the progress timer is cancelled", IllegalStateException.class,
                () -> SongService.progressTimer.schedule(controller.get().new ProgressTask(), 0));
        SharedPreferences prefs = prefs();
        assertEquals(0, prefs.getInt("arraytype", -1));
        assertEquals("b.mp3", prefs.getString("songname", null));
        assertEquals(1, prefs.getInt("songposition", -1));
        // 3,900,000 ms is 3,900 s, which is 65 min or 1 h 5 min, so the saved text carries an
        // hours field.
        assertEquals("01:05:00", prefs.getString("totalduration", null));
        // The offset saved at destroy is the 1200 ms seek made above.
        assertEquals(1200, prefs.getInt("currentduration", -1));
    }

    @Test
    public void timerReportsTheProgressWhilePlaying() throws InterruptedException {
        Object[] report = new Object[1];
        // The callback keeps the message object; it returns true once one has arrived.
        PlaybackState.updateHandler = new Handler(Looper.getMainLooper(), msg -> (report[0] = msg.obj) != null);
        SongService.mediaPlayer.seekTo(1500);
        // The timer runs on its own thread, so this waits in real time, up to 40 × 50 ms = 2 s,
        // idling each round to deliver its posted message.
        for (int i = 0; i < 40 && report[0] == null; i++) {
            Thread.sleep(50);
            idle();
        }
        // Position 1500, duration 3000, and a third value of 50, which matches 1500 of 3000 ms as
        // a percentage.
        assertArrayEquals(new Integer[]{1500, 3000, 50}, (Integer[]) report[0]);
    }

    private void idle() {
        // Runs every main-looper task that is due now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks that button of the posted notification; its PendingIntent sends the broadcast. */
    private void click(int id) {
        notificationView(id).performClick();
        idle();
    }

    private void mediaButton(int keyAction, int keyCode) {
        // The key event travels as the EXTRA_KEY_EVENT extra, as a real media button broadcast
        // carries it.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(keyAction, keyCode)));
        idle();
    }

    private SharedPreferences prefs() {
        // The same preferences store the service writes to.
        return new StringListStore(context).prefs;
    }

    private void assertPlaying(int index) {
        assertTrue(SongService.mediaPlayer.isPlaying());
        assertEquals(DataSource.toDataSource(paths[index]), shadowOf(SongService.mediaPlayer).getDataSource());
    }

    /** The view of that id in the last foreground notification's content view, applied. */
    private View notificationView(int id) {
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        // Each call inflates fresh views from the latest notification, so the visibility and text
        // read here reflect the last update.
        return notification.contentView.apply(context, new FrameLayout(context)).findViewById(id);
    }

    private String notificationText(int id) {
        return ((TextView) notificationView(id)).getText().toString();
    }
}
