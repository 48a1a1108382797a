/*
 * Handles a tap on a playlist row in one of two modes, chosen by the static
 * PlaylistFragment.viewMode. In mode 0 the row is a playlist name. The tap saves that name under
 * "playlistName", reloads every playlist song through MyApplication, copies the matching songs
 * into the adapter's playlistItems, swaps in a new PlaylistAdapter and switches to mode 1. In mode
 * 1 the row is a song. The tap builds a play queue from the songs of the saved playlist, persists
 * their paths and starts playback through the adapter's songLibrary. All state is shared through
 * static fields of MainActivity, MySongWithLib and PlaylistFragment and through the adapter's
 * prefs, so mode 1 depends on the playlist name that mode 0 stored.
 */
package app.player.adapter;

import android.os.Environment;
import android.view.View;

import java.io.File;
import java.util.ArrayList;

import app.model.MediaInfo;
import app.model.SongItem;
import app.ui.library.PlaylistFragment;
import obdelor.info.videotomp3cuter.MyApplication;
import obdelor.info.videotomp3cuter.activity.MainActivity;
import obdelor.info.videotomp3cuter.activity.MySongWithLib;

public class PlaylistClickListener implements View.OnClickListener {

    final PlaylistAdapter adapter;
    /**
     * The row index: in mode 0 it indexes PlaylistFragment.playlistNames, in mode 1
     * MainActivity.playlist and the start of the new queue.
     */
    final int position;

