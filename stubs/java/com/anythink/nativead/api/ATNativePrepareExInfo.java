// Stand-in for the AnyThink ad SDK (com.anythink.*), written for this project: views a rendered native ad binds to.
package com.anythink.nativead.api;

import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ATNativePrepareExInfo {
    View adLogoView;
    View closeView;
    final List<View> clickViews = new ArrayList<>();
    FrameLayout.LayoutParams choiceViewLayoutParams;

    public void setAdLogoView(View view) {
        adLogoView = view;
    }

    public void setCloseView(View view) {
        closeView = view;
    }

    public void setCreativeClickViewList(List<View> views) {
        clickViews.clear();
        if (views != null) {
            clickViews.addAll(views);
        }
    }

    public void setChoiceViewLayoutParams(FrameLayout.LayoutParams params) {
        choiceViewLayoutParams = params;
    }
}
