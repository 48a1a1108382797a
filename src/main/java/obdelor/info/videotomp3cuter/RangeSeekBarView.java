package obdelor.info.videotomp3cuter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.listener.ThumbListener;

/**
 * A bar with two thumbs: index 0 is the start and index 1 the end of a range, each a value from
 * 0 to 100 (a share of the whole). The start never passes the end.
 */
public class RangeSeekBarView extends View {
    /** Thumb values, {start, end}, each 0..100. */
    public final float[] values = {0f, 100f};
    public final List<ThumbListener> listeners = new ArrayList<>();
    /** Index of the thumb being dragged, or -1. */
    public int currentThumb = -1;
    /** Thumb radius in px; the bar is inset by it on both sides. */
    public final float radius;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RangeSeekBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeSeekBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 10 dp in pixels; a density of 2 gives 20 px.
        radius = 10 * getResources().getDisplayMetrics().density;
    }

    public void addOnRangeSeekBarListener(ThumbListener listener) {
        listeners.add(listener);
    }

    public float getThumbValue(int index) {
        return values[index];
    }

    /**
     * Sets a thumb, clamped to 0..100 and to the other thumb (start <= end); listeners get
     * onRangeChanged when the value changes.
     */
    public void setThumbValue(int index, float value) {
        // Each thumb is bounded by the other. With the end at 40, setThumbValue(0, 55) sets the
        // start to 40.
        float min = index == 0 ? 0f : values[0];
        float max = index == 0 ? values[1] : 100f;
        value = Math.max(min, Math.min(max, value));
        // With no change there is no notification, which also ends a listener that sets the same
        // value again.
        if (value == values[index]) {
            return;
        }
        values[index] = value;
        invalidate();
        // A copy is iterated, so a listener may add listeners during the callback.
        for (ThumbListener listener : new ArrayList<>(listeners)) {
            listener.onRangeChanged(this, index, value);
        }
    }

    /** The x position of a value on the bar. */
    public float valueToX(float value) {
        // With a width of 220 and a radius of 10, value 50 maps to x 110.
        return radius + value * (getWidth() - 2 * radius) / 100f;
    }

    /** The value at an x position on the bar. */
    public float xToValue(float x) {
        float width = getWidth() - 2 * radius;
        // Before layout the width is 0 or less and gives 0 rather than dividing by it. Touches
        // outside the inset give values below 0 or above 100, which setThumbValue clamps.
        return width <= 0 ? 0f : (x - radius) * 100f / width;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        float half = radius / 4;
        float x0 = valueToX(values[0]);
        float x1 = valueToX(values[1]);
        paint.setColor(Color.GRAY);
        canvas.drawRect(radius, cy - half, getWidth() - radius, cy + half, paint);
        paint.setColor(Color.rgb(0x33, 0x99, 0xFF));
        canvas.drawRect(x0, cy - half, x1, cy + half, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(x0, cy, radius, paint);
        canvas.drawCircle(x1, cy, radius, paint);
    }

    /** Down picks the nearer thumb, move drags it, up or cancel releases it. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float d0 = Math.abs(x - valueToX(values[0]));
                float d1 = Math.abs(x - valueToX(values[1]));
                // On a tie (both thumbs at one spot) the side of the touch decides.
                currentThumb = d0 < d1 || (d0 == d1 && x < valueToX(values[0])) ? 0 : 1;
                if (getParent() != null) {
                    // This stops a scrolling parent from taking over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                for (ThumbListener listener : new ArrayList<>(listeners)) {
                    listener.onStartTracking(this, currentThumb, values[currentThumb]);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // A move or release without a down on this view is not handled.
                if (currentThumb < 0) {
                    return false;
                }
                setThumbValue(currentThumb, xToValue(x));
                for (ThumbListener listener : new ArrayList<>(listeners)) {
                    listener.onRangeUpdate(this, currentThumb, values[currentThumb]);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (currentThumb < 0) {
                    return false;
                }
                // Saved because currentThumb is reset before the listeners run.
                int index = currentThumb;
                currentThumb = -1;
                for (ThumbListener listener : new ArrayList<>(listeners)) {
                    listener.onStopTracking(this, index, values[index]);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
