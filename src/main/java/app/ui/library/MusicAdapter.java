/*
 * Binds SongItem rows to a RecyclerView, showing title, artist and album art in a custom font.
 * onCreateViewHolder loads the font before building each MusicViewHolder, whose constructor
 * applies it. onBindViewHolder fills the row and attaches a RowClickListener that forwards taps to
 * the itemClickListener callback.
 */
package app.ui.library;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.listener.TripleCallback;
import app.model.SongItem;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import obdelor.info.videotomp3cuter.R;

public class MusicAdapter extends RecyclerView.Adapter {
    public Typeface typeface;
    public Context context;
    public ArrayList<SongItem> songs;


    public class MusicViewHolder extends RecyclerView.ViewHolder {
        public View rowView;
        public ImageView albumArtView;
        public TextView artistView;
        public TextView titleView;

        public MusicViewHolder(View view) {
            super(view);
            this.rowView = view.findViewById(R.id.myaudio);
            this.titleView = (TextView) view.findViewById(R.id.row_title);
            // Reads the adapter's typeface, which onCreateViewHolder sets just before calling this
            // constructor.
            this.titleView.setTypeface(MusicAdapter.this.typeface);
            this.artistView = (TextView) view.findViewById(R.id.txtArtist);
            this.artistView.setTypeface(MusicAdapter.this.typeface);
            this.albumArtView = (ImageView) view.findViewById(R.id.imgAlbum);
        }
    }

    public MusicAdapter(Context context, ArrayList<SongItem> arrayList) {
        this.context = context;
        this.songs = arrayList;
    }

    @Override
    public int getItemCount() {
        return this.songs.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        MusicViewHolder musicViewHolder = (MusicViewHolder) viewHolder;
        SongItem songItem = this.songs.get(i);
        musicViewHolder.titleView.setText(songItem.title);
        musicViewHolder.artistView.setText(songItem.artist);
        // A new listener is made on each bind and captures this row's index, so a recycled view
        // reports the position it was last bound to.
        musicViewHolder.rowView.setOnClickListener(new RowClickListener(this, i));
        Uri albumArtUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), songItem.albumId);
        Glide.with(this.context).load(albumArtUri)
                .apply(new RequestOptions().placeholder(R.drawable.musicdefult).error(R.drawable.musicdefult)).into(musicViewHolder.albumArtView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.library_select_row, null);
        // Loaded from assets each time a holder is created; it has to be set here, before the
        // holder constructor reads it.
        this.typeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/cenctury.ttf");
        return new MusicViewHolder(inflate);
    }


    /**
     * Must be assigned before any row is tapped, because RowClickListener calls it without a null
     * check.
     */
    public TripleCallback<Boolean, SongItem, Integer> itemClickListener;
}
