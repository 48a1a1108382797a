/*
 * Robolectric tests of the My Music tab, page 1 of MySongWithLib. start writes empty mp3 files
 * that each last 60000 ms, plus 8x8 PNG thumbnails, under VideoToMP3 on external storage. It
 * stores both path lists in StringListStore, builds the activity and lays out page 1's list. The
 * helpers tap a row's surface to play the list, or open a row's popup menu and pick an item. The
 * tests cover the listing, playback, shuffle mode, deleting through the confirm dialog, and
 * sharing through a chooser.
 */
package app.ui.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;

import app.media.StringListStore;
import app.player.adapter.SongListAdapter;
import obdelor.info.videotomp3cuter.R;
import obdelor.info.videotomp3cuter.activity.MySongWithLib;
import obdelor.info.videotomp3cuter.activity.MySongWithLibTest;

/** Issue 6, J7: the My Music tab lists the saved songs, plays them and shares or deletes one. */
@RunWith(RobolectricTestRunner.class)
public class MyMusicFragmentTest {

    /**
     * Filled by start in song order; a thumbnail path is added even when its file is not written.
     */
    private final ArrayList<String> paths = new ArrayList<>();
    private final ArrayList<String> thumbnails = new ArrayList<>();
    /**
     * Both use the application's default preferences and list store, which the activity reads, so
     * values written before start are seen by it.
     */
    private SharedPreferences prefs;
    private StringListStore store;
    private MySongWithLib activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        // Clears the screen's static player state left by an earlier test.
        MySongWithLibTest.resetScreenStatics();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        store = new StringListStore(RuntimeEnvironment.getApplication());
    }

    /**
     * Writes every thumbnail.
     */
    private void start(int n) throws IOException {
        start(n, true);
    }

    /**
     * Saves n songs as VideoToMP3 does (audio, thumbnail, "mymusicstorearray") and opens the player screen;
     * without firstImage song1's thumbnail file is not written, so its row shows the default art.
     */
    private void start(int n, boolean firstImage) throws IOException {
        File root = new File(Environment.getExternalStorageDirectory(), "VideoToMP3");
        new File(root, "audio").mkdirs();
        new File(root, "image").mkdirs();
        for (int i = 1; i <= n; i++) {
            File audio = new File(root, "audio/song" + i + ".mp3");
            audio.createNewFile();
            // Every saved song lasts 60000 ms.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(audio.getPath()),
                    MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");
            paths.add(audio.getPath());
            File thumbnail = new File(root, "image/song" + i + ".png");
            // Every thumbnail is written except song1's when firstImage is false.
            if (i > 1 || firstImage) {
                ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", thumbnail);
            }
            thumbnails.add(thumbnail.getPath());
        }
        // Both lists are saved before the activity is built, so its first listing includes them.
        store.putList("mymusicstorearray", paths);
        store.putList("trimVideoThumbnail", thumbnails);
        activity = Robolectric.buildActivity(MySongWithLib.class).setup().get();
        // Page 1 of the pager adapter is the My Music fragment.
        list = ((MyMusicFragment) ((MySongWithLib.SectionsPagerAdapter) activity.viewPager.getAdapter()).getItem(1)).recyclerView;
        layout();
    }

    private void layout() {
        // Idling the main looper first lets posted work finish before the list is measured.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    private SongListAdapter.SongViewHolder row(int i) {
        // The adapter's holders are SongViewHolders; a row that was not laid out gives null here.
        return (SongListAdapter.SongViewHolder) list.findViewHolderForAdapterPosition(i);
    }

    /** Taps row i's surface, which plays the whole list. */
    private void playList(int i) {
        // The click goes to the swipe layout's surface view, not to the row view itself.
        row(i).swipeLayout.getSurfaceView().performClick();
    }

    /** Opens row i's menu and picks the item. */
    private void menu(int i, int item) {
        // Clicking img_isPlay opens a popup menu; performIdentifierAction on the latest one runs
        // the item's handler as if the user chose it.
        row(i).img_isPlay.performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
    }

    @Test
    public void savedSongsAreListedWithThumbnailsAndATapPlaysTheList() throws Exception {
        start(2);
        assertEquals(2, list.getAdapter().getItemCount());
        for (int i = 0; i < 2; i++) {
            assertEquals("song" + (i + 1) + ".mp3", row(i).title.getText().toString());
            // Each saved song shows Unknown as its description.
            assertEquals("Unknown", row(i).description.getText().toString());
            Drawable thumbnail = LibraryFragmentTest.awaitImage(row(i).albumArt);
            assertTrue(thumbnail != null && shadowOf(thumbnail).getCreatedFromResId() != R.drawable.musicdefult);
        }

        // Tapping the second row still starts from song1, with arraytype 1 for My Music against 0
        // for the library.
        playList(1);
        assertEquals(paths, store.getList("musictemparray"));
        assertEquals(1, prefs.getInt("arraytype", -1));
        assertEquals(1, prefs.getInt("isplaying", -1));
        assertEquals(DataSource.toDataSource(paths.get(0)), shadowOf(MySongWithLib.mediaPlayer).getDataSource());
        assertTrue(MySongWithLib.mediaPlayer.isPlaying());
        assertEquals("song1.mp3", MySongWithLib.songNameView.getText().toString());
        // With two songs queued, next and previous are both at full alpha.
        assertEquals(1f, MySongWithLib.playNextButton.getAlpha(), 0f);
        assertEquals(1f, MySongWithLib.playPreviousButton.getAlpha(), 0f);
    }

    @Test
    public void inShuffleModeATapStillPlaysTheListFromItsFirstSong() throws Exception {
        // Written before start so the activity reads shuffleMode 1 when it starts.
        prefs.edit().putInt("shufflesong", 1).apply();
        start(1);
        assertEquals(1, MySongWithLib.shuffleMode);
        // Even with shuffle on, the single song plays, and with nothing after it next is dimmed to
        // 0.3.
        playList(0);
        assertEquals(DataSource.toDataSource(paths.get(0)), shadowOf(MySongWithLib.mediaPlayer).getDataSource());
        assertTrue(MySongWithLib.mediaPlayer.isPlaying());
        assertEquals(0.3f, MySongWithLib.playNextButton.getAlpha(), 0f);
    }

    @Test
    public void deletingTheCurrentSongRemovesItWithItsThumbnailAndResetsThePlayer() throws Exception {
        // song1 has no thumbnail file, so that only song2 and song3 have images after it is
        // deleted.
        start(3, false);
        playList(0);

        // The first delete is declined with No: the dialog closes and all three entries stay.
        menu(0, R.id.delete_song);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_delete_no_dialog).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(3, store.getList("mymusicstorearray").size());

        menu(0, R.id.delete_song);
        dialog = ShadowDialog.getLatestDialog();
        // The second delete is confirmed with Yes and removes song1, the song that is playing.
        dialog.findViewById(R.id.btn_delete_yes_dialog).performClick();
        assertFalse(dialog.isShowing());
        layout();
        ArrayList<String> left = new ArrayList<>(paths.subList(1, 3));
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("song2.mp3", row(0).title.getText().toString());
        // Row 0 is now song2, whose thumbnail loads instead of the default art.
        Drawable thumbnail = LibraryFragmentTest.awaitImage(row(0).albumArt);
        assertTrue(thumbnail != null && shadowOf(thumbnail).getCreatedFromResId() != R.drawable.musicdefult);
        // The thumbnail list, the saved list and the queue each lose their first entry together.
        assertEquals(thumbnails.subList(1, 3), store.getList("trimVideoThumbnail"));
        assertEquals(left, store.getList("mymusicstorearray"));
        assertEquals(left, store.getList("musictemparray"));

        // Because the deleted song was current, playback stops and both the screen and preferences
        // reset to the hint, 00:00, isPause and zero progress.
        String hint = activity.getString(R.string.selectsongtoplay_hint);
        assertFalse(MySongWithLib.mediaPlayer.isPlaying());
        assertEquals(hint, MySongWithLib.songNameView.getText().toString());
        assertEquals("00:00", MySongWithLib.totalDurationView.getText().toString());
        assertEquals("isPause", MySongWithLib.playStatusView.getText().toString());
        assertEquals(hint, prefs.getString("songname", ""));
        assertEquals(0, prefs.getInt("isplaying", -1));
        assertEquals("00:00", prefs.getString("totalduration", ""));
        assertEquals(0, prefs.getInt("currentduration", -1));
    }

    @Test
    public void deletingDownToOneSongDimsNextAndPrevious() throws Exception {
        start(2);
        playList(0);
        // Deletes song2 while song1 plays.
        menu(1, R.id.delete_song);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete_yes_dialog).performClick();

        assertEquals(Arrays.asList(paths.get(0)), store.getList("mymusicstorearray"));
        assertEquals(Arrays.asList(paths.get(0)), store.getList("musictemparray"));
        // One song remains, so next and previous drop to 0.3 alpha.
        assertEquals(0.3f, MySongWithLib.playNextButton.getAlpha(), 0f);
        assertEquals(0.3f, MySongWithLib.playPreviousButton.getAlpha(), 0f);
        // another song than the current one: the player keeps playing
        assertTrue(MySongWithLib.mediaPlayer.isPlaying());
        assertEquals("song1.mp3", MySongWithLib.songNameView.getText().toString());

        // moving on in the queue leaves the shown list alone
        activity.findViewById(R.id.playNext).performClick();
        // Next with a single queued song leaves song1 as the player's source.
        assertEquals(DataSource.toDataSource(paths.get(0)), shadowOf(MySongWithLib.mediaPlayer).getDataSource());
        layout();
        // The list still shows the one remaining song.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void shareStartsAChooserWithTheFileProviderUri() throws Exception {
        start(2);
        menu(1, R.id.share_song);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content Uri from the file provider, not a file Uri, and its last segment
        // is the file name.
        assertEquals("content", uri.getScheme());
        assertEquals(".provider", uri.getAuthority());
        assertEquals("song2.mp3", uri.getLastPathSegment());
    }
}
