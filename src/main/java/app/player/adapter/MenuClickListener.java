/*
 * Opens a popup menu anchored to a song row's image view and passes the chosen entry to the
 * adapter. Share sends the song's path to shareSong, and delete passes both the position and the
 * path to showDeleteDialog. The song is looked up in adapter.songs at click time, using the
 * position captured when the listener was built.
 */
package app.player.adapter;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import obdelor.info.videotomp3cuter.R;

public class MenuClickListener implements View.OnClickListener {

    public final SongListAdapter adapter;
    public final SongListAdapter.SongViewHolder holder;
    /**
     * Index into adapter.songs, set when the listener is created; both menu actions read the song
     * at this index when clicked.
     */
    public final int position;

    public MenuClickListener(SongListAdapter adapter, SongListAdapter.SongViewHolder holder, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        PopupMenu popupMenu = new PopupMenu(adapter.context, holder.img_isPlay);
        popupMenu.inflate(R.menu.option_menu);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.share_song:
                        adapter.shareSong(adapter.songs.get(position).path);
                        break;

                    case R.id.delete_song:
                        adapter.showDeleteDialog(position, adapter.songs.get(position).path);
                        break;
                }
                // Returns false, so the click is not marked as consumed, even though the chosen
                // action has already run.
                return false;
            }
        });
        popupMenu.show();
    }
}
