package obdelor.info.videotomp3cuter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import obdelor.info.videotomp3cuter.R;

/** Issue 4, J2 "Browse videos": MyVideoActivity over a stand-in media store. */
@RunWith(RobolectricTestRunner.class)
public class MyVideoActivityTest {

    /**
     * The one permission the activity requests, and every test here either grants or denies it.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /** Stand-in media store: answers every query with {@link #cursor} (null: no media store). */
    public static class VideoStore extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance, not the test. setUp replaces
         * it before each test, and a null here makes query return null.
         */
        static MatrixCursor cursor;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() {
        // videoList is static and would otherwise carry the previous test's list into this one.
        MyVideoActivity.videoList = null;
        VideoStore.cursor = new MatrixCursor(new String[]{MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE});
        // Registering under the media store authority routes the activity's MediaStore queries to
        // this provider.
        Robolectric.setupContentProvider(VideoStore.class, MediaStore.AUTHORITY);
    }

    /** Adds a store row for a file under external storage; a null duration leaves the file missing. */
    private static String addVideo(long id, String name, String durationMs) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        if (durationMs != null) {
            Files.write(file.toPath(), new byte[]{1, 2, 3});
            // The duration is keyed by the same path the row stores, so a retriever opened on that
            // file reads it.
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(file.getPath()),
                    MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs);
        }
        // The size column is 3, matching the three bytes written above.
        VideoStore.cursor.addRow(new Object[]{id, file.getPath(), name, 3});
        return file.getPath();
    }

    private static MyVideoActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyVideoActivity.class);
        return Robolectric.buildActivity(MyVideoActivity.class, intent).setup().get();
    }

    /** Idles the main looper until done, at most ~10 s (loader thread and AsyncTask run off it). */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 50 ms, about 10 s. A timeout does not fail here; the assertions
        // that follow do.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One last idle runs whatever was posted after the final check turned true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void grantedListsVideosNewestFirstWithDurationsAndATapOpensTheTrimmer() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        addVideo(0, "plain", "1000");
        addVideo(1, "old.mp4", "3725000");
        // This row has no file and no metadata, so it must be left out of the grid.
        addVideo(2, "gone.mp4", null);
        String newest = addVideo(3, "new.mp4", "125000");

        MyVideoActivity activity = start();
        GridView grid = activity.findViewById(R.id.grid_view_image_select);
        idleUntil(() -> grid.getAdapter() != null);
        // The grid has no children until it is laid out. 1080 × 1920 is large enough to hold all
        // three items.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);

        assertEquals(View.VISIBLE, grid.getVisibility());
        // Four rows were added and gone.mp4 is dropped, leaving three items, highest id first:
        // new, old, plain.
        assertEquals(3, grid.getChildCount());
        // 125000 ms = 125 s = 2 min 5 s, shown as mm:ss with no hour field.
        assertEquals("02:05", ((TextView) grid.getChildAt(0).findViewById(R.id.videoDuration)).getText().toString());
        // 3725000 ms = 3725 s = 1 h 2 min 5 s, so the hour field appears.
        assertEquals("01:02:05", ((TextView) grid.getChildAt(1).findViewById(R.id.videoDuration)).getText().toString());

        grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(VideoTrimActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(newest, next.getStringExtra("VideoPath"));
        // The ".mp4" extension is cut from the display name.
        assertEquals("new", next.getStringExtra("videoname"));

        // A name without an extension is kept whole.
        grid.performItemClick(grid.getChildAt(2), 2, grid.getItemIdAtPosition(2));
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("plain", shadowOf(activity).getNextStartedActivity().getStringExtra("videoname"));
    }

    @Test
    public void aReloadClosesItsCursorAndChangesTheListOnTheMainThread() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        String first = addVideo(1, "a.mp4", "1000");
        MyVideoActivity activity = start();
        GridView grid = activity.findViewById(R.id.grid_view_image_select);
        idleUntil(() -> grid.getAdapter() != null);
        // The first load must already have closed the cursor it was given.
        assertTrue(VideoStore.cursor.isClosed());
        // A closed cursor cannot be read again, so the store gets a new one with the same columns.
        VideoStore.cursor = new MatrixCursor(VideoStore.cursor.getColumnNames());
        String second = addVideo(2, "b.mp4", "2000");

        activity.loadVideos();
        activity.loaderThread.join();
        // The loader thread has ended but its result is not applied yet; the list changes only
        // once the main looper runs.
        assertEquals(first, MyVideoActivity.videoList.get(0).path);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(second, MyVideoActivity.videoList.get(0).path);
        assertTrue(VideoStore.cursor.isClosed());
    }

    @Test
    public void noMediaStoreShowsTheErrorText() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // query now returns null, the case where no media store answers.
        VideoStore.cursor = null;

        MyVideoActivity activity = start();
        TextView error = activity.findViewById(R.id.text_view_error);
        idleUntil(() -> error.getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, error.getVisibility());
        // Once the error shows, the progress bar is hidden with INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progress_bar_image_select).getVisibility());
    }

    /** Starts without the permission, denies the request and returns the Snackbar's action button. */
    private static TextView deny(MyVideoActivity activity, boolean rationale, int expectedText) {
        // The rationale flag picks the Snackbar that follows the denial: a retry when true, the
        // settings page when false.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, rationale);
        // Called directly with request code 1000, the code the retry below is expected to reuse.
        activity.onRequestPermissionsResult(1000, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.INVISIBLE, activity.findViewById(R.id.grid_view_image_select).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progress_bar_image_select).getVisibility());
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(activity.getString(expectedText), text.getText().toString());
        return activity.findViewById(com.google.android.material.R.id.snackbar_action);
    }

    @Test
    public void deniedWithRationaleOffersARetryThatAsksAgain() {
        MyVideoActivity activity = start();
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(first);

        TextView action = deny(activity, true, R.string.permission_info);
        assertEquals(activity.getString(R.string.permission_ok), action.getText().toString());
        action.performClick();

        ShadowActivity.PermissionsRequest again = shadowOf(activity).getLastRequestedPermission();
        // A second, distinct request object shows the retry really asked again.
        assertNotSame(first, again);
        assertEquals(1000, again.requestCode);
        assertEquals(STORAGE, again.requestedPermissions[0]);
    }

    @Test
    public void deniedForGoodOffersTheAppSettingsPage() {
        MyVideoActivity activity = start();

        TextView action = deny(activity, false, R.string.permission_force);
        assertEquals(activity.getString(R.string.permission_settings), action.getText().toString());
        action.performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next.getAction());
        // The settings page opens for this app's own package.
        assertEquals("package:" + activity.getPackageName(), next.getDataString());
    }
}
