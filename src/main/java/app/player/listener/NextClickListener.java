/*
 * Moves playback to the next song, using the shared player state held as statics on MySongWithLib.
 * Each click bumps a click counter, and on its fourth hit the counter resets and the activity's
 * pendingIndex is set to 2. With no songs the listener shows an alert, and with one song it only
 * dims the skip buttons. Otherwise it marks playback as active, picks the next index randomly or
 * in order, saves it under "songposition" and calls playSongAt.
 */
package app.player.listener;

import android.util.Log;
import android.view.View;

import java.util.Random;

import obdelor.info.videotomp3cuter.activity.MySongWithLib;

public class NextClickListener implements View.OnClickListener {

    public final MySongWithLib activity;

    public NextClickListener(MySongWithLib activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The previous button bumps the same counter, so their clicks count together; for example,
        // three nexts and one previous reach 4.
        MySongWithLib.clickCount++;

        if (MySongWithLib.clickCount == 4) {
            MySongWithLib.clickCount = 0;
            activity.pendingIndex = 2;
            Log.e("MySongWithLib", "onTabSelected: Show ads " + MySongWithLib.clickCount);
        }

        if (!activity.hasSongs()) {
            activity.showNoSongAlert("No Song Loaded!! Please select song to Play");
            return;
        }

        if (activity.getTempSongCount() == 1) {
            MySongWithLib.playNextButton.setAlpha(0.3f);
            MySongWithLib.playPreviousButton.setAlpha(0.3f);
        } else {
            MySongWithLib.playNextButton.setAlpha(1f);
            MySongWithLib.playPreviousButton.setAlpha(1f);
            MySongWithLib.playingState = 1;
            MySongWithLib.playbackPrefs.prefs.edit().putInt("isplaying", MySongWithLib.playingState).apply();

            if (MySongWithLib.shuffleMode == 1) {
                Random random = new Random();
                // Picks a position from 0 to songCount - 1; nextInt throws if songCount is not
                // positive.
                int shufflePosition = random.nextInt(MySongWithLib.songCount);
                if (MySongWithLib.songPosition != shufflePosition) {
                    Log.e("MySongWithLib", "Random Position:" + MySongWithLib.songPosition);
                    MySongWithLib.playbackPrefs.prefs.edit().putInt("songposition", shufflePosition).apply();
                    activity.playSongAt(shufflePosition);
                } else {
                    // The pick is the current song, so the next position plays instead.
                    activity.playSongAt(MySongWithLib.songPosition + 1);
                }
            } else if (MySongWithLib.shuffleMode == 0) {
                MySongWithLib.songPosition++;
                // Past the end, playback wraps to 0; for example, with 5 songs, moving from 4 to 5
                // fails the check and index 0 plays.
                if (activity.isValidPosition(MySongWithLib.songPosition)) {
                    Log.e("MySongWithLib", "Complate song new Position:" + MySongWithLib.songPosition);
                    MySongWithLib.playbackPrefs.prefs.edit().putInt("songposition", MySongWithLib.songPosition).apply();
                    activity.playSongAt(MySongWithLib.songPosition);
                } else {
                    MySongWithLib.songPosition = 0;
                    Log.e("MySongWithLib", "Next Position:" + MySongWithLib.songPosition);
                    MySongWithLib.playbackPrefs.prefs.edit().putInt("songposition", MySongWithLib.songPosition).apply();
                    activity.playSongAt(MySongWithLib.songPosition);
                }
            }
        }
    }
}
