// Stand-in for com.lovesport.lc.AutoRelativeLayout (a private layout library), written for this project.
// A plain RelativeLayout; the app uses only RelativeLayout behaviour of it.
package com.lovesport.lc;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class AutoRelativeLayout extends RelativeLayout {
    public AutoRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
