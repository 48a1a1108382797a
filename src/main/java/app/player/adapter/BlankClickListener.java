/*
 * Ignores clicks; the PlaylistAdapter given to the constructor is not kept.
 */
package app.player.adapter;

import android.view.View;

public class BlankClickListener implements View.OnClickListener {
    public BlankClickListener(PlaylistAdapter adapter) {
    }
    @Override
    public void onClick(View view) {
    }
}
