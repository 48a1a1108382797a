/*
 * Swipe listener for song rows. Every callback is empty except the finger-release event, which
 * only writes an error-level log entry. The adapter passed to the constructor is not kept.
 */
package app.player.adapter;

import android.util.Log;

import com.daimajia.swipe.SwipeLayout;

public class SwipeStateListener implements SwipeLayout.SwipeListener {

    public SwipeStateListener(SongListAdapter songListAdapter) {
    }

    @Override
    public void onStartOpen(SwipeLayout layout) {
    }

    @Override
    public void onOpen(SwipeLayout layout) {
    }

    @Override
    public void onStartClose(SwipeLayout layout) {
    }

    @Override
    public void onClose(SwipeLayout layout) {
    }

    @Override
    public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
    }

    @Override
    public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
        Log.e("MyMusicViewAdapter", "onHandRelease");
    }
}
