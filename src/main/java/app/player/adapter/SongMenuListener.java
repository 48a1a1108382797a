/*
 * Opens a popup menu anchored on the row's playingIcon and routes its two items back to the
 * PlaylistAdapter. Delete calls showDeleteDialog with the row position and the song's label. Share
 * calls shareSong with the subtitle of adapter.items at that position.
 */
package app.player.adapter;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import app.model.MediaInfo;
import obdelor.info.videotomp3cuter.R;

public class SongMenuListener implements View.OnClickListener {

    final PlaylistAdapter adapter;
    final PlaylistAdapter.PlaylistViewHolder holder;
    final int position;
    final MediaInfo song;

    public SongMenuListener(PlaylistAdapter adapter, PlaylistAdapter.PlaylistViewHolder holder, int position, MediaInfo song) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
        this.song = song;
    }

    @Override
    public void onClick(View view) {

        PopupMenu popup = new PopupMenu(adapter.context, holder.playingIcon);
        popup.inflate(R.menu.option_menu);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.delete_song:
                        adapter.showDeleteDialog(position, song.label);
                        break;
                    case R.id.share_song:
                        // For items built by PlaylistClickListener's mode 0, label holds the
                        // folder and subtitle holds the file path.
                        adapter.shareSong(adapter.items.get(position).subtitle);
                        break;
                }
                // Returning false reports the menu item as not consumed.
                return false;
            }
        });
        popup.show();
    }
}
