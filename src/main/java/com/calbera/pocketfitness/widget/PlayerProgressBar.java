/*
 * Draws a workout timeline: a background bar, a rounded marker for each gap, rest or transition
 * item placed by its time offset, and a bar filled up to the current progress. setData turns the
 * item list into time segments and a total duration. onMeasure caches the view size, and onDraw
 * scales both to pixels. setProgress only moves the progress fill.
 */
package com.calbera.pocketfitness.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.calbera.pocketfitness.model.item.BaseItem;

import java.util.ArrayList;
import java.util.List;

public class PlayerProgressBar extends View {
    private int backgroundColor;
    private int playedColor;
    private int secondaryColor;

    private Paint paint;

    private int viewWidth;
    private int viewHeight;

    private RectF rect;
    /**
     * The sum of all item durations, used as the denominator for every pixel position.
     */
    private long totalDuration;
    private long progress;

    private List<Segment> segments;

    public PlayerProgressBar(Context context) {
        super(context);
        backgroundColor = Color.parseColor("#33000000");
        playedColor = Color.parseColor("#ffffff");
        secondaryColor = Color.parseColor("#a3a4a8");
        segments = new ArrayList<>();
        initPaint();
    }

    public PlayerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundColor = Color.parseColor("#33000000");
        playedColor = Color.parseColor("#ffffff");
        secondaryColor = Color.parseColor("#a3a4a8");
        segments = new ArrayList<>();
        initPaint();
    }

    public PlayerProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        backgroundColor = Color.parseColor("#33000000");
        playedColor = Color.parseColor("#ffffff");
        secondaryColor = Color.parseColor("#a3a4a8");
        segments = new ArrayList<>();
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        // 抗锯齿
        paint.setAntiAlias(true);

        rect = new RectF();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no segments nothing is drawn, not even the background.
        if (segments.size() > 0) {
            // draw background
            paint.setColor(backgroundColor);
            canvas.drawRect(0, 0, viewWidth, viewHeight, paint);

            // draw segments
            paint.setColor(playedColor);
            for (int i = 0; i < segments.size(); i++) {
                Segment segment = segments.get(i);
                // 边距
                float insetX = viewHeight / 5;
                float insetY = viewHeight / 5;
                float sx = segment.start / (float) totalDuration * viewWidth;
                float ex = segment.end / (float) totalDuration * viewWidth;
                // Markers narrower than the view height are widened to it. For example, width 600,
                // total 60000 and segment 10000–12000 give sx 100 and ex 120. With a 30 px tall
                // view, ex is widened to 130 and then inset to 106..124.
                if (ex - sx < viewHeight) {
                    ex = sx + viewHeight;
                }
                float w = ex - sx;
                rect.set(sx + insetX, 0 + insetY, ex - insetX, viewHeight - insetY);
                canvas.drawRoundRect(rect, w/2, w/2, paint);
            }

            // draw secondary playing progress
            paint.setColor(secondaryColor);
            // Drawn last in secondaryColor, so it covers the markers up to the progress point.
            canvas.drawRect(0, 0, progress/(float) totalDuration * viewWidth, viewHeight, paint);
        }
    }

    public void setData(List<BaseItem> items) {
        segments.clear();
        totalDuration = 0;
        for (BaseItem item : items) {
            if ("gap".equals(item.getType())
                    || "rest".equals(item.getType())
                    || "transition".equals(item.getType())) {
                // A segment starts at the running total before its item. For example, items of
                // 30000, 10000 and 20000, with the second a rest, give the segment 30000–40000 and
                // a total of 60000.
                segments.add(new Segment(totalDuration, totalDuration+item.getDuration()));
            }
            totalDuration += item.getDuration();
        }
        invalidate();
    }

    public void setProgress(long p) {
        // Clamped to the total once data is set, so with a total of 60000 a value of 70000 becomes
        // 60000. With no data the value is kept as given.
        progress = (totalDuration > 0 && p > totalDuration) ? totalDuration : p;
        invalidate();
    }

    public class Segment {
        public long start;
        public long end;

        public Segment(long s, long e) {
            start = s;
            end = e;
        }
    }
}
