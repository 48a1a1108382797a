/*
 * Click handler for a swipe row: it casts the clicked view to SwipeLayout and checks whether the
 * row is closed. The adapter argument is not stored.
 */
package app.player.adapter;

import android.view.View;

import com.daimajia.swipe.SwipeLayout;

public class SwipeOpenClickListener implements View.OnClickListener {

    public SwipeOpenClickListener(SongListAdapter songListAdapter) {
    }

    @Override
    public void onClick(View v) {
        SwipeLayout layout = (SwipeLayout) v;
        if (layout.getOpenStatus() == SwipeLayout.Status.Close) {
        }
    }
}
