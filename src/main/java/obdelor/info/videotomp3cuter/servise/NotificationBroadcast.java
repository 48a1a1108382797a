/*
 * Turns media-button presses and the player's notification action broadcasts into calls on
 * PlaybackControls, or into stopping SongService for the delete action. Media keys are handled on
 * key-down only, and the play/pause choice follows the shared PlaybackState.ready flag rather than
 * the player's own state.
 */
package obdelor.info.videotomp3cuter.servise;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import app.playback.PlaybackControls;
import app.playback.PlaybackState;

public class NotificationBroadcast extends BroadcastReceiver {

    /**
     * Returns this receiver's fully qualified class name.
     */
    public String getReceiverName(){
        return NotificationBroadcast.class.getName();
    }

    @Override
    public void onReceive(Context context, final Intent intent) {

        // Actions are compared in turn as exact strings; an intent whose action matches none of
        // the branches is ignored.
        if(intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)){

            KeyEvent event = (KeyEvent)intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
            // Each press sends both a down event and an up event; acting on ACTION_DOWN alone
            // makes one press count once.
            if(event.getAction() == KeyEvent.ACTION_DOWN){
                // Play/pause, stop and hook share the play/pause step; close has no action.
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_HEADSETHOOK:
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    case KeyEvent.KEYCODE_MEDIA_STOP:
                        // Playback is resumed or paused according to PlaybackState.ready rather
                        // than toggled.
                        if (PlaybackState.ready)
                            PlaybackControls.play(context);
                        else
                            PlaybackControls.pause(context);
                        break;
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        Log.d("TAG", "TAG: KEYCODE_MEDIA_NEXT");
                        PlaybackControls.next(context);
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        Log.d("TAG", "TAG: KEYCODE_MEDIA_PREVIOUS");
                        PlaybackControls.previous(context);
                        break;
                    case KeyEvent.KEYCODE_MEDIA_CLOSE:
                        Log.d("TAG", "TAG: KEYCODE_MEDIA_CLOSE");
                        break;
                }
            }

        }else if (intent.getAction().equals("com.tutorialsface.audioplayer.play")) {
            PlaybackControls.play(context);

        }else if (intent.getAction().equals("com.tutorialsface.audioplayer.pause")){
            PlaybackControls.pause(context); //THIS IF FOR PAUSE

        }else if (intent.getAction().equals("com.tutorialsface.audioplayer.next")){
            PlaybackControls.next(context);

        }else if (intent.getAction().equals("com.tutorialsface.audioplayer.delete")){
            // The delete action does not go through PlaybackControls; stopService ends SongService
            // directly if it is running.
            context.stopService(new Intent(context, SongService.class));

        }else if (intent.getAction().equals("com.tutorialsface.audioplayer.previous")){
            PlaybackControls.previous(context);

        }
    }
}
