/*
 * Toggles the shared loop flag between 0 and 1 on each click and swaps the loop button image to
 * match: black for on, white for off.
 */
package app.player.listener;

import android.view.View;

import obdelor.info.videotomp3cuter.R;
import obdelor.info.videotomp3cuter.activity.MySongWithLib;

public class LoopClickListener implements View.OnClickListener {

    public LoopClickListener(MySongWithLib activity) {
        super();
    }


    @Override
    public void onClick(View v) {
        // Any value other than 0 or 1 is left unchanged, and the image is not touched.
        if (MySongWithLib.loopMode == 0) {
            MySongWithLib.loopMode = 1;
            MySongWithLib.loopButton.setImageResource(R.drawable.btn_loop_black);
        } else if (MySongWithLib.loopMode == 1) {
            MySongWithLib.loopMode = 0;
            MySongWithLib.loopButton.setImageResource(R.drawable.btn_loop_white);
        }
    }
}
