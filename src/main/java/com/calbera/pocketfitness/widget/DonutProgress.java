/*
 * Draws a ring progress gauge whose geometry is recomputed on every draw from the smaller of the
 * view's width and height. Each setter stores its value and calls invalidate, so onDraw always
 * paints the latest state. The drawing goes from back to front: the faint full ring, the progress
 * arc, the main text, then the optional bottom text.
 */
package com.calbera.pocketfitness.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring progress: a faint full ring, an arc from 12 o'clock for progress/max, the text in the
 * centre and, when enabled, a smaller bottom text under it.
 */
public class DonutProgress extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    private float progress;
    private String text;
    private boolean hasBottomText;
    private String innerBottomText;

    public DonutProgress(Context context) {
        this(context, null);
    }

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setMax(int max) {
        if (max > 0) {
            this.max = max;
            invalidate();
        }
    }

    public int getMax() {
        return max;
    }

    public void setProgress(float progress) {
        // Progress is clamped to 0..max at the time it is set, so 150 with max 100 is stored as
        // 100 and draws a full ring.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setHasBottomText(boolean hasBottomText) {
        this.hasBottomText = hasBottomText;
        invalidate();
    }

    public void setInnerBottomText(String innerBottomText) {
        this.innerBottomText = innerBottomText;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The view may be wider than it is tall, or the reverse; the ring fits the shorter side
        // and is centred in the longer one.
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            return;
        }
        float stroke = size / 14f;
        // The radius is taken in by half the stroke so the thick stroke stays inside the view;
        // with size 140, stroke is 10 and r is 65.
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = (size - stroke) / 2f;
        oval.set(cx - r, cy - r, cx + r, cy + r);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(0x55FFFFFF);
        canvas.drawOval(oval, ringPaint);
        ringPaint.setColor(0xFF2FC99B);
        // A start angle of -90 degrees is 12 o'clock and the sweep goes clockwise; progress 25 of
        // max 100 gives a 90 degree arc.
        canvas.drawArc(oval, -90, 360f * progress / max, false, ringPaint);
        if (text != null && !text.isEmpty()) {
            textPaint.setTextSize(size / 3.2f);
            // With bottom text the baseline sits on the centre line, so the main text lies above
            // it; without it, a third of the text size lowers the baseline so the text looks
            // vertically centred.
            float base = hasBottomText ? cy : cy + textPaint.getTextSize() / 3f;
            canvas.drawText(text, cx, base, textPaint);
        }
        if (hasBottomText && innerBottomText != null) {
            textPaint.setTextSize(size / 7f);
            canvas.drawText(innerBottomText, cx, cy + size / 5f, textPaint);
        }
    }
}
