/*
 * Draws an on/off switch over CompoundButton, which keeps the checked state and toggles it on a
 * click. onMeasure asks for 48 by 28 dp, and onDraw fits a rounded track and a knob to whatever
 * size is given, choosing the colours and the knob's end from isChecked.
 */
package com.calbera.pocketfitness.widget.switchbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * On/off switch: a rounded track (green when checked, grey when not) with a white knob at the
 * matching end. A tap toggles it (CompoundButton), which reports to the OnCheckedChangeListener.
 */
public class SwitchButton extends CompoundButton {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clicks are what make CompoundButton toggle, so the view is made clickable and focusable.
        setClickable(true);
        setFocusable(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float dp = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (48 * dp), widthMeasureSpec),
                resolveSize((int) (28 * dp), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float dp = getResources().getDisplayMetrics().density;
        float w = getWidth(), h = getHeight();
        // The track height is the view height, capped so the track is at least 1.7 times as wide
        // as it is tall; at 48 by 28 px, w/1.7 is about 28.2, so th is 28 and r is 14.
        float th = Math.min(h, w / 1.7f), top = (h - th) / 2f, r = th / 2f;
        track.set(0, top, w, top + th);
        paint.setColor(isChecked() ? 0xFF2FC99B : 0xFFDDDDDD);
        if (!isEnabled()) {
            // Only the track is faded when disabled; setting the knob colour below resets its
            // alpha to full.
            paint.setAlpha(0x80);
        }
        canvas.drawRoundRect(track, r, r, paint);
        paint.setColor(0xFFFFFFFF);
        // The knob's centre is one radius in from the right end when checked and from the left end
        // when not, and its radius is 2dp smaller than the track's half height.
        float cx = isChecked() ? w - r : r;
        canvas.drawCircle(cx, top + r, r - 2 * dp, paint);
    }
}
