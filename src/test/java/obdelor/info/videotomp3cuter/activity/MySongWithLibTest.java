/*
 * Drives the music player screen through its buttons, seek bar and lifecycle over a queue of empty
 * files. Each file's duration is registered with Robolectric's media player and metadata shadows.
 * The queue and start index reach the screen through the same stores the app reads: a string list
 * under "musictemparray" and the int "songposition" in the default shared preferences. The screen
 * keeps its player, views and modes in static fields, which the tests read directly.
 * resetScreenStatics restores them before each test because statics survive from one test to the
 * next. Time-driven behaviour, such as reaching the end of a song, is triggered by advancing the
 * main looper's clock.
 */
package obdelor.info.videotomp3cuter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.media.StringListStore;
import obdelor.info.videotomp3cuter.R;

/** Issue 5, J5: the player screen's controls over a queue of stand-in songs. */
@RunWith(RobolectricTestRunner.class)
public class MySongWithLibTest {

    /**
     * Song paths in queue order; index i here is the index that the screen's songPosition is
     * checked against.
     */
    private final ArrayList<String> songs = new ArrayList<>();
    private SharedPreferences prefs;

    /** The player screen's statics outlive a test in Robolectric's shared class loader. */
    public static void resetScreenStatics() {
        // A fresh player replaces whatever player a previous test left in the static field, so
        // each test begins with an idle player.
        MySongWithLib.mediaPlayer = new MediaPlayer();
        MySongWithLib.loopMode = 0;
        MySongWithLib.shuffleMode = 0;
        MySongWithLib.playBgMusicFlag = 0;
        MySongWithLib.backgroundDepth = 0;
        MySongWithLib.closeMode = 0;
        // MainActivity.selectedPosition is static as well, so it is reset along with the player
        // screen's fields.
        MainActivity.selectedPosition = 0;
    }

    @Before
    public void setUp() throws IOException {
        resetScreenStatics();
        // The tests check saved playback state in these default preferences, so this is the same
        // store that the screen writes.
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Durations of 3, 4 and 5 s let the shown total time tell the songs apart, e.g. "00:05"
        // for three.mp3.
        songs.add(song("one.mp3", 3000));
        songs.add(song("two.mp3", 4000));
        songs.add(song("three.mp3", 5000));
    }

