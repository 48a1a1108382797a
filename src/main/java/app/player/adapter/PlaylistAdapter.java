/*
 * Binds a list of MediaInfo rows that are either playlists (PlaylistFragment.viewMode 0) or the
 * songs of one playlist (viewMode 1), and deletes them through a confirm dialog. Each row's icon
 * opens a share/delete popup or, in song mode, the SongMenuListener. Delete goes to
 * showDeleteDialog. On confirm it reads the shared playlisySong.json through readPlaylistJson,
 * rebuilds its "playlistSong" array without the deleted entries, writes it back and then removes
 * the row from items. Playback state lives in prefs keys and in MySongWithLib's static views and
 * media player, and the delete path resets them when the removed song or playlist is the queued
 * one. The prefs and typeface fields are set in onCreateViewHolder, so the dialog depends on a
 * holder having been created first.
 */
package app.player.adapter;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.media.StringListStore;
import app.model.MediaInfo;
import app.model.SongItem;
import app.ui.library.PlaylistFragment;
import obdelor.info.videotomp3cuter.MyApplication;
import obdelor.info.videotomp3cuter.R;
import obdelor.info.videotomp3cuter.activity.MainActivity;
import obdelor.info.videotomp3cuter.activity.MySongWithLib;

public class PlaylistAdapter extends RecyclerView.Adapter {
    public ArrayList<String> selectedPaths;
    public Context context;
    public ArrayList<MediaInfo> items;
    public ArrayList<MediaInfo> playlistItems;
    /**
     * playlistSongs and playlistJson hold the parsed file during a confirm. The JSONArray and
     * JSONObject fields below are scratch buffers rebuilt on each confirm, so what they hold
     * between dialogs is just leftover from the last run.
     */
    public JSONArray playlistSongs;
    public JSONObject playlistJson;
    public JSONArray tempSongs;
    public JSONObject tempSong;
    public StringListStore prefs;
    public JSONArray secondSongs;
    public JSONArray remainingSongs;
    public JSONObject secondSong;
    public JSONObject remainingSong;
    public ArrayList<SongItem> selectedSongs;
    public Dialog dialog;
    public String name;
    public MySongWithLib songLibrary;
    public Typeface typeface;

