/*
 * Draws one dot per page of a ViewPager and a solid dot that follows the pager's scroll position.
 * setViewPager stores the pager and registers a scroll listener that keeps position as a
 * fractional page index, which onDraw reads. The page count is read from the pager's adapter on
 * every measure and draw, so the view shows nothing until a pager with an adapter is bound.
 */
package com.calbera.pocketfitness.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots, one per page of the bound ViewPager; the selected dot is solid white and slides
 * toward the next one while the pager scrolls.
 */
public class InkPageIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    /**
     * Fractional page index: 1.5 means halfway from page 1 to page 2.
     */
    private float position;

    public InkPageIndicator(Context context) {
        this(context, null);
    }

    public InkPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        // Starts from the current page so the solid dot is placed correctly before any scroll
        // event arrives.
        position = pager.getCurrentItem();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int page, float offset, int offsetPixels) {
                // The offset runs from 0 to 1 toward the next page, so the solid dot slides
                // smoothly between dot centres.
                position = page + offset;
                invalidate();
            }
        });
        // The width depends on the page count, so a new measure is requested.
        requestLayout();
        invalidate();
    }

    private int pageCount() {
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float dp = getResources().getDisplayMetrics().density;
        // Each page takes 16dp; even with no pages the view still asks for one slot, so it keeps a
        // size.
        int w = (int) (Math.max(1, pageCount()) * 16 * dp);
        setMeasuredDimension(resolveSize(w + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize((int) (16 * dp) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = pageCount();
        if (count == 0) {
            return;
        }
        float dp = getResources().getDisplayMetrics().density;
        float gap = 16 * dp, radius = 4 * dp;
        // Centres the row of dots: with width 100px, 3 pages and a 16px gap, startX is 34 and the
        // dots sit at 34, 50 and 66.
        float startX = (getWidth() - gap * (count - 1)) / 2f, cy = getHeight() / 2f;
        paint.setColor(0x80FFFFFF);
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(startX + i * gap, cy, radius, paint);
        }
        paint.setColor(0xFFFFFFFF);
        // The clamp keeps the solid dot on the last dot even if position goes past the last page
        // index.
        canvas.drawCircle(startX + Math.min(position, count - 1) * gap, cy, radius, paint);
    }
}
