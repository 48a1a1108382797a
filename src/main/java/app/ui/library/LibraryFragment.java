package app.ui.library;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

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

/**
 * Lists the scanned songs; a row click queues the whole list in the shared player and starts
 * playback at the clicked row.
 */
public class LibraryFragment extends a.k.a.d_2 {
    public static MusicAdapter adapter;
    public RecyclerView recyclerView;
    public MySongWithLib songPlayer;
    public StringListStore preferences;
    public ArrayList<String> selectedPaths;
    public ArrayList<SongItem> songs = new ArrayList<>();
    public String selectedPath;

    @Override
    public View a(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        final View inflate = inflater.inflate(R.layout.fragment_library, viewGroup, false);
        preferences = new StringListStore(c());
        MyApplication.getInstance().loadScannedSongs();
        songPlayer = new MySongWithLib();
        // This assigns the application's list object itself, so the adapter below holds the same
        // reference as MyApplication.scannedSongs.
        songs = MyApplication.scannedSongs;
        recyclerView = (RecyclerView) inflate.findViewById(R.id.audio_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(c()));
        recyclerView.a(new ListDividerDecoration(o().getDrawable(R.drawable.divider)));
        // adapter is static, so the click listener assigned next goes to the most recently created
        // instance.
        recyclerView.setAdapter(adapter = new MusicAdapter(c(), this.songs));

        adapter.itemClickListener = (selected, song, position) -> {
            if (song != null) {

                selectedPath = song.path.toString();
                TextView songdetail = MySongWithLib.songDetail;
                ImageView p_btn = MySongWithLib.playButton;
                ImageView n_btn = MySongWithLib.nextButton;
                ImageView pree_btn = MySongWithLib.previousButton;
                TextView duration_total = MySongWithLib.durationTotal;
                TextView songprogress = MySongWithLib.songProgress;
                TextView songtitle = MySongWithLib.songTitle;
                SeekBar seekBar = MySongWithLib.seekBar;
                MediaPlayer mediaPlayer = MySongWithLib.mediaPlayer;
                ImageView loopbtn = MySongWithLib.loopButton;
                ImageView shufle_btn = MySongWithLib.shuffleButton;
                LinearLayout vcontrol = MySongWithLib.controlLayout;
                // The shuffle and loop counts are ints read once per click, so startPlayback gets
                // the values as they were at that moment.
                int shuffleCount = MySongWithLib.shuffleCount;
                int loopCount = MySongWithLib.loopCount;
                int currentPosition = position;



                // Only a playing track is stopped before the new playback starts; a paused one is
                // left as is.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }

                // Every song's path is queued, not just the clicked one, in the same order as the
                // rows, so the stored list matches the list positions.
                selectedPaths = new ArrayList<>();
                for (int i = 0; i < songs.size(); i++) {
                    selectedPaths.add(songs.get(i).path);
                }

                preferences.putList("musictemparray", selectedPaths);

                // With one path or more, next and previous are fully opaque; an empty list dims
                // both to 0.3.
                if (selectedPaths.size() >= 1) {
                    n_btn.setAlpha(1.0f);
                    pree_btn.setAlpha(1.0f);
                } else {
                    n_btn.setAlpha(0.3f);
                    pree_btn.setAlpha(0.3f);
                }
                MainActivity.selectedPosition = 1;
                MySongWithLib.pendingCount = 1;
                b.a.a.a.a_2.a(preferences.prefs, "arraytype", 0);
                b.a.a.a.a_2.a(preferences.prefs, "isplaying", 1);

                // host lookup whose result is not used
                c();
                songPlayer.startPlayback(0, p_btn,songdetail,n_btn,pree_btn,songtitle,duration_total,songprogress,seekBar,
                        mediaPlayer,currentPosition,songs,loopbtn,shufle_btn,vcontrol,loopCount,
                        shuffleCount,preferences);
            }
        };
        return inflate;
    }


    @Override
    public void a(Bundle bundle) {
        super.a(bundle);
    }
}
