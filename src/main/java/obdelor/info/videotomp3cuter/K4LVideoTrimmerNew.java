package obdelor.info.videotomp3cuter;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.listener.PickListener;
import app.listener.ThumbListener;
import app.media.MainThreadTasks;

/**
 * Video trimmer: a preview, a range bar choosing the cut as a share of the video, a line of
 * information about the cut and Save / Cancel buttons. Save cuts the range into a new MP4 under
 * <external>/VideoToMP3/video and hands it to the listener; Cancel calls the listener's onDone.
 */
public class K4LVideoTrimmerNew extends FrameLayout implements ThumbListener {
    public static final String TAG = "K4LVideoTrimmerNew";

    public VideoView videoView;
    public RangeSeekBarView rangeSeekBar;
    public TextView infoText;
    public Button saveButton, cancelButton;
    public PickListener listener;
    public Uri videoUri;
    /** Longest cut, in seconds. */
    public int maxDuration;
    /** Length of the whole video, in ms. */
    public int totalDuration;
    /** The cut, in ms. */
    public int startPosition, endPosition;
    /** True while the trimmer itself moves a thumb, so the move is not corrected again. */
    public boolean adjusting;
    /** Key of this trimmer's tasks in MainThreadTasks. */
    public final String taskKey = TAG + "@" + System.identityHashCode(this);

