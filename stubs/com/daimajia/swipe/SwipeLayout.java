// Stand-in for the swipe library's SwipeLayout (the library is not served by any registry).
// A FrameLayout whose last child (the surface) slides sideways to uncover the bottom view
// registered for the drag edge: by a horizontal finger drag, or by open()/close().
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/** Row layout: bottom view(s) first, the surface view last; the surface slides to reveal a bottom view. */
public class SwipeLayout extends FrameLayout {

    public enum Status { Middle, Open, Close }

    public enum ShowMode { LayDown, PullOut }

    public enum DragEdge { Left, Top, Right, Bottom }

    /** Swipe progress callbacks. */
    public interface SwipeListener {

        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private final List<SwipeListener> listeners = new ArrayList<>();
    private final Map<DragEdge, View> bottomViews = new EnumMap<>(DragEdge.class);
    private final int touchSlop;
    private DragEdge dragEdge = DragEdge.Right;
    private ShowMode showMode = ShowMode.PullOut;
    private Status status = Status.Close;

    private VelocityTracker velocity;
    private float downX;
    private float downY;
    private float startTranslation;
    private boolean dragging;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** The view that slides: the last child, or null when there are no children. */
    public View getSurfaceView() {
        int count = getChildCount();
        return count == 0 ? null : getChildAt(count - 1);
    }

    /** Stored only; both modes slide the surface over a fixed bottom view. */
    public void setShowMode(ShowMode mode) {
        showMode = mode;
    }

    /** Registers the view uncovered when swiping from this edge; the latest edge is the active one. */
    public void addDrag(DragEdge edge, View bottomView) {
        bottomViews.put(edge, bottomView);
        dragEdge = edge;
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    public Status getOpenStatus() {
        return status;
    }

    /** Moves the surface fully aside at once and reports it open. */
    public void open() {
        Status before = status;
        status = Status.Open;
        place(true);
        if (before == Status.Open) {
            return;
        }
        if (before == Status.Close) {
            for (SwipeListener l : copyListeners()) {
                l.onStartOpen(this);
            }
        }
        reportUpdate();
        for (SwipeListener l : copyListeners()) {
            l.onOpen(this);
        }
    }

    /** Moves the surface back at once and reports it closed. */
    public void close() {
        Status before = status;
        status = Status.Close;
        place(false);
        if (before == Status.Close) {
            return;
        }
        if (before == Status.Open) {
            for (SwipeListener l : copyListeners()) {
                l.onStartClose(this);
            }
        }
        reportUpdate();
        for (SwipeListener l : copyListeners()) {
            l.onClose(this);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // sizes are known only now, so an open() made before layout takes effect here
        if (status != Status.Middle) {
            place(status == Status.Open);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // a plain tap is never intercepted, so it reaches the children's click listeners
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean wasDragging = dragging;
        if (track(ev)) {
            if (!wasDragging) {
                // the drag took over: drop the pressed state a click would have used
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
            }
            return true;
        }
        // keep the gesture after DOWN so a drag started on a non-clickable area still works
        return super.onTouchEvent(ev) || ev.getActionMasked() == MotionEvent.ACTION_DOWN;
    }

    /** Follows a horizontal drag of the surface; returns true while the event belongs to a drag. */
    private boolean track(MotionEvent ev) {
        View surface = getSurfaceView();
        int range = range();
        boolean horizontal = dragEdge == DragEdge.Left || dragEdge == DragEdge.Right;
        // Top and Bottom edges never drag here, while the library drags those vertically.
        if (surface == null || range == 0 || !horizontal) {
            return false;
        }
        if (velocity == null) {
            velocity = VelocityTracker.obtain();
        }
        velocity.addMovement(ev);
        boolean consumed = dragging;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                startTranslation = surface.getTranslationX();
                dragging = false;
                consumed = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    startDrag();
                }
                if (dragging) {
                    moveTo(startTranslation + dx, surface, range);
                }
                consumed = dragging;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    velocity.computeCurrentVelocity(1000);
                    float xvel = velocity.getXVelocity();
                    for (SwipeListener l : copyListeners()) {
                        l.onHandRelease(this, xvel, 0);
                    }
                    if (Math.abs(surface.getTranslationX()) > range / 2f) {
                        open();
                    } else {
                        close();
                    }
                }
                dragging = false;
                velocity.recycle();
                velocity = null;
                break;
            default:
                break;
        }
        return consumed;
    }

    private void startDrag() {
        dragging = true;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        Status before = status;
        status = Status.Middle;
        for (SwipeListener l : copyListeners()) {
            if (before == Status.Close) {
                l.onStartOpen(this);
            } else if (before == Status.Open) {
                l.onStartClose(this);
            }
        }
    }

    /** Puts the surface at x, kept between closed (0) and fully open. */
    private void moveTo(float x, View surface, int range) {
        float x1 = dragEdge == DragEdge.Right ? Math.max(-range, Math.min(0, x)) : Math.max(0, Math.min(range, x));
        surface.setTranslationX(x1);
        reportUpdate();
    }

    /** Width (or height for Top/Bottom) of the active edge's bottom view. */
    private int range() {
        View bottom = bottomViews.get(dragEdge);
        if (bottom == null) {
            return 0;
        }
        return dragEdge == DragEdge.Left || dragEdge == DragEdge.Right ? bottom.getWidth() : bottom.getHeight();
    }

    /** Sets the surface fully open or closed for the active edge. */
    private void place(boolean open) {
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        int r = open ? range() : 0;
        surface.setTranslationX(dragEdge == DragEdge.Right ? -r : dragEdge == DragEdge.Left ? r : 0);
        surface.setTranslationY(dragEdge == DragEdge.Bottom ? -r : dragEdge == DragEdge.Top ? r : 0);
    }

    private void reportUpdate() {
        View surface = getSurfaceView();
        int left = surface == null ? 0 : surface.getLeft() + (int) surface.getTranslationX();
        int top = surface == null ? 0 : surface.getTop() + (int) surface.getTranslationY();
        for (SwipeListener l : copyListeners()) {
            l.onUpdate(this, left, top);
        }
    }

    private List<SwipeListener> copyListeners() {
        return new ArrayList<>(listeners);
    }
}
