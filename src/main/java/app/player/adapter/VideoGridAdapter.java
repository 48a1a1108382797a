/*
 * Fills grid cells for recent video items, reusing each inflated cell through a holder stored in
 * its tag and loading the thumbnail from the item's path with Glide.
 */
package app.player.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import app.model.RecentItem;
import obdelor.info.videotomp3cuter.R;

/**
 * Grid adapter for recent video items. It shows a thumbnail and the item's duration text in each
 * cell.
 */
public class VideoGridAdapter extends BaseListAdapter<RecentItem> {
    /**
     * One typeface is shared by all cells. It is re-created from the asset each time a new cell is
     * inflated, but not when a recycled cell is bound.
     */
    public Typeface typeface;

    public VideoGridAdapter(Context context, ArrayList<RecentItem> items) {
        super(context, items);
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        VideoViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.myvideo_gridrow, null);
            holder = new VideoViewHolder();
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/cenctury.ttf");
            holder.thumbnailView = (ImageView) view.findViewById(R.id.image_view_image_select);
            holder.durationView = (TextView) view.findViewById(R.id.videoDuration);
            view.setTag(holder);
        } else {
            holder = (VideoViewHolder) view.getTag();
        }
        // The thumbnail is made square, using the inherited cellSize for both width and height.
        holder.thumbnailView.getLayoutParams().width = cellSize;
        holder.thumbnailView.getLayoutParams().height = cellSize;

        // Any exception while binding, such as an index out of range, is printed and the cell is
        // still returned, keeping what it showed before.
        try {
            RecentItem item = items.get(i);
            holder.durationView.setText(item.duration);
            holder.durationView.setTypeface(typeface);

            // The placeholder shows until Glide has loaded the image from the item's path into the
            // square view.
            Glide.with(context)
                .load(items.get(i).path)
                .apply(RequestOptions.placeholderOf(R.drawable.image_placeholder))
                .into(holder.thumbnailView);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    public static class VideoViewHolder {
        public ImageView thumbnailView;
        public TextView durationView;
    }
}
