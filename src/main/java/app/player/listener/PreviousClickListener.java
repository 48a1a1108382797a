/*
 * Moves playback back one song, using the shared statics on MySongWithLib. It shares the next
 * button's click counter, empty-list alert and single-song dimming. Unlike next, it ignores
 * shuffle and always steps back in list order.
 */
package app.player.listener;

import android.util.Log;
import android.view.View;

import obdelor.info.videotomp3cuter.activity.MySongWithLib;

public class PreviousClickListener implements View.OnClickListener {

    public final MySongWithLib activity;

    public PreviousClickListener(MySongWithLib activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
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

        // With a single song it only dims the buttons; the position and playback stay as they are.
        if (activity.getTempSongCount() == 1) {
            MySongWithLib.playNextButton.setAlpha(0.3f);
            MySongWithLib.playPreviousButton.setAlpha(0.3f);
        } else {
            MySongWithLib.playNextButton.setAlpha(1f);
            MySongWithLib.playPreviousButton.setAlpha(1f);
            MySongWithLib.playingState = 1;
            MySongWithLib.playbackPrefs.prefs.edit().putInt("isplaying", MySongWithLib.playingState).apply();

            // At index 0, playback wraps to the last entry in the queue; for example, with 5 songs
            // in playQueue, index 0 becomes 4.
            if (MySongWithLib.songPosition >= 1) {
                MySongWithLib.songPosition--;
                Log.e("MySongWithLib", "Privious Position:" + MySongWithLib.songPosition);
                MySongWithLib.playbackPrefs.prefs.edit().putInt("songposition", MySongWithLib.songPosition).apply();
                activity.playSongAt(MySongWithLib.songPosition);
            } else {
                MySongWithLib.songPosition = activity.playQueue.size() - 1;
                MySongWithLib.playbackPrefs.prefs.edit().putInt("songposition", MySongWithLib.songPosition).apply();
                Log.e("MySongWithLib", "Privious complate new Position:" + MySongWithLib.songPosition);
                activity.playSongAt(MySongWithLib.songPosition);
            }
        }
    }
}
