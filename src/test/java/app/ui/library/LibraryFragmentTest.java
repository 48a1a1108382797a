/*
 * Robolectric tests of the Library tab of MySongWithLib. A ContentProvider registered under the
 * MediaStore authority answers audio queries from static rows. setUp creates three empty mp3
 * files, gives them durations through the media shadows, and serves one PNG as album art for each.
 * Each test builds the activity, selects tab 0 and lays out the list. It then checks the rows, the
 * art and the divider, and what a row tap leaves in preferences, in StringListStore and in the
 * screen's static player fields.
 */
package app.ui.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.media.ListDividerDecoration;
import app.media.StringListStore;
import obdelor.info.videotomp3cuter.R;
import obdelor.info.videotomp3cuter.activity.MySongWithLib;
import obdelor.info.videotomp3cuter.activity.MySongWithLibTest;

/** Issue 5, J6: the Library tab lists the media store's songs and plays a tapped one. */
@RunWith(RobolectricTestRunner.class)
public class LibraryFragmentTest {

    /** The device's audio rows as the stand-in media store answers them. */
    public static class AudioStore extends ContentProvider {
        /**
         * Static so that setUp can fill the rows for the provider instance Robolectric creates. A
         * test may trim the rows before building the activity, because the rows are read again on
         * each query.
         */
        static final ArrayList<Object[]> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The column order must match the Object[] rows built in setUp: path, duration, date
            // added, display name, album, album id, artist.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATE_ADDED, MediaStore.Audio.Media.DISPLAY_NAME,
                    MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ARTIST});
            // Only URIs whose path contains audio/media get rows; any other query gets an empty
            // cursor with the same columns.
            if (uri.getPath().contains("audio/media")) {
                for (Object[] row : rows) {
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * File paths in row order, track1 to track3, compared with the queue a tap stores.
     */
    private final ArrayList<String> paths = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        // MySongWithLib keeps its player and views in static fields, so they are reset here before
        // each test.
        MySongWithLibTest.resetScreenStatics();
        AudioStore.rows.clear();
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        music.mkdirs();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // One 8x8 PNG, encoded once, is served as the art for every album.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        for (int i = 1; i <= 3; i++) {
            File file = new File(music, "track" + i + ".mp3");
            file.createNewFile();
            // Track i lasts 1000 * i ms, so a tap on track 2 shows a total of 00:02.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(1000 * i, 0));
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(file.getPath()),
                    MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(1000 * i));
            // The album id i matches the albumart URI registered just below for the same i.
            AudioStore.rows.add(new Object[] {file.getPath(), 1000 * i, 0, "Track " + i, "Album", i, "Artist " + i});
            paths.add(file.getPath());
            // the album art the media store serves for album i
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(
                    Uri.parse("content://media/external/audio/albumart/" + i), () -> new ByteArrayInputStream(png.toByteArray()));
        }
        // Registering under MediaStore.AUTHORITY routes the activity's media store queries to
        // AudioStore.
        Robolectric.setupContentProvider(AudioStore.class, MediaStore.AUTHORITY);
    }

    private static void layout(RecyclerView list) {
        // An exact 1080x1920 measure and layout makes the list create its rows, so the view holder
        // lookups that follow find them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    /** Runs the main looper until Glide has put a loaded image (not the default art) in the view. */
    static Drawable awaitImage(ImageView view) throws InterruptedException {
        // Glide decodes off the main thread, so each of up to 100 rounds idles the looper, checks
        // the view and sleeps 50 ms, about five seconds in all. On timeout the current drawable is
        // returned, and the caller's assertion fails instead of this method.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Drawable drawable = view.getDrawable();
            // A loaded image is told apart from the default art by the resource the drawable was
            // created from.
            if (drawable != null && shadowOf(drawable).getCreatedFromResId() != R.drawable.musicdefult) {
                return drawable;
            }
            Thread.sleep(50);
        }
        return view.getDrawable();
    }

    /** Selects the Library tab and returns its laid out list. */
    private static RecyclerView openLibrary(MySongWithLib activity) {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(0).select();
        shadowOf(Looper.getMainLooper()).idle();
        // Selecting the first tab must have moved the pager to page 0.
        assertEquals(0, activity.viewPager.getCurrentItem());
        RecyclerView list = ((LibraryFragment) ((MySongWithLib.SectionsPagerAdapter) activity.viewPager.getAdapter())
                .getItem(0)).recyclerView;
        layout(list);
        return list;
    }

    @Test
    public void tapOnSecondRowQueuesTheLibraryAndPlaysIt() throws InterruptedException {
        MySongWithLib activity = Robolectric.buildActivity(MySongWithLib.class).setup().get();
        RecyclerView list = openLibrary(activity);

        // The provider served three rows.
        assertEquals(3, list.getAdapter().getItemCount());
        // the divider before the last row lies in the gap reserved above it, not over the row
        list.draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
        // The last divider drawn belongs to the third row, so its bottom edge must meet that row's
        // top.
        assertEquals(list.findViewHolderForAdapterPosition(2).itemView.getTop(),
                ((ListDividerDecoration) list.getItemDecorationAt(0)).divider.getBounds().bottom);
        // Adapter position 1 is the second row, Track 2 by Artist 2.
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Track 2", ((TextView) row.findViewById(R.id.row_title)).getText().toString());
        assertEquals("Artist 2", ((TextView) row.findViewById(R.id.txtArtist)).getText().toString());
        Drawable art = awaitImage((ImageView) row.findViewById(R.id.imgAlbum));
        assertTrue(art != null && shadowOf(art).getCreatedFromResId() != R.drawable.musicdefult);

        row.performClick();
        // A tap queues every library path in row order, with arraytype 0 for the library and
        // isplaying set to 1.
        assertEquals(paths, new StringListStore(activity).getList("musictemparray"));
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(activity).getInt("arraytype", -1));
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getInt("isplaying", -1));
        // The player's source is the tapped row's file, index 1, which also becomes songPosition.
        assertEquals(DataSource.toDataSource(paths.get(1)), shadowOf(MySongWithLib.mediaPlayer).getDataSource());
        assertTrue(MySongWithLib.mediaPlayer.isPlaying());
        assertEquals(1, MySongWithLib.songPosition);
        assertEquals("track2.mp3", MySongWithLib.songNameView.getText().toString());
        assertEquals("isPlaying", MySongWithLib.playStatusView.getText().toString());
        assertEquals("00:02", MySongWithLib.totalDurationView.getText().toString());
        // A later song exists in the queue, so next is at full alpha.
        assertEquals(1f, MySongWithLib.playNextButton.getAlpha(), 0f);

        // moving on in the queue leaves the library's rows as they were
        activity.findViewById(R.id.playNext).performClick();
        assertEquals(2, MySongWithLib.songPosition);
        // Rebinding after next shows that the first row still reads Track 1.
        list.getAdapter().notifyDataSetChanged();
        layout(list);
        assertEquals("Track 1", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.row_title)).getText().toString());
    }

    @Test
    public void tapOnTheOnlySongLeavesNextAndPreviousDimmed() {
        // Clearing subList(1, 3) before the activity is built leaves only Track 1.
        AudioStore.rows.subList(1, 3).clear();
        RecyclerView list = openLibrary(Robolectric.buildActivity(MySongWithLib.class).setup().get());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(MySongWithLib.mediaPlayer.isPlaying());
        // With a single song queued, next and previous are both at 0.3 alpha.
        assertEquals(0.3f, MySongWithLib.playNextButton.getAlpha(), 0f);
        assertEquals(0.3f, MySongWithLib.playPreviousButton.getAlpha(), 0f);
    }
}
