/*
 * Checks the audio-saving screen as the trimmer opens it, with a clip path and a name as extras.
 * Each test starts the screen and clicks Save to get the naming dialog, then confirms or cancels
 * it. The save runs off the main thread, so awaitSaveTask idles the main looper until a started
 * activity or a toast appears. A content provider registered under the media store authority
 * records each insert, and StringListStore holds the saved-audio and thumbnail lists that the
 * tests read back. Outcomes are checked through the audio folder's contents, those lists, the
 * recorded inserts and the next started activity.
 */
package obdelor.info.videotomp3cuter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.VideoView;

import com.googlecode.mp4parser.MemoryDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import app.media.StringListStore;
import obdelor.info.videotomp3cuter.R;

/** Issue 4, J4 "Save the audio": VideoToMP3 as VideoTrimActivity opens it. */
@RunWith(RobolectricTestRunner.class)
public class VideoToMP3Test {

    /** Stand-in media store that records what is inserted. */
    public static class AudioStore extends ContentProvider {
        /**
         * Static so the tests can read what the screen inserted; setUp clears it because it
         * outlives each test.
         */
        static final List<ContentValues> inserted = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only insert records anything; queries get a null cursor, and delete and update
            // report no rows.
            return null;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) {
            inserted.add(values);
            // Each insert gets its own row uri, e.g. the second insert gets "/2" appended.
            return Uri.withAppendedPath(uri, String.valueOf(inserted.size()));
        }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private File clip;
    private VideoToMP3 activity;

    @Before
    public void setUp() {
        AudioStore.inserted.clear();
        // Registering under MediaStore.AUTHORITY sends the screen's media store calls to
        // AudioStore.
        Robolectric.setupContentProvider(AudioStore.class, MediaStore.AUTHORITY);
        clip = new File(Environment.getExternalStorageDirectory(), "VideoToMP3/video/clip.mp4");
        // The clip sits in the folder the trimmer writes clips to. The folders are created here
        // because each test writes the file itself.
        clip.getParentFile().mkdirs();
    }

