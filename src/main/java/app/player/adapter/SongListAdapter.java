/*
 * Swipeable RecyclerView adapter that shows one row per SongItem, with the file name, the artist
 * and a thumbnail loaded by Glide. Thumbnails come from the stored "trimVideoThumbnail" list and
 * are matched to songs by position, so that list and songs must stay the same length and order.
 * Row interactions are handed to SwipeStateListener, SwipeOpenClickListener, PlayAllClickListener
 * and MenuClickListener, each built with this adapter. The delete dialog removes one index from
 * songs, from the stored "mymusicstorearray" and from the thumbnails together. When arraytype is 1
 * it also rewrites the persisted queue, and it resets the player display if the deleted file was
 * the last one played.
 */
package app.player.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;

import java.io.File;
import java.util.ArrayList;

import app.media.StringListStore;
import app.model.SongItem;
import obdelor.info.videotomp3cuter.R;
import obdelor.info.videotomp3cuter.activity.MySongWithLib;

public class SongListAdapter extends RecyclerSwipeAdapter {


    public ArrayList<SongItem> songs;
    /**
     * Indexed by the same position as songs; rows and deletes both rely on that alignment.
     */
    public ArrayList<String> thumbnails;
    public Context context;
    /**
     * Assigned only in onCreateViewHolder, so it stays null until the first row is created, and
     * showDeleteDialog and the bind code use it after that.
     */
    public StringListStore prefs;
    public Dialog deleteDialog;
    public Typeface typeface;
    public MySongWithLib songActivity;
    public ArrayList<String> songPaths;

    /**
     * Only context and songs are set here; prefs, thumbnails, typeface and songActivity are filled
     * in when a view holder is created.
     */
    public SongListAdapter(Context context, ArrayList<SongItem> songs) {
        super();
        this.context = context;
        this.songs = songs;
    }

    /**
     * Looks up the row's views once per inflated row; the delete and share icons are hidden as
     * soon as the holder is built.
     */
    public static class SongViewHolder extends RecyclerView.ViewHolder {
        public SwipeLayout swipeLayout;
        public TextView title;
        public TextView description;
        public ImageView albumArt;
        public ImageView deleteButton;
        public ImageView shareButton;
        public ImageView img_isPlay;