    /**
     * Deletes depth first: each child is removed before its directory, because a directory with
     * entries left in it cannot be deleted. The first failure returns false at once, so later
     * entries and the parent itself are kept; a plain file goes straight to delete().
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (String child : fileOrDirectory.list()) {
                if (!deleteRecursive(new File(fileOrDirectory, child))) {
                    return false;
                }
            }
        }
        return fileOrDirectory.delete();
    }

    @Override
    public int getItemCount() {
        // The count is the live size of the caller's list, which the delete dialog shrinks in
        // place.
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        PlaylistViewHolder viewHolder = (PlaylistViewHolder) holder;
        final MediaInfo item = items.get(position);
        viewHolder.titleView.setText(item.uri);
        // The default cover and the hidden share and delete buttons are set on every bind, because
        // a recycled holder keeps whatever its last row left. Glide then replaces the default with
        // the item's cover, or keeps it on error.
        viewHolder.thumbnailView.setImageDrawable(context.getResources().getDrawable(R.drawable.musicdefult));
        viewHolder.shareButton.setVisibility(View.GONE);
        viewHolder.deleteButton.setVisibility(View.GONE);

        Glide.with(this.context).load(item.getCover())
            .apply(new RequestOptions().placeholder(R.drawable.musicdefult).error(R.drawable.musicdefult))
            .into(viewHolder.thumbnailView);

        // In song mode the icon is made visible. No bind hides it again, so in playlist mode its
        // visibility comes from the layout.
        if (PlaylistFragment.viewMode == 1) {
            viewHolder.shareButton.setVisibility(View.GONE);
            viewHolder.deleteButton.setVisibility(View.GONE);
            viewHolder.playingIcon.setVisibility(View.VISIBLE);
            viewHolder.thumbnailView.setImageDrawable(context.getResources().getDrawable(R.drawable.musicdefult));

            Glide.with(this.context).load(item.getCover())
                .apply(new RequestOptions().placeholder(R.drawable.musicdefult).error(R.drawable.musicdefult))
                .into(viewHolder.thumbnailView);
        }

        // Click listeners capture position at bind time; the delete handler later calls
        // notifyItemRangeChanged so rows after a removed one rebind with their new index.
        viewHolder.rootLayout.setOnClickListener(new PlaylistClickListener(this, position));
        viewHolder.playingIcon.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                PopupMenu popupMenu = new PopupMenu(view.getContext(), view);
                popupMenu.getMenuInflater().inflate(R.menu.video_menu_item, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override public boolean onMenuItemClick(MenuItem menuItem) {
                        int itemId = menuItem.getItemId();
                        // In playlist mode the row's id is taken as the playlist's file path, used
                        // both for sharing and for deletion.
                        File file = new File(items.get(position).id);
                        if (itemId != R.id.action_delete_playlist) {
                            if (itemId == R.id.action_share_playlist) {
                                try {
                                    shareSong(file.getAbsolutePath());
                                } catch (Exception e) {
                                    Toast.makeText(context, context.getString(R.string.unable_to_share), Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            showDeleteDialog(position, file.getAbsolutePath());
                        }
                        // Returning false reports the item as not consumed; the chosen action has
                        // already run by then.
                        return false;
                    }
                });
                popupMenu.show();
            }
        });
        // Song rows carry no id, so in song mode the icon opens the song menu instead.
        if (PlaylistFragment.viewMode == 1) {
            viewHolder.playingIcon.setOnClickListener(new SongMenuListener(this, viewHolder, position, item));
        }
        viewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
            }
        });
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Besides inflating the row, this sets prefs, typeface and songLibrary, replacing them on
        // every new holder. showDeleteDialog reads prefs and typeface, so it works only once at
        // least one holder exists.
        PlaylistViewHolder viewHolder = new PlaylistViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.playlist_list_row, parent, false));
        this.prefs = new StringListStore(this.context);
        this.typeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/cenctury.ttf");
        this.songLibrary = new MySongWithLib();
        return viewHolder;
    }

    public PlaylistAdapter(Context context, ArrayList<MediaInfo> items) {
        // items is kept by reference, so removals made by the delete dialog also change the
        // caller's list.
        this.playlistJson = null;
        this.playlistItems = new ArrayList<>();
        this.context = context;
        this.items = items;
    }

    public void showDeleteDialog(final int position, final String absolutePath) {
        // The dialog is built on the static MySongWithLib.instance rather than on the adapter's
        // context. Because it is not cancelable, only its two buttons close it.
        this.dialog = new Dialog(MySongWithLib.instance);
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.setContentView(R.layout.delete_alert_dialog);
        this.dialog.setCancelable(false);
        TextView textView = (TextView) this.dialog.findViewById(R.id.txt_delete_dialog);
        // Any viewMode other than 0 or 1 leaves the layout's own title text.
        if (PlaylistFragment.viewMode == 0) {
            textView.setText("Delete Playlist");
        } else if (PlaylistFragment.viewMode == 1) {
            textView.setText("Delete Song");
        }
        textView.setTypeface(this.typeface);
        TextView textView2 = (TextView) this.dialog.findViewById(R.id.delete_hint_dialog);
        textView2.setTypeface(this.typeface);
        Button button = (Button) this.dialog.findViewById(R.id.btn_delete_yes_dialog);
        button.setTypeface(this.typeface);
        button.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                try {
                    // The file is re-read on every confirm so the rewrite starts from what is on
                    // disk, not from earlier state held in fields; a missing file holds no entries.
                    String savedText = PlaylistAdapter.this.readPlaylistJson();
                    PlaylistAdapter.this.playlistJson = new JSONObject(savedText != null ? savedText : "{\"playlistSong\":[]}");
                    // If the key is missing, getJSONArray throws and playlistSongs keeps whatever
                    // it held from an earlier confirm.
                    PlaylistAdapter.this.playlistSongs = PlaylistAdapter.this.playlistJson.getJSONArray("playlistSong");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (PlaylistFragment.viewMode != 0) {
                    if (PlaylistFragment.viewMode == 1) {
                        // playlistName names the open playlist. songName is the last path segment
                        // of the row's subtitle, e.g. "/music/a/song.mp3" gives "song.mp3"; a path
                        // with no slash gives the whole string because lastIndexOf returns -1 and
                        // -1 + 1 is 0.
                        String playlistName = PlaylistAdapter.this.prefs.prefs.getString("playlistName", "");
                        String songPath = PlaylistAdapter.this.items.get(position).subtitle;
                        String songName = songPath.substring(songPath.lastIndexOf("/") + 1);
                        String songDelete = PlaylistAdapter.this.prefs.prefs.getString("songname", "");
                        try {
                            // The three arrays are made fresh on each confirm. secondSongs gets
                            // this playlist's entries, tempSongs every other playlist's, and
                            // remainingSongs the entries of this playlist that survive the delete.
                            PlaylistAdapter.this.remainingSongs = new JSONArray();
                            PlaylistAdapter.this.secondSongs = new JSONArray();
                            PlaylistAdapter.this.tempSongs = new JSONArray();
                            // split the entries into the current playlist and all others
                            for (int i = 0; i < PlaylistAdapter.this.playlistSongs.length(); i++) {
                                JSONObject songObject = PlaylistAdapter.this.playlistSongs.getJSONObject(i);
                                String playListname = songObject.optString("playlistname");
                                String path = songObject.optString("path");
                                String name = songObject.optString("name");
                                int pos = songObject.optInt("playlistpos");
                                // Each copy keeps only the four keys path, name, playlistname and
                                // playlistpos; a missing key is written as "" or 0 by optString
                                // and optInt.
                                if (playlistName.equals(playListname)) {
                                    PlaylistAdapter.this.secondSong = new JSONObject();
                                    PlaylistAdapter.this.secondSong.put("path", path);
                                    PlaylistAdapter.this.secondSong.put("name", name);
                                    PlaylistAdapter.this.secondSong.put("playlistname", playListname);
                                    PlaylistAdapter.this.secondSong.put("playlistpos", pos);
                                    PlaylistAdapter.this.secondSongs.put(PlaylistAdapter.this.secondSong);
                                } else {
                                    PlaylistAdapter.this.tempSong = new JSONObject();
                                    PlaylistAdapter.this.tempSong.put("path", path);
                                    PlaylistAdapter.this.tempSong.put("name", name);
                                    PlaylistAdapter.this.tempSong.put("playlistname", playListname);
                                    PlaylistAdapter.this.tempSong.put("playlistpos", pos);
                                    PlaylistAdapter.this.tempSongs.put(PlaylistAdapter.this.tempSong);
                                }
                            }
                            // The row position indexes the filtered list, so the song rows must be
                            // in the same order as this playlist's entries in the file.
                            JSONObject deletedSong = PlaylistAdapter.this.secondSongs.getJSONObject(position);
                            String deletedPath = deletedSong.has("path") ? deletedSong.getString("path") : null;
                            for (int i = 0; i < PlaylistAdapter.this.secondSongs.length(); i++) {
                                JSONObject songObject2 = PlaylistAdapter.this.secondSongs.getJSONObject(i);
                                String playListname = songObject2.optString("playlistname");
                                String path2 = songObject2.optString("path");
                                String songName2 = songObject2.optString("name");
                                int songPos = songObject2.optInt("playlistpos");
                                // Matching is by path, so every entry of this playlist with the
                                // deleted path is dropped, not only the one at position.
                                if (deletedPath.equals(path2)) {
                                    Log.e("MyPlayListAdapter", "onClick: " + songName2);
                                } else {
                                    PlaylistAdapter.this.remainingSong = new JSONObject();
                                    PlaylistAdapter.this.remainingSong.put("path", path2);
                                    PlaylistAdapter.this.remainingSong.put("name", songName2);
                                    PlaylistAdapter.this.remainingSong.put("playlistname", playListname);
                                    PlaylistAdapter.this.remainingSong.put("playlistpos", songPos);
                                    PlaylistAdapter.this.remainingSongs.put(PlaylistAdapter.this.remainingSong);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The kept entries of this playlist are appended after all other
                        // playlists' entries. Example: a file [A1, B1, A2] with A open and A1
                        // deleted gives tempSongs [B1] and remainingSongs [A2], so the file
                        // becomes [B1, A2].
                        for (int i = 0; i < PlaylistAdapter.this.remainingSongs.length(); i++) {
                            try {
                                PlaylistAdapter.this.tempSongs.put(PlaylistAdapter.this.remainingSongs.getJSONObject(i));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        try {
                            PlaylistAdapter.this.playlistJson = new JSONObject();
                            PlaylistAdapter.this.playlistJson.putOpt("playlistSong", PlaylistAdapter.this.tempSongs);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            ArrayList<String> arr = new ArrayList<>();
                            int playType = PlaylistAdapter.this.prefs.prefs.getInt("arraytype", 0);
                            // Only when arraytype is 2 is the stored queue trimmed, by index
                            // position. It is saved back only if the queued playlist name equals
                            // the open one; otherwise arr stays empty for the checks below.
                            if (playType == 2) {
                                arr = PlaylistAdapter.this.prefs.getList("musictemparray");
                                arr.remove(position);
                                if (PlaylistAdapter.this.prefs.prefs.getString("checkplaylistName", "").equals(PlaylistAdapter.this.prefs.prefs.getString("playlistName", ""))) {
                                    PlaylistAdapter.this.prefs.putList("musictemparray", arr);
                                }
                            }
                            // When the open playlist is the queued one, button alpha follows the
                            // trimmed array size: 2 or more sets 1.0, exactly 1 sets 0.3. When the
                            // array is empty and the type is 2, playback pauses.
                            if (absolutePath.equals(PlaylistAdapter.this.prefs.prefs.getString("checkplaylistName", ""))) {
                                if (arr.size() > 0) {
                                    if (arr.size() >= 2) {
                                        if (playType == 2) {
                                            MySongWithLib.playNextButton.setAlpha(1.0f);
                                            MySongWithLib.playPreviousButton.setAlpha(1.0f);
                                        }
                                    } else if (arr.size() == 1) {
                                        MySongWithLib.playNextButton.setAlpha(0.3f);
                                        MySongWithLib.playPreviousButton.setAlpha(0.3f);
                                    }
                                } else if (playType == 2) {
                                    MySongWithLib.mediaPlayer.pause();
                                    MySongWithLib.playStatusView.setText("isPause");
                                    MySongWithLib.playPauseButton.setImageResource(R.drawable.btn_play_song);
                                }
                            }
                            // When the stored current song name equals the deleted file's name,
                            // the player is stopped and its prefs and static views are reset to
                            // the no-song state. The stored songposition becomes the deleted row's
                            // index.
                            if (songDelete.equals(songName)) {
                                PlaylistAdapter.this.prefs.prefs.edit().putInt("songposition", position).apply();
                                MySongWithLib.songNameView.setText(PlaylistAdapter.this.context.getResources().getString(R.string.selectsongtoplay_hint));
                                PlaylistAdapter.this.prefs.prefs.edit().putString("songname", PlaylistAdapter.this.context.getResources().getString(R.string.selectsongtoplay_hint)).apply();
                                MySongWithLib.mediaPlayer.seekTo(0);
                                MySongWithLib.mediaPlayer.stop();
                                PlaylistAdapter.this.prefs.prefs.edit().putInt("isplaying", 0).apply();
                                MySongWithLib.totalDurationView.setText("00:00");
                                PlaylistAdapter.this.prefs.prefs.edit().putString("totalduration", "00:00").apply();
                                MySongWithLib.currentDurationView.setText("00:00");
                                PlaylistAdapter.this.prefs.prefs.edit().putInt("currentduration", 0).apply();
                                MySongWithLib.playStatusView.setText("isPause");
                                MySongWithLib.playPauseButton.setImageResource(R.drawable.btn_play_song);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Playlist mode: the file or folder at the row's id is removed, and the row is
                    // dropped from PlaylistFragment.playlistNames by the same index, so that list
                    // must stay parallel to items.
                    PlaylistAdapter.deleteRecursive(new File(PlaylistAdapter.this.items.get(position).id));
                    MainActivity.playlist.clear();
                    PlaylistFragment.playlistNames.remove(position);
                    // The shared song list is reloaded here, before the JSON file is rewritten
                    // below, and reloaded again after the write.
                    MyApplication.getInstance().loadPlaylistSongs();
                    PlaylistAdapter.this.remainingSongs = new JSONArray();
                    for (int i = 0; i < PlaylistAdapter.this.playlistSongs.length(); i++) {
                        // A fresh remainingSong object is made on each pass, even for dropped
                        // entries, so no two kept entries share one object.
                        PlaylistAdapter.this.remainingSong = new JSONObject();
                        try {
                            JSONObject songObject3 = PlaylistAdapter.this.playlistSongs.getJSONObject(i);
                            int pos2 = songObject3.optInt("playlistpos");
                            String path3 = songObject3.optString("path");
                            String name2 = songObject3.optString("name");
                            String playListname = songObject3.optString("playlistname");
                            // An entry is dropped when its "playlistname" is the deleted
                            // playlist's name (the row's uri); every other entry is kept.
                            if (playListname.equals(PlaylistAdapter.this.items.get(position).uri)) {
                                Log.e("MyPlayListAdapter", "delete all: " + path3);
                            } else {
                                PlaylistAdapter.this.remainingSong.put("path", path3);
                                PlaylistAdapter.this.remainingSong.put("name", name2);
                                PlaylistAdapter.this.remainingSong.put("playlistname", playListname);
                                PlaylistAdapter.this.remainingSong.put("playlistpos", pos2);
                                PlaylistAdapter.this.remainingSongs.put(PlaylistAdapter.this.remainingSong);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        // The rebuilt object holds only the kept entries under "playlistSong" and
                        // replaces the whole file content when written.
                        PlaylistAdapter.this.playlistJson = new JSONObject();
                        PlaylistAdapter.this.playlistJson.putOpt("playlistSong", PlaylistAdapter.this.remainingSongs);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        ArrayList<String> arr2 = new ArrayList<>();
                        // The queue is cleared and the player reset only when the deleted
                        // playlist is the queued one.
                        if (PlaylistAdapter.this.prefs.prefs.getInt("arraytype", 0) == 2 && PlaylistAdapter.this.items.get(position).uri.equals(PlaylistAdapter.this.prefs.prefs.getString("checkplaylistName", ""))) {
                            PlaylistAdapter.this.prefs.putList("musictemparray", arr2);
                            MySongWithLib.songNameView.setText(PlaylistAdapter.this.context.getResources().getString(R.string.selectsongtoplay_hint));
                            PlaylistAdapter.this.prefs.prefs.edit().putString("songname", PlaylistAdapter.this.context.getResources().getString(R.string.selectsongtoplay_hint)).apply();
                            MySongWithLib.mediaPlayer.seekTo(0);
                            MySongWithLib.mediaPlayer.stop();
                            PlaylistAdapter.this.prefs.prefs.edit().putInt("isplaying", 0).apply();
                            MySongWithLib.totalDurationView.setText("00:00");
                            PlaylistAdapter.this.prefs.prefs.edit().putString("totalduration", "00:00").apply();
                            MySongWithLib.currentDurationView.setText("00:00");
                            PlaylistAdapter.this.prefs.prefs.edit().putInt("currentduration", 0).apply();
                            MySongWithLib.playStatusView.setText("isPause");
                            MySongWithLib.playPauseButton.setImageResource(R.drawable.btn_play_song);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // For viewMode values other than 0 and 1 no branch ran, so the text written back
                // is the JSON just read.
                String playlistText = PlaylistAdapter.this.playlistJson.toString();
                FileWriter fileWriter = null;
                try {
                    // This is the same file that readPlaylistJson reads. FileWriter truncates it,
                    // so the written text becomes the full new content.
                    fileWriter = new FileWriter(PlaylistAdapter.this.context.getExternalFilesDir(null) + "/playlisySong.json");
                } catch (IOException e) {
                }
                BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
                try {
                    bufferedWriter.write(playlistText);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    bufferedWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The row is removed from items before notifying, so the count reported by
                // getItemCount() already matches. The second call rebinds the rows after it so their
                // captured positions shift down.
                PlaylistAdapter.this.items.remove(position);
                PlaylistAdapter.this.notifyItemRangeRemoved(position, 1);
                PlaylistAdapter.this.notifyItemRangeChanged(position, PlaylistAdapter.this.items.size());
                try {
                    MainActivity.playlist.clear();
                    // Reloading after the write lets the app-wide playlist data match the file
                    // just saved.
                    MyApplication.getInstance().loadPlaylistSongs();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The dialog is closed last, after the file and the list have been updated.
                PlaylistAdapter.this.dialog.dismiss();
            }
        });
        // The No button only closes the dialog; nothing is read or written.
        Button button2 = (Button) this.dialog.findViewById(R.id.btn_delete_no_dialog);
        button2.setTypeface(this.typeface);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                PlaylistAdapter.this.dialog.dismiss();
            }
        });
        this.dialog.show();
    }

    /**
     * The file is first passed to the media scanner. The send intent is built in the scan
     * callback, so its stream extra is the Uri the scanner returns for that path.
     */
    public void shareSong(String path) {
        Log.println(Log.ASSERT, "MyPlayListAdapter", "" + path);
        try {
            MediaScannerConnection.scanFile(this.context, new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override public void onScanCompleted(String path, Uri uri) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("audio/*");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    PlaylistAdapter.this.context.startActivity(Intent.createChooser(intent, "Share Audio"));
                }
            });
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up a row's views once when the row is inflated. The share and delete buttons are
     * hidden on every bind, and playingIcon carries the row's menu.
     */
    public static class PlaylistViewHolder extends RecyclerView.ViewHolder {
        public ImageView deleteButton;
        public LinearLayout rootLayout;
        public ImageView shareButton;
        public ImageView thumbnailView;
        public TextView titleView;
        public ImageView playingIcon;

        public PlaylistViewHolder(View view) {
            super(view);
            this.rootLayout = (LinearLayout) view.findViewById(R.id.rootLayout);
            this.titleView = (TextView) view.findViewById(R.id.row_title);
            this.deleteButton = (ImageView) view.findViewById(R.id.btn_delete_playlist);
            this.shareButton = (ImageView) view.findViewById(R.id.btn_share_song);
            this.thumbnailView = (ImageView) view.findViewById(R.id.playlist_thumb);
            this.playingIcon = (ImageView) view.findViewById(R.id.img_isPlay);
        }
    }

    /**
     * Reads the whole file in one call with a buffer sized by available(), then decodes it as
     * UTF-8. Any IOException, such as a missing file, returns null, which the delete dialog treats
     * as an empty "playlistSong" list.
     */
    public String readPlaylistJson() {
        try {
            FileInputStream fileInputStream = new FileInputStream(new File(this.context.getExternalFilesDir(null), "playlisySong.json"));
            byte[] buffer = new byte[fileInputStream.available()];
            fileInputStream.read(buffer);
            fileInputStream.close();
            return new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

}