    /** Starts the screen on the clip, clicks Save and returns the name dialog. */
    private Dialog startAndClickSave() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoToMP3.class)
                .putExtra("video", clip.getPath())
                .putExtra("videoname", "clip");
        // setup() runs the lifecycle through resume, so the Save button is set up before the
        // click.
        activity = Robolectric.buildActivity(VideoToMP3.class, intent).setup().get();
        activity.findViewById(R.id.btn_save_trim).performClick();
        // The newest dialog is the one Save opened; it must be showing before its buttons are
        // used.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Idles the main looper until the save task has reported back, at most ~10 s. */
    private void awaitSaveTask() throws InterruptedException {
        // 200 rounds with a 50 ms sleep cap the wait near 10 s, and running out is not a failure
        // in itself. peekNextStartedActivity leaves the intent in place for the test to take.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (shadowOf(activity).peekNextStartedActivity() != null || ShadowToast.getTextOfLatestToast() != null) {
                return;
            }
            Thread.sleep(50);
        }
    }

    private static File audioFolder() {
        return new File(Environment.getExternalStorageDirectory(), "VideoToMP3/audio");
    }

    @Test
    public void dialogSaveWritesTheMp3ListsItFirstAndOpensThePlayer() throws Exception {
        // The trimmer's test MP4 (H.264 + AAC).
        Files.copy(getClass().getResourceAsStream("/trim_sample.mp4"), clip.toPath());
        // Size, duration and a middle frame let ThumbnailUtils make the thumbnail on the host.
        DataSource source = DataSource.toDataSource(clip.getPath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        // addFrame takes microseconds, so 2,000,000 is the 2 s mark of the 4000 ms clip.
        ShadowMediaMetadataRetriever.addFrame(source, 2_000_000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        StringListStore store = new StringListStore(RuntimeEnvironment.getApplication());
        // Two earlier saves, newest first in both lists.
        store.putList("mymusicstorearray", new ArrayList<>(Arrays.asList("b.mp3", "a.mp3")));
        // Both lists use the same order, so the test can check that each new entry goes to the
        // front of both.
        store.putList("trimVideoThumbnail", new ArrayList<>(Arrays.asList("b.png", "a.png")));
        Dialog dialog = startAndClickSave();
        VideoView video = activity.findViewById(R.id.videoview);
        assertEquals(clip.getPath(), shadowOf(video).getVideoPath());

        EditText name = dialog.findViewById(R.id.et_save);
        // The name field starts with the videoname extra.
        assertEquals("clip", name.getText().toString());
        name.setText("song");
        dialog.findViewById(R.id.btn_save_rename_dialog).performClick();
        awaitSaveTask();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MySongWithLib.class.getName(), next.getComponent().getClassName());
        // playthis 1, together with songposition 0 below, points the player at the first queue
        // entry, which is the new mp3.
        assertEquals(1, next.getIntExtra("playthis", 0));
        String mp3 = store.getList("mymusicstorearray").get(0);
        // The file name is the typed name, an underscore and digits, in the audio folder, e.g.
        // song_1234.mp3.
        assertTrue(mp3, mp3.matches(Pattern.quote(audioFolder().getPath()) + "/song_\\d+\\.mp3"));
        List<Track> tracks = MovieCreator.build(mp3).getTracks();
        assertEquals(1, tracks.size());
        // "soun" is the MP4 handler type for sound, so a single track of that type means the video
        // track was left out.
        assertEquals("soun", tracks.get(0).getHandler());
        // The MIME type is audio/mp4, not the type the .mp3 name suggests, because the file holds
        // an MP4 container.
        assertEquals("audio/mp4", AudioStore.inserted.get(0).getAsString(MediaStore.Audio.Media.MIME_TYPE));
        assertEquals(Arrays.asList(mp3, "b.mp3", "a.mp3"), store.getList("mymusicstorearray"));
        // The player queue becomes the same list as the saved music.
        assertEquals(store.getList("mymusicstorearray"), store.getList("musictemparray"));
        assertEquals(mp3, AudioStore.inserted.get(0).getAsString(MediaStore.Audio.Media.DATA));
        String thumbnail = store.getList("trimVideoThumbnail").get(0);
        assertTrue(thumbnail, thumbnail.startsWith(Environment.getExternalStorageDirectory() + "/VideoToMP3/image/")
                && thumbnail.endsWith(".png") && new File(thumbnail).length() > 0);
        assertEquals(Arrays.asList(thumbnail, "b.png", "a.png"), store.getList("trimVideoThumbnail"));
        SharedPreferences prefs = store.prefs;
        assertEquals(1, prefs.getInt("arraytype", 0));
        assertEquals(1, prefs.getInt("isplaying", 0));
        assertEquals(0, prefs.getInt("songposition", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dialogCancelOnlyClosesIt() throws Exception {
        // A one-byte clip is enough, since cancelling must not save anything from it.
        Files.write(clip.toPath(), new byte[]{1});
        Dialog dialog = startAndClickSave();

        dialog.findViewById(R.id.btn_cancel_rename_dialog).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // list() returns an array here, so the audio folder exists but holds nothing.
        assertEquals(0, audioFolder().list().length);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aClipWithoutSoundSavesNothingAndShowsAToast() throws Exception {
        // Rebuilds the sample with only its video track, so the clip still parses as an MP4 but
        // has no sound.
        Movie video = new Movie();
        byte[] sample = getClass().getResourceAsStream("/trim_sample.mp4").readAllBytes();
        for (Track track : MovieCreator.build(new MemoryDataSourceImpl(sample)).getTracks()) {
            if ("vide".equals(track.getHandler())) {
                video.addTrack(track);
            }
        }
        try (FileOutputStream out = new FileOutputStream(clip)) {
            new DefaultMp4Builder().build(video).writeContainer(out.getChannel());
        }
        startAndClickSave().findViewById(R.id.btn_save_rename_dialog).performClick();
        awaitSaveTask();

        assertEquals("No audio could be saved from this video.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, audioFolder().list().length);
        assertTrue(AudioStore.inserted.isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aClipOf99999999BytesSavesNoAudioNorThumbnailAndShowsAToast() throws Exception {
        try (RandomAccessFile file = new RandomAccessFile(clip, "rw")) {
            // setLength makes a file of 99,999,999 bytes without writing any data. The test
            // expects the size toast, and no audio, media store entry or thumbnail.
            file.setLength(99_999_999);
        }
        Dialog dialog = startAndClickSave();

        dialog.findViewById(R.id.btn_save_rename_dialog).performClick();
        awaitSaveTask();

        assertEquals("File size is very large!! please use small size Audio file.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, audioFolder().list().length);
        assertTrue(AudioStore.inserted.isEmpty());
        assertTrue(new StringListStore(activity).getList("trimVideoThumbnail").isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
