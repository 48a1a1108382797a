package app.ui.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import app.media.StringListStore;
import app.player.adapter.PlaylistAdapter;
import obdelor.info.videotomp3cuter.R;
import obdelor.info.videotomp3cuter.activity.MainActivity;
import obdelor.info.videotomp3cuter.activity.MySongWithLib;
import obdelor.info.videotomp3cuter.activity.MySongWithLibTest;

/**
 * J8, the Playlist tab of MySongWithLib: folders Jazz and Rock under VideoToMP3/playlist, and a
 * playlisySong.json holding Jazz: c, a and Rock: a, b (Jazz's c first, so an entry's array index
 * and its playlistpos do not line up by playlist).
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistFragmentTest {

    private Context context;
    private File playlistDir;
    private String songA, songB, songC;

    @Before
    public void setUp() throws Exception {
        // viewMode and playlistAdapter are statics that persist between tests. Setting viewMode to
        // 0 makes the tab open on the list of playlists, not on a song list left open by an
        // earlier test.
        PlaylistFragment.viewMode = 0;
        PlaylistFragment.playlistAdapter = null;
        MySongWithLibTest.resetScreenStatics();
        // The playlist list is also static. Clearing it keeps rows from an earlier test out of
        // titles().
        MainActivity.playlist.clear();
        context = RuntimeEnvironment.getApplication();
        File root = Environment.getExternalStorageDirectory();
        playlistDir = new File(root, "VideoToMP3/playlist");
        // Each playlist is a folder under VideoToMP3/playlist. The tab lists these folder names,
        // so Jazz and Rock appear without any JSON entry.
        new File(playlistDir, "Jazz").mkdirs();
        new File(playlistDir, "Rock").mkdirs();
        songA = song(root, "a.mp3");
        songB = song(root, "b.mp3");
        songC = song(root, "c.mp3");
        // songA is in both playlists. The delete tests rely on this to check that removing it from
        // one playlist leaves the other playlist's entry in place.
        JSONArray entries = new JSONArray().put(entry(songC, "Jazz", 0)).put(entry(songA, "Rock", 0))
                .put(entry(songB, "Rock", 1)).put(entry(songA, "Jazz", 1));
        File json = new File(context.getExternalFilesDir(null), "playlisySong.json");
        // FileWriter does not create missing parent folders.
        json.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(json)) {
            writer.write(new JSONObject().put("playlistSong", entries).toString());
        }
    }

    @Test
    public void openPlaylistThenTapSongQueuesAndPlaysItsPlaylistAndCloseReturnsToList() {
        MySongWithLib activity = openPlaylistTab();
        assertEquals(Arrays.asList("Jazz", "Rock"), titles());

        // Opening a playlist puts the screen in song mode (viewMode 1, closeMode 1). The close
        // button then goes back to the list instead of leaving the screen.
        row("Rock").performClick();
        assertEquals(View.GONE, PlaylistFragment.addPlaylistLayout.getVisibility());
        assertEquals("Rock", MySongWithLib.titleBarView.getText().toString());
        assertEquals(Arrays.asList("a.mp3", "b.mp3"), titles());
        assertEquals(1, PlaylistFragment.viewMode);
        assertEquals(1, MySongWithLib.closeMode);

        // loopMode is set before the tap so the asserts below show that queuing a playlist keeps
        // loop on and shuffle off.
        MySongWithLib.loopMode = 1;
        row("b.mp3").performClick();
        StringListStore store = new StringListStore(context);
        // The queue holds all of Rock, a then b, not only the tapped song. arraytype 2 and
        // checkplaylistName record that the queue came from the Rock playlist.
        assertEquals(Arrays.asList(songA, songB), store.getList("musictemparray"));
        assertEquals(2, store.prefs.getInt("arraytype", 0));
        assertEquals("Rock", store.prefs.getString("checkplaylistName", ""));
        assertTrue(MySongWithLib.mediaPlayer.isPlaying());
        assertEquals("b.mp3", MySongWithLib.songNameView.getText().toString());
        assertEquals(1, MySongWithLib.loopMode);
        assertEquals(0, MySongWithLib.shuffleMode);

        activity.findViewById(R.id.close_btn_images).performClick();
        assertEquals(0, MySongWithLib.closeMode);
        assertEquals(0, PlaylistFragment.viewMode);
        assertEquals(View.VISIBLE, PlaylistFragment.addPlaylistLayout.getVisibility());
        assertEquals(Arrays.asList("Jazz", "Rock"), titles());
    }

    @Test
    public void addPlaylistRejectsShortNameAndCreatesFolderForGoodName() {
        MySongWithLib activity = openPlaylistTab();
        activity.findViewById(R.id.btn_add_playlist).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.txt_playlist_name_dialog);

        name.setText("ab");
        dialog.findViewById(R.id.btn_add_playlist_dialog).performClick();
        assertEquals("Please enter minimum three character", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertFalse(new File(playlistDir, "ab").exists());

        name.setText("Pop");
        dialog.findViewById(R.id.btn_add_playlist_dialog).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(new File(playlistDir, "Pop").isDirectory());
        assertEquals(Arrays.asList("Jazz", "Pop", "Rock"), titles());
    }

    @Test
    public void deletePlaylistRemovesFolderAndOnlyItsEntriesAndStopsOnlyItsOwnMusic() throws Exception {
        // This queues Rock with b playing, then returns to the list so the Jazz and Rock rows are
        // both there.
        MySongWithLib activity = openPlaylistTab();
        row("Rock").performClick();
        row("b.mp3").performClick();
        activity.findViewById(R.id.close_btn_images).performClick();
        StringListStore store = new StringListStore(context);

        // Only Jazz's entries (c and a) go. Rock's own a.mp3 entry stays, and the Rock queue keeps
        // playing.
        menu(row("Jazz"), R.id.action_delete_playlist);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete_yes_dialog).performClick();
        assertFalse(new File(playlistDir, "Jazz").exists());
        assertEquals(Arrays.asList("Rock/a.mp3", "Rock/b.mp3"), entries());
        assertEquals(Collections.singletonList("Rock"), titles());
        assertTrue(MySongWithLib.mediaPlayer.isPlaying());
        assertEquals("b.mp3", MySongWithLib.songNameView.getText().toString());
        assertEquals(Arrays.asList(songA, songB), store.getList("musictemparray"));

        // the queued playlist itself: its queue goes and the player is reset
        menu(row("Rock"), R.id.action_delete_playlist);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete_yes_dialog).performClick();
        assertTrue(titles().isEmpty());
        assertFalse(MySongWithLib.mediaPlayer.isPlaying());
        assertEquals(context.getString(R.string.selectsongtoplay_hint), MySongWithLib.songNameView.getText().toString());
        assertTrue(store.getList("musictemparray").isEmpty());
    }

    @Test
    public void deletePlaylistWhileTheSongFileIsMissingStillDeletesIt() throws Exception {
        openPlaylistTab();
        // Deleting the JSON after the tab has loaded means the delete finds no file. entries()
        // reading an empty array afterwards shows that the delete writes the file again.
        new File(context.getExternalFilesDir(null), "playlisySong.json").delete();
        menu(row("Jazz"), R.id.action_delete_playlist);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete_yes_dialog).performClick();
        assertFalse(new File(playlistDir, "Jazz").exists());
        assertEquals(Collections.singletonList("Rock"), titles());
        assertTrue(entries().isEmpty());
    }

    @Test
    public void deleteCurrentSongFromPlaylistRemovesItsEntriesAndResetsPlayer() throws Exception {
        openPlaylistTab();
        row("Rock").performClick();
        row("a.mp3").performClick();
        assertTrue(MySongWithLib.mediaPlayer.isPlaying());

        // Only Rock's a.mp3 entry goes; Jazz/a.mp3 stays. Because this is the playing song, the
        // player stops and shows the hint text.
        menu(row("a.mp3"), R.id.delete_song);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete_yes_dialog).performClick();

        assertEquals(Arrays.asList("Jazz/a.mp3", "Jazz/c.mp3", "Rock/b.mp3"), entries());
        assertEquals(Collections.singletonList("b.mp3"), titles());
        assertFalse(MySongWithLib.mediaPlayer.isPlaying());
        assertEquals(context.getString(R.string.selectsongtoplay_hint), MySongWithLib.songNameView.getText().toString());
    }

    @Test
    public void deleteSongOfAPlaylistThatIsNotQueuedLeavesTheQueuedOnePlaying() throws Exception {
        MySongWithLib activity = openPlaylistTab();
        row("Jazz").performClick();
        row("c.mp3").performClick();
        // Jazz is the queued playlist here, but a.mp3 is not the song playing. Its removal shrinks
        // the queue to c alone, and c keeps playing.
        menu(row("a.mp3"), R.id.delete_song);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete_yes_dialog).performClick();
        StringListStore store = new StringListStore(context);
        assertEquals(Collections.singletonList(songC), store.getList("musictemparray"));
        activity.findViewById(R.id.close_btn_images).performClick();

        // Rock is not queued, so removing its a.mp3 must leave the Jazz queue and the playing c
        // alone.
        row("Rock").performClick();
        menu(row("a.mp3"), R.id.delete_song);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete_yes_dialog).performClick();
        assertEquals(Arrays.asList("Jazz/c.mp3", "Rock/b.mp3"), entries());
        assertTrue(MySongWithLib.mediaPlayer.isPlaying());
        assertEquals("c.mp3", MySongWithLib.songNameView.getText().toString());
        assertEquals(Collections.singletonList(songC), store.getList("musictemparray"));
    }

    private MySongWithLib openPlaylistTab() {
        MySongWithLib activity = Robolectric.buildActivity(MySongWithLib.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(2).select();
        // Idling runs the posted work that builds the tab's page before the test reads
        // PlaylistFragment's statics.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The titles of the rows the Playlist tab's RecyclerView shows, sorted. */
    private static List<String> titles() {
        PlaylistAdapter adapter = (PlaylistAdapter) PlaylistFragment.playlistRecyclerView.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // uri holds the folder name for playlist rows and the file name for song rows. The
            // list is sorted so the adapter's order does not affect the asserts.
            titles.add(adapter.items.get(i).uri);
        }
        Collections.sort(titles);
        return titles;
    }

    /** The laid-out row (its rootLayout) whose title is the given one. */
    private static View row(String title) {
        RecyclerView recyclerView = PlaylistFragment.playlistRecyclerView;
        // RecyclerView creates and binds rows only after it has been measured and laid out.
        // Without this, findViewHolderForAdapterPosition returns null. 1080x1920 is tall enough to
        // bind every row used here.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < recyclerView.getAdapter().getItemCount(); i++) {
            View itemView = recyclerView.findViewHolderForAdapterPosition(i).itemView;
            if (title.equals(((TextView) itemView.findViewById(R.id.row_title)).getText().toString())) {
                return itemView;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** Opens the row's menu icon and picks the item. */
    private static void menu(View row, int itemId) {
        // Clicking the row's icon opens its popup menu. Calling the listener with the found item
        // acts as tapping that item.
        row.findViewById(R.id.img_isPlay).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    /** The JSON's entries as "playlistname/name", sorted. */
    private List<String> entries() throws Exception {
        File json = new File(context.getExternalFilesDir(null), "playlisySong.json");
        JSONArray songs = new JSONObject(new String(Files.readAllBytes(json.toPath()), StandardCharsets.UTF_8))
                .getJSONArray("playlistSong");
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < songs.length(); i++) {
            // Keys take the form "playlistname/name", so the same file in two playlists gives two
            // distinct keys.
            entries.add(songs.getJSONObject(i).getString("playlistname") + "/" + songs.getJSONObject(i).getString("name"));
        }
        Collections.sort(entries);
        return entries;
    }

    private static String song(File root, String name) throws Exception {
        File file = new File(root, "music/" + name);
        // The file is empty. Only its existence and the info registered below matter.
        file.getParentFile().mkdirs();
        file.createNewFile();
        // The player shadow accepts only data sources registered here. 205000 ms is 3:25, and 0 is
        // the preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(205000, 0));
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(file.getPath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "205000");
        return file.getPath();
    }

    private static JSONObject entry(String path, String playlist, int pos) throws Exception {
        return new JSONObject().put("path", path).put("name", new File(path).getName())
                .put("playlistname", playlist).put("playlistpos", pos);
    }
}
