package app.player.adapter;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

import obdelor.info.videotomp3cuter.activity.MainActivity;
import obdelor.info.videotomp3cuter.activity.MySongWithLib;

/**
 * Replaces the temporary queue with every song in the adapter and starts playback from the first
 * entry.
 */
public class PlayAllClickListener implements View.OnClickListener {

    public final SongListAdapter adapter;

    public PlayAllClickListener(SongListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        TextView songName = MySongWithLib.playStatusView;
        final ImageView playPauseBtn = MySongWithLib.playPauseButton;
        final ImageView playNextBtn = MySongWithLib.playNextButton;
        final ImageView playPrevBtn = MySongWithLib.playPreviousButton;
        final TextView totalDuration = MySongWithLib.totalDurationView;
        final TextView currentDuration = MySongWithLib.currentDurationView;
        final TextView songNameDisplay = MySongWithLib.songNameView;
        final SeekBar songProgress = MySongWithLib.progressSeekBar;
        // Read before the null check is possible; a null shared player throws on isPlaying.
        final MediaPlayer mediaPlayer = MySongWithLib.mediaPlayer;
        final ImageView loopBtn = MySongWithLib.loopButton;
        final ImageView shuffleBtn = MySongWithLib.shuffleButton;
        final LinearLayout playerSection = MySongWithLib.playControlLayout;
        // Captured before playback starts, so toggles made afterwards do not affect this call.
        final int shuffleMode = MySongWithLib.shuffleMode;
        final int loopMode = MySongWithLib.loopMode;

        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }

        adapter.songPaths = new ArrayList<>();

        for (int i = 0; i < adapter.songs.size(); i++) {
            adapter.songPaths.add(adapter.songs.get(i).path);
        }

        // Persisted under "musictemparray" so the queue can be rebuilt from preferences.
        adapter.prefs.putList("musictemparray", adapter.songPaths);

        // Next and previous are only fully visible when there are at least two songs to move
        // between.
        if (adapter.songPaths.size() >= 2) {
            MySongWithLib.playNextButton.setAlpha(1f);
            MySongWithLib.playPreviousButton.setAlpha(1f);
        } else {
            MySongWithLib.playNextButton.setAlpha(0.3f);
            MySongWithLib.playPreviousButton.setAlpha(0.3f);
        }

        MainActivity.selectedPosition = 1;
        MySongWithLib.pendingCount = 1;
        // Each of these creates its own editor and commit, so the two keys are saved separately.
        adapter.prefs.prefs.edit().putInt("arraytype", 1).apply();
        adapter.prefs.prefs.edit().putInt("isplaying", 1).apply();

        adapter.songActivity.startPlayback(1, playPauseBtn, songName, playNextBtn, playPrevBtn, songNameDisplay,
                totalDuration, currentDuration, songProgress, mediaPlayer, 0, adapter.songs,
                loopBtn, shuffleBtn, playerSection, loopMode, shuffleMode, adapter.prefs);
    }
}
