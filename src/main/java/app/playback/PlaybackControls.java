/*
 * Moves through the shared playlist in PlaybackState and signals the handlers stored there. next
 * and previous act only while SongService is running. They step the position with wrap-around,
 * reset the seek position, post a message to playHandler and clear the ready flag. play and pause
 * send the matching string resource to statusHandler.
 */
package app.playback;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import obdelor.info.videotomp3cuter.R;
import obdelor.info.videotomp3cuter.servise.SongService;

public class PlaybackControls {


    public static void next(Context context) {
        if (ServiceUtils.isServiceRunning(SongService.class.getName(), context)) {
            // With an empty playlist the position stays where it is, but ready is still cleared
            // below.
            if (PlaybackState.playlist.size() > 0) {
                if (PlaybackState.position < PlaybackState.playlist.size() - 1) {
                    PlaybackState.position++;
                    // Only a forward step is persisted; the wrap to 0 is not saved under
                    // "songposition".
                    SongService.prefs.prefs.edit().putInt("songposition", PlaybackState.position).apply();
                    Log.i("Controls", "nextControl: Position: " + PlaybackState.position);
                } else {
                    PlaybackState.position = 0;
                }
                PlaybackState.seekPosition = 0;
                // An empty message on playHandler makes SongService replay the item at the new
                // position; the handler must be set before this runs.
                Message msg = PlaybackState.playHandler.obtainMessage();
                PlaybackState.playHandler.sendMessage(msg);
            }
            PlaybackState.ready = false;
        }
    }

    public static void previous(Context context) {
        if (ServiceUtils.isServiceRunning(SongService.class.getName(), context)) {
            if (PlaybackState.playlist.size() > 0) {
                // Example: with three songs at position 0, the else branch moves the position to
                // 2.
                if (PlaybackState.position > 0) {
                    PlaybackState.position--;
                    SongService.prefs.prefs.edit().putInt("songposition", PlaybackState.position).apply();
                    Log.i("Controls", "previousControl: Position: " + PlaybackState.position);
                } else {
                    // The wrap is not persisted, unlike a normal step.
                    PlaybackState.position = PlaybackState.playlist.size() - 1;
                }
                PlaybackState.seekPosition = 0;
                Message msg = PlaybackState.playHandler.obtainMessage();
                PlaybackState.playHandler.sendMessage(msg);
            }
            PlaybackState.ready = false;
        }
    }


    public static void play(Context context) {
        String message = context.getResources().getString(R.string.play);
        try {
            // The message has what 0 and the localized play string as obj; if statusHandler is
            // null, the NullPointerException is caught and the call does nothing.
            Message msg = PlaybackState.statusHandler.obtainMessage(0, message);
            PlaybackState.statusHandler.sendMessage(msg);
        } catch (Exception e) {}
    }

    public static void pause(Context context) {
        String message = context.getResources().getString(R.string.pause);
        try {
            // This matches play except for the pause string, so a receiver can tell the two apart
            // only by the text.
            Message msg = PlaybackState.statusHandler.obtainMessage(0, message);
            PlaybackState.statusHandler.sendMessage(msg);
        } catch (Exception e) {}
    }
}
