/*
 * Draws a row of small anti-aliased dots, evenly spaced and centred vertically across the measured
 * width, with radius and spacing converted from dp once at construction and the height fixed at 8
 * dp.
 */
package com.calbera.pocketfitness.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.calbera.pocketfitness.utils.DisplayUtils;

/**
 * Draws a horizontal row of dots as a divider.
 */

public class PointDividerView extends View {
    private Paint paint;
    private int dotColor = Color.parseColor("#401A1A1A");
    private float dotRadius;
    private float dotSpacing;
    private Context context;

    public PointDividerView(Context context) {
        super(context);
        initDots(context);
    }

    public PointDividerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initDots(context);
    }

    public PointDividerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDots(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height is fixed at 8 dp regardless of what the parent requests.
        setMeasuredDimension(widthMeasureSpec, DisplayUtils.dpToPx(context, 8.0F));
    }

    protected void initDots(Context context) {
        this.context = context;
        paint = new Paint();
        dotRadius = DisplayUtils.dpToPx(this.context, 1.1f);
        dotSpacing = DisplayUtils.dpToPx(this.context, 8f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setAntiAlias(true);
        paint.setColor(dotColor);
        int viewHeight = getMeasuredHeight() / 2;
        // The position is advanced before each draw, so the first dot sits at radius plus spacing:
        // with a 3 px radius, 24 px spacing and a 60 px width, dots fall at 27, 51 and 75.
        float x = dotRadius;
        int viewWidth = getMeasuredWidth();
        while (x < viewWidth) {
            x += dotSpacing;
            canvas.drawCircle(x, viewHeight, dotRadius, paint);
        }
    }
}
