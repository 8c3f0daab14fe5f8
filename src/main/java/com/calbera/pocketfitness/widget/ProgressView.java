/*
 * Draws a shaded pie that shrinks clockwise from twelve o'clock as progress rises from 0 to 1,
 * inside a square whose side is the view's shorter side, anchored at the top-left corner. onLayout
 * sizes the square, and setProgress stores the fraction and redraws.
 */
package com.calbera.pocketfitness.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;

public class ProgressView extends View {


    private static final int START_ANGLE = -90;
    private static final int FULL_ANGLE = 360;
    private static final int PROGRESS_COLOR = Color.parseColor("#88333333");

    private Paint paint;
    private RectF bounds;

    private int size;
    private float progress;


    public ProgressView(Context context) {
        super(context);
        initPaint();
    }

    public ProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public ProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        bounds = new RectF();
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left;
        int height = bottom - top;
        Log.d("geminim", "width " + width);
        Log.d("geminim", "height" + height);
        size = Math.min(width, height);
        // The extra half pixel makes the oval slightly larger than the computed square.
        bounds.set(0, 0, size + 0.5f, size + 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The cleared part sweeps from the top by progress times 360 and the shaded wedge covers
        // the rest: at 0.25 the wedge starts at 0 degrees (three o'clock) and sweeps 270 back to
        // the top. The int cast drops fractions of a degree.
        int currentAngle = (int) (progress * FULL_ANGLE);
        paint.setColor(PROGRESS_COLOR);
        canvas.drawArc(bounds, currentAngle + START_ANGLE, FULL_ANGLE - currentAngle, true, paint);
    }

    public void setProgress(float progress) {
        // Negative values are ignored and keep the previous progress.
        if (progress >= 0.0F) {
            this.progress = progress;
            invalidate();
        }
    }


}
