// Stand-in for the swipe library's RecyclerView adapter base (the library is not served by any
// registry). It only adds the item manager that keeps rows' open/closed state across rebinds.
package com.daimajia.swipe.adapters;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeItemManager;

/** RecyclerView adapter whose rows contain a SwipeLayout. */
public abstract class RecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /** Tracks which rows are open; subclasses call mItemManger.bind from onBindViewHolder. */
    public SwipeItemManager mItemManger = new SwipeItemManager(this);

    /** Id of the SwipeLayout inside the row at this position. */
    public abstract int getSwipeLayoutResourceId(int position);
}