        public SongViewHolder(View itemView) {
            super(itemView);

            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);
            title = (TextView) itemView.findViewById(R.id.row_title);
            description = (TextView) itemView.findViewById(R.id.row_decriptiom);
            albumArt = (ImageView) itemView.findViewById(R.id.imgAlbum);
            deleteButton = (ImageView) itemView.findViewById(R.id.tvDelete);
            deleteButton.setVisibility(View.GONE);
            shareButton = (ImageView) itemView.findViewById(R.id.tvShare);
            shareButton.setVisibility(View.GONE);
            img_isPlay = (ImageView) itemView.findViewById(R.id.img_isPlay);

        }
    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mymusic_list_row, parent, false);
        // These are recreated for every new view holder, so the stored thumbnail list is read
        // again each time a row view is inflated.
        prefs = new StringListStore(context);
        // The thumbnails list is read here; a delete removes the entry at the song's index.
        thumbnails = prefs.getList( "trimVideoThumbnail");
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/cenctury.ttf");
        songActivity = new MySongWithLib();
        return new SongViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int pos) {
        SongViewHolder viewHolder = (SongViewHolder) holder;
        SongItem item = songs.get(pos);
        // The title is the text after the last '/', so "/sdcard/Music/a.mp3" shows "a.mp3"; a path
        // with no '/' gives lastIndexOf -1 and shows the whole path.
        String song = item.path;
        song = song.substring(song.lastIndexOf("/") + 1);
        // The song and its thumbnail share the index pos; if the load is pending or fails, the
        // musicdefult drawable is shown.
        Glide.with(context).load(thumbnails.get(pos)).apply(new RequestOptions().placeholder(R.drawable.musicdefult).error(R.drawable.musicdefult)).into(viewHolder.albumArt);
        viewHolder.title.setText(song);
        // A null or empty artist is shown as "Unknown".
        if (item.artist == null || item.artist.equals(""))
            viewHolder.description.setText("Unknown");
        else
            viewHolder.description.setText(item.artist);
        viewHolder.title.setTypeface(typeface);

        // PullOut with a right drag edge slides bottom_wrapper in from the right as the row is
        // dragged left.
        viewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        viewHolder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, viewHolder.swipeLayout.findViewById(R.id.bottom_wrapper));

        // Each listener is built with this adapter; only MenuClickListener also gets the holder
        // and pos, so it acts on this specific row.
        viewHolder.swipeLayout.addSwipeListener(new SwipeStateListener(this));
        viewHolder.swipeLayout.setOnClickListener(new SwipeOpenClickListener(this));
        viewHolder.swipeLayout.getSurfaceView().setOnClickListener(new PlayAllClickListener(this));


        viewHolder.img_isPlay.setOnClickListener(new MenuClickListener(this, viewHolder, pos));

        // let the swipe item manager track this row's SwipeLayout
        mItemManger.bind(viewHolder.itemView, pos);

    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    /**
     * RecyclerSwipeAdapter uses this id to find each row's SwipeLayout, and every row uses
     * R.id.swipe.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    public void shareSong(String filePath) {
        Log.println(Log.ASSERT, "MyMusicViewAdapter", "" + filePath);
        Uri uri = FileProvider.getUriForFile(context, ".provider", new File(filePath));
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("audio/*");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        context.startActivity(Intent.createChooser(share, "Share Image using"));
    }

    /**
     * Shows a non-cancelable confirmation on MySongWithLib.instance; position indexes songs, the
     * stored list and thumbnails, and path is used only for its file name.
     */
    public void showDeleteDialog(final int position, final String path) {
        deleteDialog = new Dialog(MySongWithLib.instance);
        deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        deleteDialog.setContentView(R.layout.delete_alert_dialog);
        deleteDialog.setCancelable(false);
        TextView txtDelete = (TextView) deleteDialog.findViewById(R.id.txt_delete_dialog);
        txtDelete.setText("Delete Song");
        txtDelete.setTypeface(typeface);
        TextView deleteHint = (TextView) deleteDialog.findViewById(R.id.delete_hint_dialog);
        deleteHint.setTypeface(typeface);
        Button yesDelete = (Button) deleteDialog.findViewById(R.id.btn_delete_yes_dialog);
        yesDelete.setTypeface(typeface);
        yesDelete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Both names are taken before anything is removed, and they are compared after the
                // lists change to decide whether to reset the player.
                String currSongName = path.substring(path.lastIndexOf("/") + 1);
                String previousPlayedSong = prefs.prefs.getString("songname", "");
                // The same index is removed from songs, from the stored "mymusicstorearray" and
                // from thumbnails, keeping all three aligned; the two stored lists are then
                // written back.
                songs.remove(position);
                ArrayList<String> common = prefs.getList("mymusicstorearray");
                common.remove(position);
                thumbnails.remove(position);
                prefs.putList("trimVideoThumbnail", thumbnails);
                // With arraytype 1 the active queue is this list, so it is replaced by the shrunk
                // list. An empty list pauses the player, two or more songs enable next and
                // previous, and exactly one dims them; for example, deleting from three songs
                // leaves two, so the buttons stay opaque.
                if(common.size() <= 0) {
                    if (prefs.prefs.getInt("arraytype", 0) == 1) {
                        prefs.putList("musictemparray", common);
                        MySongWithLib.mediaPlayer.pause();
                        MySongWithLib.playStatusView.setText("isPause");
                        MySongWithLib.playPauseButton.setImageResource(R.drawable.btn_play_song);
                    }
                }
                else if(common.size() >= 2){
                    if (prefs.prefs.getInt("arraytype", 0) == 1) {

                        prefs.putList("musictemparray", common);
                        MySongWithLib.playNextButton.setAlpha(1f);
                        MySongWithLib.playPreviousButton.setAlpha(1f);
                    }
                }
                else if(common.size() == 1){
                    if (prefs.prefs.getInt("arraytype", 0) == 1) {
                        prefs.putList("musictemparray", common);
                        MySongWithLib.playNextButton.setAlpha(0.3f);
                        MySongWithLib.playPreviousButton.setAlpha(0.3f);
                    }
                }

                prefs.putList("mymusicstorearray", common);
                // notifyItemRangeChanged rebinds the rows after the removed one, so their
                // MenuClickListeners get positions shifted down by one.
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, getItemCount());
                // Closes every swiped-open row so that none stays revealed after the indices
                // shift.
                mItemManger.closeAllItems();


                // If the deleted file was the last one played, the stored and shown state is
                // reset: the name becomes the hint, both durations become 00:00, isPlaying becomes
                // 0, and the player is seeked to 0 and stopped.
                if (previousPlayedSong.equals(currSongName)) {

                    prefs.storeSongposition(position);
                    MySongWithLib.songNameView.setText(context.getResources().getString(R.string.selectsongtoplay_hint));
                    prefs.createSongName(context.getResources().getString(R.string.selectsongtoplay_hint));
                    MySongWithLib.mediaPlayer.seekTo(0);
                    MySongWithLib.mediaPlayer.stop();
                    prefs.createIsPlaying(0);
                    MySongWithLib.totalDurationView.setText("00:00");
                    prefs.createTotalDuration("00:00");
                    MySongWithLib.currentDurationView.setText("00:00");
                    prefs.createCurrentDuration(0);
                    MySongWithLib.playStatusView.setText("isPause");
                    MySongWithLib.playPauseButton.setImageResource(R.drawable.btn_play_song);
                }
                deleteDialog.dismiss();
            }
        });
        Button noDelete = (Button) deleteDialog.findViewById(R.id.btn_delete_no_dialog);
        noDelete.setTypeface(typeface);
        // Cancel only dismisses the dialog; no list is changed.
        noDelete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });
        deleteDialog.show();
    }


}
