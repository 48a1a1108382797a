/*
 * Manages playlists, which are stored as entries in the VideoToMP3/playlist folder on external
 * storage. loadPlaylists scans that folder, fills the instance MediaInfo list and the static name
 * list, and attaches a new PlaylistAdapter. It runs when the view is created, after a new playlist
 * folder is made, and on resume once an adapter exists. The add button opens a dialog that creates
 * a folder with the name the user enters. Several views, the adapter and the name list are static,
 * so other classes read the most recent instance's state.
 */
package app.ui.library;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.media.ListDividerDecoration;
import app.model.MediaInfo;
import app.player.adapter.PlaylistAdapter;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

import obdelor.info.videotomp3cuter.R;
import obdelor.info.videotomp3cuter.activity.MySongWithLib;

public class PlaylistFragment extends Fragment {

    public static RelativeLayout addPlaylistLayout;

    public RelativeLayout addPlaylistButton;

    public static RecyclerView playlistRecyclerView;

    public static PlaylistAdapter playlistAdapter;

    public static List<String> playlistNames;

    /**
     * Reset to 0 when the add button is tapped and on resume.
     */
    public static int viewMode = 0;

    public InputMethodManager imm;

    public Typeface typeface;

    public File playlistDir;

    public static String whichList;

    public ArrayList<MediaInfo> playlists = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playlist, container, false);


        playlistNames = new ArrayList<>();
        typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/cenctury.ttf");
        addPlaylistLayout = (RelativeLayout) view.findViewById(R.id.addPlaylistLayout);
        playlistRecyclerView = (RecyclerView) view.findViewById(R.id.playlist_recyclerview);
        playlistRecyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        playlistRecyclerView.addItemDecoration(new ListDividerDecoration(getResources().getDrawable(R.drawable.divider)));

        addPlaylistButton = (RelativeLayout) view.findViewById(R.id.btn_add_playlist);
        addPlaylistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewMode = 0;
                showAddPlaylistDialog();
            }
        });
        loadPlaylists(getContext());
        return view;

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    /**
     * Rebuilds both lists from scratch on each call, so a playlist removed from disk disappears on
     * the next load. If listFiles returns null, as it does when the folder is absent, the length
     * check throws; the catch block only prints the trace and both lists stay empty.
     */
    public void loadPlaylists(Context context) {
        addPlaylistLayout.setVisibility(View.VISIBLE);
        String dir = String.valueOf(Environment.getExternalStorageDirectory());
        playlistDir = new File(dir + "/VideoToMP3/playlist");
        final File[] files = playlistDir.listFiles(new PlaylistFileFilter());
        playlists.clear();
        playlistNames.clear();
        try {
            // With no entries the method returns before creating an adapter, and while
            // playlistAdapter is still null, onResume skips reloading.
            if (files.length <= 0) {
                Log.e("FragmentPlaylist", "no play list found: ");
                return;
            }
            for (int i = 0; i < files.length; i++) {
                MediaInfo mediaInfo = new MediaInfo();
                String fileName = files[i].getName();
                mediaInfo.uri = files[i].getName();
                // id carries the absolute path, while uri and playlistNames hold only the
                // file name.
                mediaInfo.id = files[i].getAbsolutePath();
                playlists.add(mediaInfo);
                playlistNames.add(fileName);
            }
            // A new adapter is built on each successful load instead of the old one being updated.
            playlistAdapter = new PlaylistAdapter(context, playlists);
            playlistRecyclerView.setAdapter(playlistAdapter);
        } catch (Exception ers) {
            ers.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here depends on an adapter already existing; the reload also resets closeMode
        // and viewMode.
        if (playlistAdapter != null) {
            loadPlaylists(getContext());
            MySongWithLib.closeMode = 0;
            viewMode = 0;
            playlistAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Builds a dialog that back presses and outside taps cannot dismiss, so only the add and
     * cancel buttons close it.
     */
    public void showAddPlaylistDialog() {
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.add_play_list_dialog);
        dialog.setCancelable(false);


        TextView addplaylistTitle = (TextView) dialog.findViewById(R.id.txt_addplaylist_dialog_title);
        addplaylistTitle.setText("Enter Playlist Name");
        addplaylistTitle.setTypeface(typeface);
        EditText editText = (EditText) dialog.findViewById(R.id.txt_playlist_name_dialog);
        editText.setTypeface(typeface);
        editText.requestFocus();

        imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard opens with the dialog.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        Button button = (Button) dialog.findViewById(R.id.btn_add_playlist_dialog);
        button.setTypeface(typeface);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String name = editText.getText().toString();
                // Names shorter than three characters are rejected and the dialog stays open: "ab"
                // shows the toast, while "abc" passes.
                if (name.length() < 3) {
                    Toast.makeText(getContext(), "Please enter minimum three character", Toast.LENGTH_SHORT).show();
                    return;
                }
                String dir = String.valueOf(Environment.getExternalStorageDirectory());
                // Each playlist is a folder, so the typed name becomes the folder name that
                // loadPlaylists later lists.
                File playlistDir = new File(dir + "/VideoToMP3/playlist/" + name);
                // An existing name skips both creation and reload; the dialog still closes in the
                // same way as after a successful add.
                if (!playlistDir.exists()) {
                    playlistDir.mkdirs();
                    loadPlaylists(getContext());
                }
                // The keyboard was forced open when the dialog appeared, so both buttons hide it
                // explicitly before closing the dialog.
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                dialog.dismiss();
            }
        });
        Button button1 = (Button) dialog.findViewById(R.id.btn_cancel_playlist_dialog);
        button1.setTypeface(typeface);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                dialog.cancel();
            }
        });

        dialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Decides which entries of the playlist folder are listed as playlists.
     */
    public static class PlaylistFileFilter implements FileFilter {
        public String[] audioExtensions = new String[]
                {".aac", ".mp3", ".wav", ".ogg", ".midi", ".3gp", ".mp4", ".m4a", ".amr", ".flac"};

        @Override
        public boolean accept(File file) {
            // Accepts any non-hidden file or folder at once. Only hidden entries, or ones that are
            // neither file nor folder, reach the extension loop: a hidden ".x.mp3" passes there,
            // while a hidden ".notes" is rejected.
            if (file.isDirectory() || file.isFile())
                if (!file.isHidden())
                    return true;
            for (String ext : audioExtensions) {
                if (file.getName().toLowerCase().endsWith(ext)) {
                    return true;
                }
            }
            return false;
        }
    }
}
