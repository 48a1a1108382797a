// Stand-in for the swipe library's item manager (the library is not served by any registry).
// Remembers which adapter positions are open and re-applies that to recycled rows on bind.
package com.daimajia.swipe;

import android.view.View;

import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.daimajia.swipe.util.Attributes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Keeps the open/closed state of an adapter's swipe rows by position. */
public class SwipeItemManager {

    public Attributes.Mode mode = Attributes.Mode.Single;
    public int openPosition = -1;
    public final Set<Integer> openPositions = new HashSet<>();
    public final Set<SwipeLayout> shownLayouts = new HashSet<>();

    private final RecyclerSwipeAdapter<?> adapter;
    private final Map<SwipeLayout, Integer> positions = new HashMap<>();
    private final SwipeLayout.SwipeListener tracker = new Tracker();

    public SwipeItemManager(RecyclerSwipeAdapter<?> adapter) {
        this.adapter = adapter;
    }

    /** Registers the row's SwipeLayout for this position and opens or closes it to match. */
    public void bind(View itemView, int position) {
        View found = itemView.findViewById(adapter.getSwipeLayoutResourceId(position));
        if (!(found instanceof SwipeLayout)) {
            return;
        }
        SwipeLayout layout = (SwipeLayout) found;
        shownLayouts.add(layout);
        if (positions.put(layout, position) == null) {
            layout.addSwipeListener(tracker);
        }
        if (isOpen(position)) {
            layout.open();
        } else {
            layout.close();
        }
    }

    /** Forgets every open position and closes every row seen so far. */
    public void closeAllItems() {
        openPosition = -1;
        openPositions.clear();
        for (SwipeLayout layout : new ArrayList<>(shownLayouts)) {
            layout.close();
        }
    }

    /** Whether the row at this position is recorded as open. */
    private boolean isOpen(int position) {
        return mode == Attributes.Mode.Single ? openPosition == position : openPositions.contains(position);
    }

    /** Records open/close of the rows it is attached to. */
    private class Tracker implements SwipeLayout.SwipeListener {

        @Override
        public void onStartOpen(SwipeLayout layout) {
        }

        @Override
        public void onOpen(SwipeLayout layout) {
            Integer pos = positions.get(layout);
            if (pos == null) {
                return;
            }
            if (mode == Attributes.Mode.Single) {
                // close the others first, so a stale row still tagged with pos cannot clear it
                for (SwipeLayout other : new ArrayList<>(shownLayouts)) {
                    if (other != layout) {
                        other.close();
                    }
                }
                openPosition = pos;
            } else {
                openPositions.add(pos);
            }
        }

        @Override
        public void onStartClose(SwipeLayout layout) {
        }

        @Override
        public void onClose(SwipeLayout layout) {
            Integer pos = positions.get(layout);
            if (pos == null) {
                return;
            }
            if (mode == Attributes.Mode.Single) {
                if (openPosition == pos) {
                    openPosition = -1;
                }
            } else {
                openPositions.remove(pos);
            }
        }

        @Override
        public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
        }

        @Override
        public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
        }
    }
}
