/*
 * Links the progress seek bar to the shared media player. A drag by the user seeks to the new
 * position, saves it as "currentduration", pauses playback and updates the elapsed-time label.
 * Releasing the thumb resumes play and reschedules the progress updater, but only when the shared
 * playing flag is 1. Without songs, both events show an alert instead.
 */
package app.player.listener;

import android.widget.SeekBar;

import java.util.concurrent.TimeUnit;

import obdelor.info.videotomp3cuter.R;
import obdelor.info.videotomp3cuter.activity.MySongWithLib;

public class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

    public final MySongWithLib activity;

    public SeekBarListener(MySongWithLib activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (activity.hasSongs()) {
            try {
                // A player not created yet only resets the bar, in the branch below.
                if (MySongWithLib.mediaPlayer != null) {
                    if (fromUser) {
                        // The progress value is used directly as a millisecond offset into the
                        // track.
                        MySongWithLib.mediaPlayer.seekTo(progress);
                        MySongWithLib.playbackPrefs.prefs.edit().putInt("currentduration", progress).apply();
                        // Playback pauses while the thumb is dragged; onStopTrackingTouch starts
                        // it again.
                        MySongWithLib.mediaPlayer.pause();

                        long durationInMillis = progress;

                        // From one hour on the label shows hours too, so 3,725,000 ms shows as
                        // "01:02:05".
                        int hours = (int) TimeUnit.MILLISECONDS.toHours(durationInMillis) % 24;
                        // Hours wrap at 24 and minutes and seconds at 60, so each field fits in
                        // two digits.
                        int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(durationInMillis) % 60;
                        int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(durationInMillis) % 60;

                        // Format duration text
                        MySongWithLib.currentDurationView.setText(hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds)
                                : String.format("%02d:%02d", minutes, seconds));
                    }
                } else if (MySongWithLib.mediaPlayer == null) {
                    seekBar.setProgress(0);
                }
            } catch (Exception e) {
                // Any exception while seeking or formatting disables the bar, so later drags no
                // longer reach the player.
                seekBar.setEnabled(false);
            }
        } else {
            activity.showNoSongAlert("No Song Loaded!! Please select song to Play");
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Not using
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (activity.hasSongs()) {
            if (MySongWithLib.playingState == 1) {
                MySongWithLib.mediaPlayer.start();
                MySongWithLib.playPauseButton.setImageResource(R.drawable.btn_pause);
                MySongWithLib.playStatusView.setText("isPlaying");
                // Reschedules the activity's progress updater to run after 100 ms so the bar and
                // label keep moving.
                activity.handler.postDelayed(activity.progressUpdater, 100);
            }
        } else {
            activity.showNoSongAlert("No Song Loaded!! Please select song to Play");
        }
    }
}
