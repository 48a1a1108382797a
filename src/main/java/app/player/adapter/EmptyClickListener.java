/*
 * Implements the click interface with no effect, and the PlaylistAdapter passed to the constructor
 * is never stored.
 */
package app.player.adapter;

import android.view.View;

/**
 * Click listener that does nothing.
 */

public class EmptyClickListener implements View.OnClickListener {
    public EmptyClickListener(PlaylistAdapter adapter) {
    }
    @Override
    public void onClick(View view) {
    }
}
