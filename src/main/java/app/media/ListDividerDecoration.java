/*
 * Draws a Drawable divider between the items of a RecyclerView laid out by a LinearLayoutManager,
 * and can add one after the last item. getItemOffsets opens a gap before every item except the
 * first, sized to the divider's intrinsic height or width. onDraw paints into those gaps, placing
 * each divider right before the item's leading edge and its margin. Both methods call
 * getOrientation, which throws for any other layout manager, and with a null divider neither adds
 * anything.
 */
package app.media;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    public Drawable divider;
    /**
     * When true, onDraw adds one more divider after the last visible child; getItemOffsets
     * reserves no space for it.
     */
    public boolean drawBottom = false;

    public ListDividerDecoration(Drawable drawable) {
        if (drawable != null) {
            divider = drawable;
        }
    }

    public final int getOrientation(RecyclerView parent) {
        if (!(parent.getLayoutManager() instanceof LinearLayoutManager)) {
            throw new IllegalStateException("DividerItemDecoration can only be used with a LinearLayoutManager.");
        }
        return ((LinearLayoutManager) parent.getLayoutManager()).getOrientation();
    }

    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            super.onDraw(canvas, parent, state);
            return;
        }
        int orientation = getOrientation(parent);
        final int childCount = parent.getChildCount();
        int thickness;
        int left;
        int right;
        int top;
        int bottom;
        // In vertical lists the divider spans the width inside the padding, and only top and
        // bottom change per child; horizontal lists mirror this with left and right.
        if (orientation == LinearLayoutManager.VERTICAL) {
            thickness = divider.getIntrinsicHeight();
            right = parent.getWidth() - parent.getPaddingRight();
            left = parent.getPaddingLeft();
            top = 0;
            bottom = 0;
        } else {
            thickness = divider.getIntrinsicWidth();
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
            left = 0;
            right = 0;
        }

        for (int i = 0; i < childCount; i++) {

            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            if (orientation == LinearLayoutManager.VERTICAL) {
                // Example: a child with top 200, top margin 8 and divider thickness 2 gives bottom
                // 192 and top 190, which is the gap that getItemOffsets opened.
                bottom = child.getTop() - params.topMargin;
                top = bottom - thickness;
            } else {
                right = child.getLeft() - params.leftMargin;
                left = right - thickness;
            }

            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }

        if (drawBottom && childCount > 0) {

            // This takes the last child by view index, so the extra divider follows whatever item
            // is last on screen, not necessarily the last adapter item.
            View child = parent.getChildAt(childCount - 1);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            if (orientation == LinearLayoutManager.VERTICAL) {
                top = child.getBottom() + params.bottomMargin;
                bottom = top + thickness;
            } else {
                left = child.getRight() + params.rightMargin;
                right = left + thickness;
            }

            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }


    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        super.getItemOffsets(outRect, view, parent, state);
        if (divider == null) {
            return;
        }

        // getChildAdapterPosition gives 0 for the first item and -1 (NO_POSITION) for a view
        // without a bound position, and neither of them gets an offset.
        if (parent.getChildAdapterPosition(view) < 1) {
            return;
        }

        if (getOrientation(parent) == LinearLayoutManager.VERTICAL) {
            outRect.top = divider.getIntrinsicHeight();
        } else {
            outRect.left = divider.getIntrinsicWidth();
        }
    }
}
