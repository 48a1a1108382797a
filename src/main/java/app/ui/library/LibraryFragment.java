/*
 * Shows the application's scanned songs in a list and starts playback when a row is tapped.
 * onCreateView asks MyApplication to load its scanned songs, then hands that same list to a
 * MusicAdapter kept in a static field, so other classes can reach the current adapter. A tap
 * stores every song's path under "musictemparray", sets the static next and previous buttons and
 * the playing-state preferences, then calls startPlayback on a new MySongWithLib with the tapped
 * position.
 */
package app.ui.library;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.media.ListDividerDecoration;
import app.media.StringListStore;
import app.model.SongItem;
import obdelor.info.videotomp3cuter.MyApplication;
import obdelor.info.videotomp3cuter.R;
import obdelor.info.videotomp3cuter.activity.MainActivity;
import obdelor.info.videotomp3cuter.activity.MySongWithLib;

public class LibraryFragment extends Fragment {
    /**
     * Static, so each onCreateView replaces the adapter that every other class sees.
     */
    public static MusicAdapter adapter;
    public RecyclerView recyclerView;
    public MySongWithLib songPlayer;
    public StringListStore preferences;
    public ArrayList<String> selectedPaths;
    public ArrayList<SongItem> songs = new ArrayList<>();
    public String selectedPath;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        final View inflate = inflater.inflate(R.layout.fragment_library, viewGroup, false);
        preferences = new StringListStore(getContext());
        MyApplication.getInstance().loadScannedSongs();
        songPlayer = new MySongWithLib();
        // songs becomes the same list object as MyApplication.scannedSongs, so the adapter and the
        // click handler both read whatever that list holds.
        songs = MyApplication.scannedSongs;
        recyclerView = (RecyclerView) inflate.findViewById(R.id.audio_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new ListDividerDecoration(getResources().getDrawable(R.drawable.divider)));
        recyclerView.setAdapter(adapter = new MusicAdapter(getContext(), this.songs));

        // Assigned after setAdapter but before any tap can happen; RowClickListener reads this
        // field only when a row is clicked, so rows bound earlier still reach it.
        adapter.itemClickListener = (selected, song, position) -> {
            if (song != null) {

                selectedPath = song.path.toString();
                // Stopping the shared player first keeps the old track from playing on while the
                // new one starts.
                if (MySongWithLib.mediaPlayer.isPlaying()) {
                    MySongWithLib.mediaPlayer.stop();
                }

                // The queue is the whole list, not just the tapped song: with 5 songs, all 5 paths
                // are stored and position picks the one to start.
                selectedPaths = new ArrayList<>();
                for (int i = 0; i < songs.size(); i++) {
                    selectedPaths.add(songs.get(i).path);
                }

                preferences.putList("musictemparray", selectedPaths);

                // With two paths or more, next and previous are fully opaque; fewer dims both to
                // 0.3.
                if (selectedPaths.size() >= 2) {
                    MySongWithLib.playNextButton.setAlpha(1.0f);
                    MySongWithLib.playPreviousButton.setAlpha(1.0f);
                } else {
                    MySongWithLib.playNextButton.setAlpha(0.3f);
                    MySongWithLib.playPreviousButton.setAlpha(0.3f);
                }
                MainActivity.selectedPosition = 1;
                MySongWithLib.pendingCount = 1;
                preferences.prefs.edit().putInt("arraytype", 0).apply();
                preferences.prefs.edit().putInt("isplaying", 1).apply();

                // The loop and shuffle modes are read at the click, so startPlayback gets the values
                // as they were at that moment.
                songPlayer.startPlayback(0, MySongWithLib.playPauseButton, MySongWithLib.playStatusView, MySongWithLib.playNextButton,
                        MySongWithLib.playPreviousButton, MySongWithLib.songNameView, MySongWithLib.totalDurationView,
                        MySongWithLib.currentDurationView, MySongWithLib.progressSeekBar, MySongWithLib.mediaPlayer, position, songs,
                        MySongWithLib.loopButton, MySongWithLib.shuffleButton, MySongWithLib.playControlLayout, MySongWithLib.loopMode,
                        MySongWithLib.shuffleMode, preferences);
            }
        };
        return inflate;
    }


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }
}
