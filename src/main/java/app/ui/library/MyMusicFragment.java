/*
 * Lists the song paths saved under "mymusicstorearray" in a swipeable list. onCreateView reads the
 * stored paths into the static storedPaths and wraps each one in a SongItem that has only its path
 * set. It then hands that list to a SongListAdapter whose swipe manager is reset before the
 * adapter is attached.
 */
package app.ui.library;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeItemManager;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.daimajia.swipe.util.Attributes;

import app.media.ListDividerDecoration;
import app.media.StringListStore;
import app.model.SongItem;
import app.player.adapter.SongListAdapter;

import java.util.ArrayList;

import obdelor.info.videotomp3cuter.R;

public class MyMusicFragment extends Fragment {

    public ArrayList<SongItem> songs;
    public RecyclerView recyclerView;
    public StringListStore preferences;

    public static ArrayList<String> storedPaths = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        final View inflate = inflater.inflate(R.layout.fragment_mymusic, viewGroup, false);
        preferences = new StringListStore(getContext());

        // Replaces the static list each time the view is created, so other readers of storedPaths
        // see the paths loaded most recently.
        storedPaths = preferences.getList("mymusicstorearray");
        songs = new ArrayList<>();
        for (int i = 0; i < storedPaths.size(); i++)
        {
            String item = storedPaths.get(i);
            // Only path is filled; every other SongItem field keeps its default.
            SongItem songItem = new SongItem();
            songItem.path = item;
            songs.add(songItem);

        }

        recyclerView = (RecyclerView) inflate.findViewById(R.id.audio_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new ListDividerDecoration(getResources().getDrawable(R.drawable.divider)));
        RecyclerSwipeAdapter adapter = new SongListAdapter(getContext(),songs);
        // switch the adapter to single selection and reset its selection state
        SwipeItemManager selection = adapter.mItemManger;
        selection.mode = Attributes.Mode.Single;
        selection.openPositions.clear();
        selection.shownLayouts.clear();
        // With both collections cleared and openPosition at -1, no row starts out swiped open;
        // this is done before setAdapter, so the first layout already sees the reset state.
        selection.openPosition = -1;


        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int i) {
                // Logs at error level on every scroll state change; onScrolled does nothing.
                Log.e("RecyclerView", "onScrollStateChanged");
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }
        });

        return inflate;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }
}
