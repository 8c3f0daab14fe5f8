/*
 * Recolors a Toolbar as a NestedScrollView in the same CoordinatorLayout scrolls. Past 100 pixels
 * of scroll the bar turns white with dark icons, text and status bar font; otherwise it is
 * transparent with white ones. CoordinatorLayout first calls layoutDependsOn, which caches the
 * scroll view, the toolbar and the toolbar's back image and title. Later nested-scroll and fling
 * callbacks reach updateToolbarStyle, which reads that cached state. Each overridden callback
 * casts the child to Toolbar and forwards to a public helper, so the behavior only works on a
 * Toolbar child.
 */
package com.calbera.pocketfitness.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import com.calbera.pocketfitness.R;
import com.gyf.immersionbar.ImmersionBar;

public class PayNewBehavior extends CoordinatorLayout.Behavior {

    private Toolbar toolbar;
    private NestedScrollView nestedScrollView;
    private TextView titleText;
    private ImageView backImage;
    /**
     * Context the behavior was inflated with; updateToolbarStyle casts it to Activity to style the
     * status bar, so it must be an Activity context.
     */
    private Context context;

    /**
     * CoordinatorLayout uses this two-argument constructor when the behavior is named in a layout
     * attribute; the attributes are not read.
     */
    public PayNewBehavior(Context context, AttributeSet attributeSet) {
        this.context = context;
    }

    @Override
    public boolean layoutDependsOn(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {
        return bindDependency(parent, (Toolbar) child, dependency);
    }


    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View directTargetChild, @NonNull View target, int axes) {
        return acceptNestedScrollStart(coordinatorLayout, (Toolbar) child, directTargetChild, target, axes);
    }

    @Override
    public boolean onNestedFling(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View target, float velocityX, float velocityY, boolean consumed) {
        return handleNestedFling(coordinatorLayout, (Toolbar) child, target, velocityX, velocityY, consumed);
    }

    @Override
    public boolean onNestedPreFling(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View target, float velocityX, float velocityY) {
        return acceptNestedPreFling(coordinatorLayout, (Toolbar) child, target, velocityX, velocityY);
    }

    @Override
    public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        handleNestedScroll(coordinatorLayout, (Toolbar) child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    }

    /**
     * Runs for each sibling that CoordinatorLayout offers, and only a NestedScrollView is kept and
     * reported as a dependency. The toolbar and its child views are looked up once, on the first
     * call, and reused afterwards.
     */
    public boolean bindDependency(CoordinatorLayout parent, Toolbar child, View dependency) {
        if (dependency instanceof NestedScrollView) {
            nestedScrollView = (NestedScrollView) dependency;
        }
        if (null == toolbar) {
            toolbar = child;
            backImage = toolbar.findViewById(R.id.new_pay_toolbar_backImage);
            titleText = toolbar.findViewById(R.id.new_pay_toolbar_title);
        }
        return dependency instanceof NestedScrollView;
    }

    /**
     * Accepting every start on any axis is what lets handleNestedScroll and handleNestedFling run
     * for all scrolls of the target.
     */
    public boolean acceptNestedScrollStart(@NonNull CoordinatorLayout coordinatorLayout, @NonNull Toolbar child, @NonNull View directTargetChild, @NonNull View target, int axes) {
        return true;
    }

    /**
     * Restyles from the scroll position at fling time and returns false, so the fling is not
     * consumed and the scroll view still flings.
     */
    public boolean handleNestedFling(CoordinatorLayout coordinatorLayout, Toolbar child, View target, float velocityX, float velocityY, boolean consumed) {
        updateToolbarStyle();
        return false;
    }

    public boolean acceptNestedPreFling(@NonNull CoordinatorLayout coordinatorLayout, @NonNull Toolbar child, @NonNull View target, float velocityX, float velocityY) {
        // The pre-fling is left to the scroll view, so it flings and handleNestedFling is reached.
        return false;
    }

    /**
     * Logs the current scroll offset and restyles after every nested scroll step; nestedScrollView
     * must already have been cached by bindDependency.
     */
    public void handleNestedScroll(CoordinatorLayout coordinatorLayout, Toolbar child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        Log.i("jdoe", "scrollView.getScrollY() : " + nestedScrollView.getScrollY());
        updateToolbarStyle();
    }


    /**
     * Chooses the style from getScrollY in pixels. At 150 it applies the white bar with black
     * icons and dark status bar font; at 100 or less it applies the transparent bar with white
     * icons. The chosen branch runs on every call, even when the style has not changed.
     */
    private void updateToolbarStyle() {
        if (nestedScrollView.getScrollY() > 100) {
            toolbar.setBackgroundColor(toolbar.getResources().getColor(R.color.white));
            backImage.setImageResource(R.drawable.ic_back_return_black);
            titleText.setTextColor(toolbar.getResources().getColor(R.color.black));
            ImmersionBar.with((Activity) context)
                    .statusBarDarkFont(true, 0.2f)
                    .init();
        } else {
            toolbar.setBackgroundColor(toolbar.getResources().getColor(android.R.color.transparent));
            backImage.setImageResource(R.drawable.ic_back_return_white);
            titleText.setTextColor(toolbar.getResources().getColor(R.color.white));
            ImmersionBar.with((Activity) context)
                    .statusBarDarkFont(false, 0.2f)
                    .init();
        }
    }
}
