/*
 * Draws a horizontal ruler with the selected value under a fixed centre line and lets the user
 * change that value by dragging. Value, min and max are floats; every change goes through
 * setValue, which clamps the value to the range, redraws and tells the listener. Drags set
 * fractional values, and on release the value is rounded to a whole unit. The ruler spacing is
 * 10dp per unit, set by unitWidth, which both touch handling and drawing use.
 */
package com.calbera.pocketfitness.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal ruler picker: one tick per unit (a long one every 5 and 10), the selected value under
 * a fixed centre line. Dragging moves the ruler; on release it snaps to the nearest whole unit.
 */
public class WTFScaleView extends View {

    public interface OnValueChangeListener {
        void onValueChange(WTFScaleView view, float value);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float min = 0;
    private float max = 100;
    private float value;
    private float lastX;
    private OnValueChangeListener listener;

    public WTFScaleView(Context context) {
        this(context, null);
    }

    public WTFScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setRange(float min, float max) {
        // Accepts the bounds in either order; setRange(100, 0) gives min 0 and max 100.
        this.min = Math.min(min, max);
        this.max = Math.max(min, max);
        // Re-clamps the current value into the new range; the listener is told only if the clamp
        // moved it.
        setValue(value, false);
    }

    public void setSelectedValue(float value) {
        setValue(value, true);
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    private float unitWidth() {
        return 10 * getResources().getDisplayMetrics().density;
    }

    private void setValue(float v, boolean notify) {
        // The listener is called when the clamped value changed, or always when notify is true, as
        // it is for setSelectedValue, even if the value is the same.
        float clamped = Math.max(min, Math.min(max, v));
        boolean changed = clamped != value;
        value = clamped;
        invalidate();
        if (listener != null && (notify || changed)) {
            listener.onValueChange(this, value);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                if (getParent() != null) {
                    // Stops parents such as a scroll view or pager from taking the horizontal
                    // drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging right moves the ruler right, so the value goes down: at density 2 a
                // unit is 20px, and moving the finger 20px right lowers the value by 1.
                setValue(value - (event.getX() - lastX) / unitWidth(), false);
                lastX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The snap can move the value, and in that case the listener is told about the
                // rounded value.
                setValue(Math.round(value), false);
                return true;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float unit = unitWidth(), h = getHeight(), cx = getWidth() / 2f;
        float density = getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(density);
        paint.setTextSize(12 * density);
        // Only ticks within half the view width of the value are drawn, kept inside min..max; with
        // value 50, cx 200 and unit 20, ticks 40 to 60 are drawn.
        int first = (int) Math.max(Math.ceil(min), Math.floor(value - cx / unit));
        int last = (int) Math.min(Math.floor(max), Math.ceil(value + cx / unit));
        for (int i = first; i <= last; i++) {
            // A tick at the selected value lands exactly on the centre line; each unit away shifts
            // it by one unit width.
            float x = cx + (i - value) * unit;
            // Multiples of 10 get the longest tick (45% of the height) and a number label,
            // multiples of 5 a medium one, and the rest a short one.
            float len = i % 10 == 0 ? h * 0.45f : i % 5 == 0 ? h * 0.32f : h * 0.2f;
            paint.setColor(0xFFBBBBBB);
            canvas.drawLine(x, 0, x, len, paint);
            if (i % 10 == 0) {
                paint.setColor(0xFF888888);
                canvas.drawText(String.valueOf(i), x, h * 0.45f + 16 * density, paint);
            }
        }
        paint.setColor(0xFF2FC99B);
        paint.setStrokeWidth(3 * density);
        canvas.drawLine(cx, 0, cx, h * 0.6f, paint);
    }
}
