/*
 * Generic list adapter base that backs an Android BaseAdapter with a caller-supplied ArrayList, so
 * subclasses only need to build rows; count, item lookup and ids all read that one list.
 */
package app.player.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class BaseListAdapter<T> extends BaseAdapter {

    public LayoutInflater inflater;
    public Context context;
    public int cellSize;
    /**
     * Holds the caller's list by reference, so later changes to that list show up on the next
     * getCount and getItem.
     */
    public ArrayList<T> items;

    public BaseListAdapter(Context context, ArrayList<T> arrayList) {
        this.items = arrayList;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position is the id, so an item's id changes whenever it moves in the list.
        return position;
    }
}