    /** An audio file on external storage, known to the stand-in player and metadata reader. */
    private static String song(String name, int ms) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), "Music/" + name);
        // The parent folder is created first because createNewFile fails when Music does not exist
        // yet.
        file.getParentFile().mkdirs();
        file.createNewFile();
        // MediaInfo takes the duration and a preparation delay; a delay of 0 makes prepare
        // complete at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(ms, 0));
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(file.getPath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        return file.getPath();
    }

    /** Queues the songs as "musictemparray" with this saved position, and opens the screen. */
    private ActivityController<MySongWithLib> start(int savedPosition) {
        new StringListStore(RuntimeEnvironment.getApplication()).putList("musictemparray", songs);
        // apply() updates the in-memory preferences immediately, so setup() already sees the saved
        // position.
        prefs.edit().putInt("songposition", savedPosition).apply();
        return Robolectric.buildActivity(MySongWithLib.class).setup();
    }

    private static void click(MySongWithLib activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static int icon(MySongWithLib activity, int id) {
        // getCreatedFromResId reports the resource a drawable was loaded from, so tests can
        // compare icons as R.drawable ids.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The song the shared player holds, its name on screen and the saved position agree on index i. */
    private void assertPlaying(int i) {
        // The static field is read at call time because the end-of-song test shows the screen can
        // put a new player object there.
        assertEquals(DataSource.toDataSource(songs.get(i)), shadowOf(MySongWithLib.mediaPlayer).getDataSource());
        assertTrue(MySongWithLib.mediaPlayer.isPlaying());
        assertEquals(new File(songs.get(i)).getName(), MySongWithLib.songNameView.getText().toString());
        assertEquals(i, MySongWithLib.songPosition);
        // The saved position must match as well, so that a restart resumes on the same song.
        assertEquals(i, prefs.getInt("songposition", -1));
    }

    @Test
    public void playNextWrapsPreviousWrapsPauseSaves() {
        // Saved position 1 opens the screen on two.mp3 without playing; playback starts only on
        // the first play click.
        MySongWithLib activity = start(1).get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Library", tabs.getTabAt(0).getText().toString());
        assertEquals("My Music", tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertEquals("two.mp3", MySongWithLib.songNameView.getText().toString());
        assertFalse(MySongWithLib.mediaPlayer.isPlaying());

        click(activity, R.id.btn_play_pause);
        assertPlaying(1);
        assertEquals("isPlaying", MySongWithLib.playStatusView.getText().toString());
        assertEquals(R.drawable.btn_pause, icon(activity, R.id.btn_play_pause));
        assertEquals(1, prefs.getInt("isplaying", 0));

        // From index 2, next wraps to 0, and previous from 0 wraps back to 2: 1 → 2 → 0 → 2.
        click(activity, R.id.playNext);
        assertPlaying(2);
        click(activity, R.id.playNext);
        assertPlaying(0);
        click(activity, R.id.playPrivous);
        assertPlaying(2);
        // 5000 ms is shown as "00:05", with minutes and seconds only, for a song under an hour.
        assertEquals("00:05", MySongWithLib.totalDurationView.getText().toString());

        click(activity, R.id.btn_play_pause);
        assertFalse(MySongWithLib.mediaPlayer.isPlaying());
        assertEquals("isPause", MySongWithLib.playStatusView.getText().toString());
        assertEquals(R.drawable.btn_play_song, icon(activity, R.id.btn_play_pause));
        // Pausing writes isplaying 0 and the current song's name into the preferences.
        assertEquals(0, prefs.getInt("isplaying", 1));
        assertEquals("three.mp3", prefs.getString("songname", ""));
    }

    @Test
    public void shuffleNeverLeavesTheQueueNorRepeatsTheSong() {
        MySongWithLib activity = start(0).get();
        assertEquals(R.drawable.btn_shuffle_white, icon(activity, R.id.btnShuffleSong));
        click(activity, R.id.btnShuffleSong);
        assertEquals(1, MySongWithLib.shuffleMode);
        assertEquals(R.drawable.btn_shuffle_black, icon(activity, R.id.btnShuffleSong));
        click(activity, R.id.btn_play_pause);
        // Twenty random steps over three songs make it likely that a repeat of the current index
        // would show up if shuffle allowed one.
        for (int i = 0; i < 20; i++) {
            int before = MySongWithLib.songPosition;
            click(activity, R.id.playNext);
            assertNotEquals(before, MySongWithLib.songPosition);
            assertTrue(MySongWithLib.songPosition >= 0 && MySongWithLib.songPosition < songs.size());
            assertEquals(DataSource.toDataSource(songs.get(MySongWithLib.songPosition)),
                    shadowOf(MySongWithLib.mediaPlayer).getDataSource());
            assertTrue(MySongWithLib.mediaPlayer.isPlaying());
        }
        click(activity, R.id.btnShuffleSong);
        assertEquals(0, MySongWithLib.shuffleMode);
        assertEquals(R.drawable.btn_shuffle_white, icon(activity, R.id.btnShuffleSong));
    }

    @Test
    public void endOfSongReplaysWithLoopAndAdvancesWithout() {
        MySongWithLib activity = start(0).get();
        click(activity, R.id.btnLoopSong);
        assertEquals(1, MySongWithLib.loopMode);
        assertEquals(R.drawable.btn_loop_black, icon(activity, R.id.btnLoopSong));
        click(activity, R.id.btn_play_pause);
        MediaPlayer first = MySongWithLib.mediaPlayer;

        // 1500 ms shows as "00:01", so the elapsed label drops the partial second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("00:01", MySongWithLib.currentDurationView.getText().toString());
        // 3.5 s in total passes the 3 s end of one.mp3. With loop on, song 0 starts again, and a
        // different MediaPlayer object now sits in the static field.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(MySongWithLib.mediaPlayer != first);
        assertPlaying(0);

        click(activity, R.id.btnLoopSong);
        assertEquals(R.drawable.btn_loop_white, icon(activity, R.id.btnLoopSong));
        // With loop off, another 3.5 s again passes the end of one.mp3, and playback moves on to
        // index 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertPlaying(1);
    }

    @Test
    public void seekBarDragSeeksAndPausesReleaseResumes() {
        MySongWithLib activity = start(2).get();
        click(activity, R.id.btn_play_pause);
        SeekBar bar = activity.findViewById(R.id.lib_seekbar);
        // The bar's maximum is the song length in milliseconds, 5000 for three.mp3.
        assertEquals(5000, bar.getMax());
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();

        // Calling the listener by hand imitates a drag: start tracking, a progress change marked
        // as coming from the user, then release.
        listener.onStartTrackingTouch(bar);
        bar.setProgress(3200);
        listener.onProgressChanged(bar, 3200, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MySongWithLib.mediaPlayer.isPlaying());
        // 3200 ms shows as "00:03", and the player stays paused while the thumb is held.
        assertEquals(3200, MySongWithLib.mediaPlayer.getCurrentPosition());
        assertEquals("00:03", MySongWithLib.currentDurationView.getText().toString());
        listener.onStopTrackingTouch(bar);
        assertTrue(MySongWithLib.mediaPlayer.isPlaying());
        assertEquals("isPlaying", MySongWithLib.playStatusView.getText().toString());
    }

    @Test
    public void songOverAnHourShowsHoursAndIsNotCutAtItsMinutes() throws IOException {
        // A fourth song of 3,900,000 ms, which is 65 minutes, so its total is shown with an hours
        // field as "01:05:00".
        songs.add(song("long.mp3", 3900000));
        MySongWithLib activity = start(3).get();
        assertEquals("01:05:00", MySongWithLib.totalDurationView.getText().toString());
        click(activity, R.id.btn_play_pause);
        SeekBar bar = activity.findViewById(R.id.lib_seekbar);
        // 300,000 ms is five minutes; the elapsed label for it reads "05:00" even though the total
        // shows hours.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 300000, true);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("05:00", MySongWithLib.currentDurationView.getText().toString());
        assertPlaying(3);
        // Going back and then forward again reloads index 3, and its total must still be shown
        // with hours.
        click(activity, R.id.playPrivous);
        click(activity, R.id.playNext);
        assertEquals("01:05:00", MySongWithLib.totalDurationView.getText().toString());
    }

    @Test
    public void startPlaybackWhilePlayingPlaysTheNewSong() {
        MySongWithLib activity = start(0).get();
        click(activity, R.id.btn_play_pause);
        // With ASSERT, any call the screen makes on this player in a state the player does not
        // allow fails the test.
        shadowOf(MySongWithLib.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        // Index 2 is the new song; the screen's own static views, player, queue and preferences
        // are passed in.
        activity.startPlayback(0, MySongWithLib.playPauseButton, MySongWithLib.playStatusView, MySongWithLib.playNextButton,
                MySongWithLib.playPreviousButton, MySongWithLib.songNameView, MySongWithLib.totalDurationView,
                MySongWithLib.currentDurationView, MySongWithLib.progressSeekBar, MySongWithLib.mediaPlayer, 2,
                activity.playQueue, MySongWithLib.loopButton, MySongWithLib.shuffleButton,
                MySongWithLib.playControlLayout, 0, 0, MySongWithLib.playbackPrefs);
        assertEquals(DataSource.toDataSource(songs.get(2)), shadowOf(MySongWithLib.mediaPlayer).getDataSource());
        assertTrue(MySongWithLib.mediaPlayer.isPlaying());
        assertEquals("three.mp3", MySongWithLib.songNameView.getText().toString());
    }

    @Test
    public void savedPositionPastTheQueueStartsAtZero() {
        // Saved position 7 is past the three-song queue, so the screen falls back to 0 and saves
        // 0.
        start(7);
        assertEquals(0, MySongWithLib.songPosition);
        assertEquals(0, prefs.getInt("songposition", -1));
        assertEquals("one.mp3", MySongWithLib.songNameView.getText().toString());
        assertEquals(DataSource.toDataSource(songs.get(0)), shadowOf(MySongWithLib.mediaPlayer).getDataSource());
    }

    @Test
    public void emptyQueueTakesTheNoSongPath() {
        // Clearing the list puts an empty queue under "musictemparray". Play, next and previous
        // must then leave the player stopped, and pausing still writes isplaying 0.
        songs.clear();
        ActivityController<MySongWithLib> controller = start(0);
        MySongWithLib activity = controller.get();
        click(activity, R.id.btn_play_pause);
        click(activity, R.id.playNext);
        click(activity, R.id.playPrivous);
        assertEquals("isPause", MySongWithLib.playStatusView.getText().toString());
        assertFalse(MySongWithLib.mediaPlayer.isPlaying());
        controller.pause();
        assertEquals(0, prefs.getInt("isplaying", -1));
    }

    @Test
    public void stateSurvivesPauseBackAndANewStart() {
        ActivityController<MySongWithLib> controller = start(0);
        MySongWithLib activity = controller.get();
        click(activity, R.id.btn_play_pause);
        click(activity, R.id.playNext);
        click(activity, R.id.btnLoopSong);
        click(activity, R.id.btnShuffleSong);
        // 1.2 s of playback ensures that the saved offset is at least 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        // Pausing the activity stops the player and saves the position, both modes, the playing
        // flag, the total label and the elapsed milliseconds.
        controller.pause();
        assertFalse(MySongWithLib.mediaPlayer.isPlaying());
        assertEquals(1, prefs.getInt("songposition", -1));
        assertEquals(1, prefs.getInt("loopsong", -1));
        assertEquals(1, prefs.getInt("shufflesong", -1));
        // isplaying stays 1 even though the player stopped; resume then plays again from at least
        // the saved offset.
        assertEquals(1, prefs.getInt("isplaying", -1));
        assertEquals("00:04", prefs.getString("totalduration", ""));
        int offset = prefs.getInt("currentduration", -1);
        assertTrue(offset >= 1000);

        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertPlaying(1);
        assertTrue(MySongWithLib.mediaPlayer.getCurrentPosition() >= offset);
        // The close button finishes the screen and saves the current song's name.
        click(activity, R.id.close_btn_images);
        assertTrue(activity.isFinishing());
        assertEquals("two.mp3", prefs.getString("songname", ""));
        controller.pause().stop().destroy();

        // A new instance with no extras restores the song, loop mode and shuffle mode from the
        // saved state alone.
        MySongWithLib again = Robolectric.buildActivity(MySongWithLib.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertPlaying(1);
        assertEquals(1, MySongWithLib.loopMode);
        assertEquals(1, MySongWithLib.shuffleMode);
        assertEquals(R.drawable.btn_loop_black, icon(again, R.id.btnLoopSong));
    }
}
