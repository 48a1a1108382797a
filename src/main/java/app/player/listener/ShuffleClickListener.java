/*
 * Toggles the shared shuffle flag between 0 and 1 on each click; NextClickListener reads this flag
 * to pick a random song. The button image swaps to match: black for on, white for off.
 */
package app.player.listener;

import android.view.View;

import obdelor.info.videotomp3cuter.R;
import obdelor.info.videotomp3cuter.activity.MySongWithLib;

public class ShuffleClickListener implements View.OnClickListener {

    public ShuffleClickListener(MySongWithLib activity) {
        super();
    }


    @Override
    public void onClick(View v) {
        // Values other than 0 or 1 are left as they are, and the image is not changed.
        if (MySongWithLib.shuffleMode == 0) {
            MySongWithLib.shuffleMode = 1;
            MySongWithLib.shuffleButton.setImageResource(R.drawable.btn_shuffle_black);
        } else if (MySongWithLib.shuffleMode == 1) {
            MySongWithLib.shuffleMode = 0;
            MySongWithLib.shuffleButton.setImageResource(R.drawable.btn_shuffle_white);
        }
    }
}
