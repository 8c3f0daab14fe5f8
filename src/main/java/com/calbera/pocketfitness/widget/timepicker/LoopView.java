/*
 * Draws a wheel of text rows that wraps past both ends of the list. The selected index and a drag
 * offset smaller than one row together give the wheel's position: a drag adds to the offset, and
 * each whole row is moved into the index. On release the leftover offset is rounded to the nearest
 * row and reset to zero. All indexes go through floorMod, so they stay in range and wrap.
 */
package com.calbera.pocketfitness.widget.timepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Looping wheel picker: shows VISIBLE_ROWS rows with the selected one in the middle between two lines,
 * wraps around at both ends, follows a vertical drag and snaps to the nearest row on release.
 * Disabled, it ignores touches.
 */
public class LoopView extends View {

    private static final int VISIBLE_ROWS = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<String> items = new ArrayList<>();
    private int selected;
    /** Drag offset in px, positive when the rows moved down. */
    private float offset;
    private float lastY;
    private int selectedTextColor = 0xFF333333;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setDataList(List<String> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        // Re-applies the old index so it wraps into the new list's size, and clears any drag
        // offset.
        setInitPosition(selected);
    }

    public void setInitPosition(int position) {
        // Any integer is accepted: with 12 items, -1 becomes 11 and 13 becomes 1.
        selected = items.isEmpty() ? 0 : Math.floorMod(position, items.size());
        offset = 0;
        invalidate();
    }

    public int getSelectedItem() {
        return selected;
    }

    public void setSelectedTextColor(int color) {
        selectedTextColor = color;
        invalidate();
    }

    private float rowHeight() {
        return 36 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for a width of two rows and a height of VISIBLE_ROWS rows.
        setMeasuredDimension(resolveSize((int) (2 * rowHeight()), widthMeasureSpec),
                resolveSize((int) (VISIBLE_ROWS * rowHeight()), heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while disabled or empty lets the touch go to other views.
        if (!isEnabled() || items.isEmpty()) {
            return false;
        }
        float row = rowHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                // Whole rows are moved from the offset into the index; with 36px rows, dragging
                // 40px down gives rows 1, so the previous item becomes selected and 4px of offset
                // remain.
                int rows = (int) (offset / row);
                if (rows != 0) {
                    selected = Math.floorMod(selected - rows, items.size());
                    offset -= rows * row;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The leftover offset rounds to the nearest row: 20px of 36 rounds to 1 and
                // selects the previous item, while 10px rounds to 0 and keeps the current one.
                int snap = Math.round(offset / row);
                selected = Math.floorMod(selected - snap, items.size());
                offset = 0;
                invalidate();
                return true;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float row = rowHeight(), cx = getWidth() / 2f, cy = getHeight() / 2f;
        paint.setStrokeWidth(getResources().getDisplayMetrics().density);
        paint.setColor(0xFFDDDDDD);
        canvas.drawLine(0, cy - row / 2, getWidth(), cy - row / 2, paint);
        canvas.drawLine(0, cy + row / 2, getWidth(), cy + row / 2, paint);
        if (items.isEmpty()) {
            return;
        }
        // One row more than half of VISIBLE_ROWS is drawn on each side, 7 rows for 5 visible, so
        // no gap opens at the edges while the offset moves the rows.
        int half = VISIBLE_ROWS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            String text = items.get(Math.floorMod(selected + i, items.size()));
            float y = cy + i * row + offset;
            // The row whose centre is within half a row of the middle is drawn larger and in the
            // selected colour, even in the middle of a drag.
            boolean centre = Math.abs(y - cy) < row / 2;
            paint.setTextSize(row * (centre ? 0.55f : 0.45f));
            paint.setColor(centre ? selectedTextColor : 0xFFAAAAAA);
            // Subtracting half of ascent plus descent puts the text's vertical centre on y.
            canvas.drawText(text, cx, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }
}
