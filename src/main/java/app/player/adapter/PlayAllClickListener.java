/*
 * Starts the adapter's whole song list playing from the first track. It stops the shared player,
 * rebuilds the path list and saves it under "musictemparray", and sets the next/previous buttons'
 * opacity by list size. It then records the queue type and the playing flag, and passes every
 * shared player view and the song list to the activity's startPlayback with start index 0.
 */
package app.player.adapter;

import android.view.View;

import java.util.ArrayList;

import obdelor.info.videotomp3cuter.activity.MainActivity;
import obdelor.info.videotomp3cuter.activity.MySongWithLib;

public class PlayAllClickListener implements View.OnClickListener {

    public final SongListAdapter adapter;

    public PlayAllClickListener(SongListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // A null shared player throws on isPlaying.
        if (MySongWithLib.mediaPlayer.isPlaying()) {
            MySongWithLib.mediaPlayer.stop();
        }

        // A new list on each click, so paths from an earlier queue never mix with the current one.
        adapter.songPaths = new ArrayList<>();

        for (int i = 0; i < adapter.songs.size(); i++) {
            adapter.songPaths.add(adapter.songs.get(i).path);
        }

        adapter.prefs.putList("musictemparray", adapter.songPaths);

        // With fewer than two songs there is nothing to skip to, so both controls drop to 30%
        // opacity; for example, one song gives 0.3f.
        if (adapter.songPaths.size() >= 2) {
            MySongWithLib.playNextButton.setAlpha(1f);
            MySongWithLib.playPreviousButton.setAlpha(1f);
        } else {
            MySongWithLib.playNextButton.setAlpha(0.3f);
            MySongWithLib.playPreviousButton.setAlpha(0.3f);
        }

        MainActivity.selectedPosition = 1;
        MySongWithLib.pendingCount = 1;
        adapter.prefs.prefs.edit().putInt("arraytype", 1).apply();
        adapter.prefs.prefs.edit().putInt("isplaying", 1).apply();

        adapter.songActivity.startPlayback(1, MySongWithLib.playPauseButton, MySongWithLib.playStatusView, MySongWithLib.playNextButton,
                MySongWithLib.playPreviousButton, MySongWithLib.songNameView, MySongWithLib.totalDurationView,
                MySongWithLib.currentDurationView, MySongWithLib.progressSeekBar, MySongWithLib.mediaPlayer, 0, adapter.songs,
                MySongWithLib.loopButton, MySongWithLib.shuffleButton, MySongWithLib.playControlLayout, MySongWithLib.loopMode,
                MySongWithLib.shuffleMode, adapter.prefs);
    }
}