    public PlaylistClickListener(PlaylistAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        if (PlaylistFragment.viewMode == 1) {
            try {
                // Reads the entry at this position in the full MainActivity.playlist, not in the
                // filtered queue built below.
                adapter.name = MainActivity.playlist.get(position).path.toString();

                // Stops the current track before the queue is rebuilt, so it is not left running
                // while new playback starts.
                if (MySongWithLib.mediaPlayer.isPlaying()) {
                    MySongWithLib.mediaPlayer.stop();
                }

                // If no name was ever stored this yields "", and only entries whose folder is the
                // empty string match below.
                String playlistName = adapter.prefs.prefs.getString("playlistName", "");
                adapter.selectedSongs = new ArrayList<>();
                adapter.selectedPaths = new ArrayList<>();
                // The queue is every entry in MainActivity.playlist whose folder equals the stored
                // "playlistName", kept in list order. selectedSongs and selectedPaths are built in
                // step, with one entry each per match.
                for (int i = 0; i < MainActivity.playlist.size(); i++) {
                    String folderName = MainActivity.playlist.get(i).folder;
                    if (playlistName.equals(folderName)) {
                        // Written with the same value on every match; mode 0 reads it back to
                        // decide whether this playlist's queue is the active one.
                        adapter.prefs.prefs.edit().putString("checkplaylistName", folderName).apply();

                        // A new SongItem is filled from five fields of the playlist entry rather
                        // than reusing that entry.
                        SongItem songsModel = new SongItem();
                        songsModel.title = MainActivity.playlist.get(i).title;
                        songsModel.path = MainActivity.playlist.get(i).path;
                        songsModel.folder = MainActivity.playlist.get(i).folder;
                        songsModel.index = MainActivity.playlist.get(i).index;
                        songsModel.albumArt = MainActivity.playlist.get(i).albumArt;

                        adapter.selectedSongs.add(songsModel);
                        adapter.selectedPaths.add(MainActivity.playlist.get(i).path);

                    }
                }
                adapter.prefs.putList("musictemparray", adapter.selectedPaths);
                // Next and previous are fully opaque only when the queue has at least two songs;
                // with zero or one song they are dimmed to 0.3.
                if(adapter.selectedPaths.size() >= 2) {
                    MySongWithLib.playNextButton.setAlpha(1f);
                    MySongWithLib.playPreviousButton.setAlpha(1f);
                } else {
                    MySongWithLib.playNextButton.setAlpha(0.3f);
                    MySongWithLib.playPreviousButton.setAlpha(0.3f);
                }
                MainActivity.selectedPosition = 1;
                MySongWithLib.pendingCount = 1;

                // arraytype 2 marks a playlist queue; the delete code in SongListAdapter updates
                // "musictemparray" only when arraytype is 1, so deletes there leave this queue
                // alone.
                adapter.prefs.prefs.edit().putInt("arraytype", 2).apply();

                adapter.prefs.prefs.edit().putInt("isplaying", 1).apply();
                // The first argument is always 2, matching the arraytype stored just above. The
                // queue starts at the tapped song, which has the same index in this playlist's queue.
                adapter.songLibrary.startPlayback(2, MySongWithLib.playPauseButton, MySongWithLib.playStatusView, MySongWithLib.playNextButton,
                        MySongWithLib.playPreviousButton, MySongWithLib.songNameView, MySongWithLib.totalDurationView,
                        MySongWithLib.currentDurationView, MySongWithLib.progressSeekBar, MySongWithLib.mediaPlayer, position,
                        adapter.selectedSongs, MySongWithLib.loopButton, MySongWithLib.shuffleButton, MySongWithLib.playControlLayout,
                        MySongWithLib.loopMode, MySongWithLib.shuffleMode, adapter.prefs);

            } catch (Exception e) {
                // Any exception, for example an index out of range or a missing static view, is
                // printed and the tap has no further effect.
                e.printStackTrace();
            }
        } else if (PlaylistFragment.viewMode == 0) {

            // Mode 0 hides the add-playlist layout and shows the title bar, which then displays
            // the chosen playlist name.
            PlaylistFragment.addPlaylistLayout.setVisibility(View.GONE);
            MySongWithLib.titleBarView.setVisibility(View.VISIBLE);
            try {
                File file;
                MySongWithLib.closeMode = 1;

                // Resolves the tapped name inside VideoToMP3/playlist/ under the external storage
                // root.
                File playlistDir = new File(Environment.getExternalStorageDirectory() + "/VideoToMP3/playlist/");
                file = new File(playlistDir, PlaylistFragment.playlistNames.get(position));

                // The name is read before the clear below empties playlistNames, which would
                // otherwise make this index invalid.
                String currentplaylistName = PlaylistFragment.playlistNames.get(position);
                adapter.prefs.prefs.edit().putString("playlistName", currentplaylistName).apply();
                PlaylistFragment.whichList = currentplaylistName;

                MySongWithLib.titleBarView.setText(currentplaylistName);

                // If the name resolves to an ordinary file, nothing else happens and the view
                // stays in mode 0; a directory or a missing entry both take the rebuild path.
                if (file.isFile()) {

                } else {
                    // Both shared lists are emptied and then refilled by loadPlaylistSongs before
                    // the songs of this playlist are filtered out.
                    PlaylistFragment.playlistNames.clear();
                     MainActivity.playlist.clear();

                    MyApplication.getInstance().loadPlaylistSongs();


                    ArrayList<String> selectedPaths = new ArrayList<>();
                    for(int i = 0; i < MainActivity.playlist.size(); i++){
                        String folderName = MainActivity.playlist.get(i).folder;
                        if(folderName.equals(currentplaylistName)) {

                            // Field mapping: uri gets the title, label the folder, subtitle the
                            // path and cover the album art; SongMenuListener later reads label and
                            // subtitle.
                            MediaInfo playlistModel = new MediaInfo();
                            playlistModel.uri = MainActivity.playlist.get(i).title;
                            playlistModel.label = MainActivity.playlist.get(i).folder;
                            playlistModel.subtitle = MainActivity.playlist.get(i).path;
                            playlistModel.cover = MainActivity.playlist.get(i).albumArt;

                            adapter.playlistItems.add(playlistModel);
                            selectedPaths.add(MainActivity.playlist.get(i).path);
                        }
                    }

                    adapter.prefs.prefs.edit().putInt("playlistposition", position).apply();

                    // The buttons change only when the active queue is a playlist queue (arraytype
                    // 2) built from this same playlist; for example, three matching songs enable
                    // them and one dims them.
                    if(adapter.prefs.prefs.getInt("arraytype", 0) == 2 && currentplaylistName.equals(adapter.prefs.prefs.getString("checkplaylistName", ""))){
                        if(selectedPaths.size() >= 2) {
                            MySongWithLib.playNextButton.setAlpha(1f);
                            MySongWithLib.playPreviousButton.setAlpha(1f);
                        } else {
                            MySongWithLib.playNextButton.setAlpha(0.3f);
                            MySongWithLib.playPreviousButton.setAlpha(0.3f);
                        }
                    }

                    // The new adapter shows the collected songs, and viewMode 1 makes the next row
                    // tap start playback instead of opening a playlist.
                    PlaylistFragment.playlistRecyclerView.setAdapter(new PlaylistAdapter(adapter.context, adapter.playlistItems));
                    PlaylistFragment.viewMode = 1;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
