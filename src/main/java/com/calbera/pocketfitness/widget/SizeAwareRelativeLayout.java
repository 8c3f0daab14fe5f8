/*
 * Reports each size change after the first layout to one listener, with a flag telling whether the
 * height went down.
 */
package com.calbera.pocketfitness.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SizeAwareRelativeLayout extends RelativeLayout {

    private OnSizeChangedListener sizeListener;

    public SizeAwareRelativeLayout(Context context) {
        super(context);
    }

    public SizeAwareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SizeAwareRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // An old size of 0 marks the first layout, which is not reported.
        if (sizeListener != null && oldw != 0 && oldh !=0) {
            // E.g. a height change from 1800 to 1100 gives true; a width-only change is still
            // reported, with false.
            boolean changed = h < oldh;
            sizeListener.onSizeChanged(changed, h, oldh);
        }
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        this.sizeListener = listener;
    }

    public interface OnSizeChangedListener {
        void onSizeChanged(boolean shrank, int h, int oldh);
    }
}
