/*
 * Runs the trimming screen end to end with the real trimmer on a bundled 4 s MP4. Each test copies
 * the sample to external storage, registers a 4000 ms duration for its path with Robolectric's
 * metadata shadow, and starts the activity with the path and name extras. The cut runs off the
 * main thread, so awaitResult idles the main looper over and over and polls for a started
 * activity, a finish or a toast. The tests check results by reading the written clip back with
 * mp4parser and comparing track durations.
 */
package obdelor.info.videotomp3cuter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;

import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import obdelor.info.videotomp3cuter.activity.VideoToMP3;
import obdelor.info.videotomp3cuter.activity.VideoTrimActivity;

/** Issue 3, "Trim a video": VideoTrimActivity with the real trimmer and a real 4 s MP4. */
@RunWith(RobolectricTestRunner.class)
public class VideoTrimTest {

    /** Copies the 4 s test MP4 (64x48, H.264 + AAC) to external storage. */
    private static File copySample() throws IOException {
        // REPLACE_EXISTING keeps the copy from throwing when a file of that name is already there.
        File file = new File(Environment.getExternalStorageDirectory(), "trim_sample.mp4");
        try (InputStream in = VideoTrimTest.class.getResourceAsStream("/trim_sample.mp4")) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    /** Starts VideoTrimActivity on a file whose duration is registered as 4000 ms. */
    private static VideoTrimActivity start(File video) {
        // The metadata is keyed by this path as a DataSource, so the 4000 ms duration is found
        // only when the activity opens the file by exactly this path.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(video.getPath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoTrimActivity.class)
                .putExtra("VideoPath", video.getPath())
                .putExtra("videoname", "trim_sample");
        return Robolectric.buildActivity(VideoTrimActivity.class, intent).setup().get();
    }

    /** Runs the main looper until the background cut has reported back, at most ~10 s. */
    private static Intent awaitResult(VideoTrimActivity activity) throws InterruptedException {
        // 200 rounds with a 50 ms sleep each cap the wait near 10 s; each idle() runs whatever the
        // background work has posted to the main looper so far.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Any one of the three signals ends the wait. On a toast alone it returns null, so the
            // failure test can go on to check the message.
            if (next != null || activity.isFinishing() || ShadowToast.getTextOfLatestToast() != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** The longest track of an MP4, in seconds, as mp4parser reads it. */
    private static double duration(String path) throws IOException {
        Movie movie = MovieCreator.build(path);
        double seconds = 0;
        for (Track track : movie.getTracks()) {
            // A track's duration is counted in its timescale units, so 176400 units at a timescale
            // of 44100 give 4.0 s. Taking the maximum measures the file by its longest track.
            seconds = Math.max(seconds, track.getDuration() / (double) track.getTrackMetaData().getTimescale());
            track.close();
        }
        return seconds;
    }

    private static File clipFolder() {
        return new File(Environment.getExternalStorageDirectory(), "VideoToMP3/video");
    }

    @Test
    public void saveCutsTheRangeIntoANewMp4AndOpensVideoToMP3() throws Exception {
        File source = copySample();
        VideoTrimActivity activity = start(source);
        RangeSeekBarView bar = activity.findViewById(R.id.trimmer_range_bar);
        // Thumb values are percentages of the duration, so 25 and 75 on the 4000 ms sample select
        // 1000 to 3000 ms.
        bar.setThumbValue(0, 25f);
        bar.setThumbValue(1, 75f);

        activity.findViewById(R.id.trimmer_save).performClick();
        Intent next = awaitResult(activity);

        assertNotNull(next);
        assertEquals(VideoToMP3.class.getName(), next.getComponent().getClassName());
        String clip = next.getStringExtra("video");
        assertTrue(clip, clip.startsWith(clipFolder().getPath() + File.separator));
        assertTrue(new File(clip).exists());
        double cut = duration(clip);
        // The check is a bound, not an exact 2 s, so it holds wherever the trimmer places its cut
        // boundaries.
        assertTrue("cut " + cut + " s", cut > 0 && cut < duration(source.getPath()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rangeNeverExceedsTheMaxDuration() throws Exception {
        VideoTrimActivity activity = start(copySample());
        K4LVideoTrimmerNew trimmer = activity.findViewById(R.id.videotrimmer);
        RangeSeekBarView bar = activity.findViewById(R.id.trimmer_range_bar);
        // 2,000,000 ms: the max of 600 s is 30 % of it.
        trimmer.setTotalDuration(2_000_000);

        // With a 30 % maximum span, moving the end thumb to 90 % must pull the start thumb up to
        // 60 %. Moving the start to 10 % then pulls the end down to 40 %.
        bar.setThumbValue(1, 90f);
        assertEquals(90f, bar.getThumbValue(1), 0.01f);
        assertEquals(60f, bar.getThumbValue(0), 0.01f);
        bar.setThumbValue(0, 10f);
        assertEquals(10f, bar.getThumbValue(0), 0.01f);
        assertEquals(40f, bar.getThumbValue(1), 0.01f);

        // Converted back to milliseconds: (40 - 10) / 100 × 2,000,000 = 600,000 ms. The +1 allows
        // for float rounding.
        double spanMs = (bar.getThumbValue(1) - bar.getThumbValue(0)) / 100.0 * 2_000_000;
        assertTrue("span " + spanMs + " ms", spanMs <= 600_000 + 1);
    }

    @Test
    public void aFileThatIsNotAnMp4EndsInAToastWithItsPath() throws Exception {
        File bad = new File(Environment.getExternalStorageDirectory(), "not_a_video.mp4");
        // Plain text under an .mp4 name cannot be parsed, and the test expects the toast to show
        // exactly this file's path.
        Files.write(bad.toPath(), "this is not a video".getBytes(StandardCharsets.UTF_8));
        VideoTrimActivity activity = start(bad);

        activity.findViewById(R.id.trimmer_save).performClick();
        Intent next = awaitResult(activity);

        assertNull(next);
        assertEquals(bad.getPath(), ShadowToast.getTextOfLatestToast());
        // listFiles returns null when the folder was never created, so both null and an empty
        // array mean that no clip was written.
        File[] clips = clipFolder().listFiles();
        assertTrue(clips == null || clips.length == 0);
    }

    @Test
    public void cancelFinishesTheActivity() throws Exception {
        VideoTrimActivity activity = start(copySample());

        activity.findViewById(R.id.trimmer_cancel).performClick();

        assertTrue(activity.isFinishing());
    }
}