    public K4LVideoTrimmerNew(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public K4LVideoTrimmerNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_video_trimmer, this, true);
        videoView = findViewById(R.id.trimmer_video_view);
        rangeSeekBar = findViewById(R.id.trimmer_range_bar);
        infoText = findViewById(R.id.trimmer_info);
        saveButton = findViewById(R.id.trimmer_save);
        cancelButton = findViewById(R.id.trimmer_cancel);
        rangeSeekBar.addOnRangeSeekBarListener(this);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The preview starts at the cut's start, not at 0.
                videoView.seekTo(startPosition);
                videoView.start();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onDone();
                }
            }
        });
    }

    /** Sets the longest cut, in seconds, and resets the range. */
    public void setMaxDuration(int seconds) {
        maxDuration = seconds;
        // Both setters reset the range, so after calling both the range reflects both values,
        // whichever came last.
        resetRange();
    }

    /** Sets the length of the video, in ms, and resets the range. */
    public void setTotalDuration(int ms) {
        totalDuration = ms;
        resetRange();
    }

    public void setOnTrimVideoListener(PickListener listener) {
        this.listener = listener;
    }

    public void setVideoURI(Uri uri) {
        videoUri = uri;
        videoView.setVideoURI(uri);
        videoView.seekTo(startPosition);
    }

    public void setVideoInformationVisibility(boolean visible) {
        infoText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Stops the preview and drops this trimmer's queued main-thread tasks. */
    public void destroy() {
        videoView.stopPlayback();
        // Dropping the queued tasks keeps a save that finishes later from reaching the listener.
        MainThreadTasks.cancel(taskKey);
    }

    /** The largest span of the bar (percent) that fits into the max duration. */
    public float maxPercent() {
        // An unknown length or no limit leaves the whole bar selectable.
        if (totalDuration <= 0 || maxDuration <= 0) {
            return 100f;
        }
        // For example, a 30 s limit and a 120000 ms video give 30*1000*100/120000 = 25%. A video
        // shorter than the limit is capped at the whole bar.
        return (float) Math.min(100.0, maxDuration * 1000.0 * 100.0 / totalDuration);
    }

    /** The first range: from 0 to min(total, max). */
    public void resetRange() {
        // The flag keeps onRangeChanged from correcting these two programmatic moves against a
        // half-updated range.
        adjusting = true;
        // The start goes to 0 first because setThumbValue clamps the end to at least the start.
        // With the start at 80 and a 25% limit, setting the end first would leave it at 80.
        rangeSeekBar.setThumbValue(0, 0f);
        rangeSeekBar.setThumbValue(1, maxPercent());
        adjusting = false;
        // Called directly because setThumbValue notifies only on a change. After a new total with
        // unchanged thumbs, nothing else would recompute the positions.
        updateRange();
    }

    /** Reads the thumbs into startPosition / endPosition, the info line and the preview. */
    public void updateRange() {
        // Percent to ms, e.g. a thumb at 25 on a 120000 ms video gives 30000 ms.
        startPosition = (int) Math.round(rangeSeekBar.getThumbValue(0) * (double) totalDuration / 100.0);
        endPosition = (int) Math.round(rangeSeekBar.getThumbValue(1) * (double) totalDuration / 100.0);
        // For example "00:30 - 01:00 (00:30)".
        infoText.setText(formatTime(startPosition) + " - " + formatTime(endPosition)
                + " (" + formatTime(endPosition - startPosition) + ")");
        videoView.seekTo(startPosition);
    }

    /** A thumb moved: when the cut got longer than the max, the other thumb is dragged along. */
    @Override
    public void onRangeChanged(RangeSeekBarView view, int thumbIndex, float value) {
        float start = view.getThumbValue(0), end = view.getThumbValue(1), max = maxPercent();
        // Setting the other thumb below calls back into this method. The flag stops that nested
        // call from correcting again.
        if (!adjusting && end - start > max) {
            adjusting = true;
            if (thumbIndex == 0) {
                // With a 25% limit, moving the start to 10 while the end is at 50 pulls the end to
                // 35.
                view.setThumbValue(1, start + max);
            } else {
                // This stays at or above 0: end - start > max and start >= 0, so end - max >
                // start.
                view.setThumbValue(0, end - max);
            }
            adjusting = false;
        }
        // Runs on every change, including the corrected one, so startPosition and endPosition
        // always follow the thumbs.
        updateRange();
    }

    @Override
    public void onStartTracking(RangeSeekBarView view, int thumbIndex, float value) {
        videoView.pause();
    }

    @Override
    public void onStopTracking(RangeSeekBarView view, int thumbIndex, float value) {
        videoView.seekTo(startPosition);
    }

    @Override
    public void onRangeUpdate(RangeSeekBarView view, int thumbIndex, float value) {
    }

    /** The source as a file path: a file:// Uri gives its path, a plain path Uri itself. */
    public String sourcePath() {
        if (videoUri == null) {
            return null;
        }
        return "file".equals(videoUri.getScheme()) ? videoUri.getPath() : videoUri.toString();
    }

    /**
     * Calls the listener's onCancel, then cuts the range into a new file on a background thread.
     * The result comes back on the main thread: onMediaSelected with the new file, or
     * onPathSelected with the source when it could not be cut.
     */
    public void save() {
        if (listener != null) {
            // This fires before the cut starts, so the listener gets onCancel even when the cut
            // then succeeds.
            listener.onCancel();
        }
        final String source = sourcePath();
        // These are copied at the tap, so the background cut uses this range even if the thumbs
        // move meanwhile.
        final long start = startPosition, end = endPosition;
        final File folder = new File(Environment.getExternalStorageDirectory(), "VideoToMP3/video");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A name per save time in ms keeps repeated saves from overwriting one another.
                final File target = new File(folder, "trim_" + System.currentTimeMillis() + ".mp4");
                boolean ok = false;
                try {
                    // The result is ignored; a folder that cannot be made surfaces as an exception
                    // when the file is opened.
                    folder.mkdirs();
                    cut(source, target, start, end);
                    ok = true;
                } catch (Exception e) {
                    Log.e(TAG, "Cannot cut " + source, e);
                    // A failed cut leaves no partial file behind.
                    target.delete();
                }
                final boolean done = ok;
                // The listener is only called on the main thread. The task is posted under taskKey
                // so destroy can drop it.
                MainThreadTasks.post(taskKey, new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) {
                            return;
                        }
                        if (done) {
                            listener.onMediaSelected(Uri.parse(target.getPath()));
                        } else {
                            listener.onPathSelected(source);
                        }
                    }
                }, 0);
            }
        }, TAG).start();
    }

    /**
     * Cuts [startMs, endMs] of the MP4 at source into target. The start moves back to the video
     * track's nearest earlier sync sample, so the clip begins on a key frame; every track is cut
     * from its sample at that start to its last sample before the end.
     */
    public static void cut(String source, File target, long startMs, long endMs) throws IOException {
        if (!isMp4(new File(source))) {
            throw new IOException("Not an MP4: " + source);
        }
        Movie movie = MovieCreator.build(source);
        List<Track> tracks = movie.getTracks();
        try {
            // In seconds, to match sampleTimes.
            double start = startMs / 1000.0, end = endMs / 1000.0;
            for (Track track : tracks) {
                long[] sync = track.getSyncSamples();
                // Only the first video track with a sync table moves the start. A track without
                // one counts every sample as a key frame, so no move is needed.
                if ("vide".equals(track.getHandler()) && sync != null && sync.length > 0) {
                    double[] times = sampleTimes(track);
                    // This stays 0 when no key frame lies at or before the start.
                    double aligned = 0;
                    // Sync sample numbers are 1-based.
                    for (long sample : sync) {
                        // This keeps the last key frame at or before start; with the table in
                        // ascending order, that is the nearest earlier one. For example, key
                        // frames at 0, 2 and 4 s with a start of 3.5 give 2.
                        if (times[(int) sample - 1] <= start) {
                            aligned = times[(int) sample - 1];
                        }
                    }
                    start = aligned;
                    break;
                }
            }
            List<Track> cropped = new ArrayList<>();
            for (Track track : tracks) {
                double[] times = sampleTimes(track);
                if (times.length == 0) {
                    continue;
                }
                int from = 0, to = 0;
                // from is the last sample starting at or before start; to is one past the last
                // sample starting before end. For example, samples at 0, 1, 2, 3 s with start 1.5
                // and end 3 give from 1 and to 3.
                for (int i = 0; i < times.length; i++) {
                    if (times[i] <= start) {
                        from = i;
                    }
                    if (times[i] < end) {
                        to = i + 1;
                    }
                }
                // Each track keeps at least one sample, even when end <= start.
                cropped.add(new CroppedTrack(track, from, Math.max(to, from + 1)));
            }
            if (cropped.isEmpty()) {
                throw new IOException("No samples in " + source);
            }
            movie.setTracks(cropped);
            Container container = new DefaultMp4Builder().build(movie);
            FileOutputStream out = new FileOutputStream(target);
            try {
                container.writeContainer(out.getChannel());
            } finally {
                out.close();
            }
        } finally {
            // Tracks are closed on failure too; close errors are dropped so they cannot hide the
            // cut's own exception.
            for (Track track : tracks) {
                try {
                    track.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * True when the file's top-level boxes lie within it and one is a moov box. mp4parser loops
     * forever on a box that runs past the end of the file, so other data is refused first.
     */
    public static boolean isMp4(File file) throws IOException {
        RandomAccessFile in = new RandomAccessFile(file, "r");
        try {
            long length = in.length(), position = 0;
            boolean moov = false;
            byte[] type = new byte[4];
            while (position + 8 <= length) {
                in.seek(position);
                // The box size is an unsigned 32-bit value.
                long size = in.readInt() & 0xFFFFFFFFL;
                in.readFully(type);
                // A size of 1 means a 64-bit size follows the type; a size of 0 means the box runs
                // to the end of the file.
                if (size == 1) {
                    if (position + 16 > length) {
                        return false;
                    }
                    size = in.readLong();
                } else if (size == 0) {
                    size = length - position;
                }
                // A size under 8 would not move past the header, and a larger one runs past the
                // file's end.
                if (size < 8 || size > length - position) {
                    return false;
                }
                moov |= type[0] == 'm' && type[1] == 'o' && type[2] == 'o' && type[3] == 'v';
                position += size;
            }
            return moov;
        } finally {
            in.close();
        }
    }

    /** The start time, in seconds, of each sample of a track. */
    public static double[] sampleTimes(Track track) {
        long[] durations = track.getSampleDurations();
        double timescale = track.getTrackMetaData().getTimescale();
        double[] times = new double[durations.length];
        long ticks = 0;
        for (int i = 0; i < durations.length; i++) {
            // Sample i starts at the sum of the earlier durations over the timescale. Timescale
            // 1000 with durations 40, 40 gives 0 and 0.04.
            times[i] = ticks / timescale;
            ticks += durations[i];
        }
        return times;
    }

    /** ms as "mm:ss", e.g. 125000 gives "02:05". */
    public static String formatTime(long ms) {
        long seconds = ms / 1000;
        // Minutes do not wrap into hours: 3725000 gives "62:05".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
