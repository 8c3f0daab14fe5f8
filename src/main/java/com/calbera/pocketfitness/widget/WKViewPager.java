/*
 * A ViewPager subclass that adds no behaviour; both constructors pass straight to ViewPager, so it
 * can be named in layouts as its own class.
 */
package com.calbera.pocketfitness.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/** The schedule screen's ViewPager (layout class name). */
public class WKViewPager extends ViewPager {

    public WKViewPager(Context context) {
        super(context);
    }

    public WKViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
