/*
 * Makes a grid view measure to the full height of all its rows instead of to a bounded height.
 */
package com.calbera.pocketfitness.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

public class PTGridView extends GridView {
    public PTGridView(Context context) {
        super(context);
    }

    public PTGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PTGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A very large AT_MOST bound that still fits in a MeasureSpec's size bits, so the height
        // is effectively unbounded.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
        final ViewGroup.LayoutParams lp = this.getLayoutParams();
        lp.height = this.getMeasuredHeight();
    }
}
