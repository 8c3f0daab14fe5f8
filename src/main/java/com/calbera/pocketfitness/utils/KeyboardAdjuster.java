/*
 * Keeps a focused input visible when the soft keyboard opens. create() puts the window in resize
 * mode, then adjustForView() picks a strategy by the root's type. A SizeAwareRelativeLayout
 * reports its own size changes, a ScrollView or RecyclerView is scrolled, and any other ViewGroup
 * is watched through global layout callbacks. The padding strategies lift content with a negative
 * top padding and reset it to zero when the keyboard hides. keyboardHeight is shared by both
 * global layout listeners, and extraOffset is added to every computed shift.
 */
package com.calbera.pocketfitness.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calbera.pocketfitness.R;
import com.calbera.pocketfitness.widget.SizeAwareRelativeLayout;

public class KeyboardAdjuster {

    private Activity activity;
    /**
     * Last gap measured by the global layout listeners, compared with each new measurement so
     * callbacks with an unchanged gap do nothing.
     */
    private int keyboardHeight;
    /**
     * Extra pixels added to each computed padding shift or scroll distance; larger values move the
     * focused view further up.
     */
    private int extraOffset;

    private KeyboardAdjuster(Activity activity) {
        this.activity = activity;
    }

    public static KeyboardAdjuster create(Activity activity) {
        // SOFT_INPUT_ADJUST_RESIZE makes the window shrink when the keyboard appears, which
        // produces the size and layout changes the listeners react to. STATE_HIDDEN keeps the
        // keyboard closed when the activity opens.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return new KeyboardAdjuster(activity);
    }

    /**
     * For the two global layout strategies, each call adds another listener to the view tree, and
     * none is removed here.
     */
    public KeyboardAdjuster adjustForView(ViewGroup rootView, View focusView) {
        if (rootView instanceof SizeAwareRelativeLayout) {
            listenSizeChanges(((SizeAwareRelativeLayout) rootView), focusView);
        } else if (rootView instanceof RecyclerView
                || rootView instanceof ScrollView) {
            listenScrollLayout(rootView);
        } else {
            listenLayoutPadding(rootView, focusView);
        }

        return this;
    }

    /**
     * The focus is captured now, and if nothing is focused yet, the null makes the listeners fall
     * back to the focus at each event.
     */
    public KeyboardAdjuster adjustForFocus(ViewGroup rootView) {
        adjustForView(rootView, activity.getCurrentFocus());
        return this;
    }

    public KeyboardAdjuster setExtraOffset(int offset) {
        this.extraOffset = offset;
        return this;
    }

    private void listenSizeChanges(final SizeAwareRelativeLayout layout,
                                   final View focusView) {
        layout.setOnSizeChangedListener(new SizeAwareRelativeLayout.OnSizeChangedListener() {
            @Override
            public void onSizeChanged(final boolean visible, final int newHeight, final int oldHeight) {
                // The no-argument Handler binds to the calling thread's looper, and the adjustment
                // runs 50 ms after the size change rather than inside the callback.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        View view = focusView;
                        if (view == null) {
                            view = activity.getCurrentFocus();
                        }

                        if (visible) {
                            // Nothing focused: nothing to keep above the keyboard.
                            if (view == null) {
                                return;
                            }
                            int diff = oldHeight - newHeight;
                            // This reduces to the new height. For example, 1800 shrinking to 1000
                            // gives diff 800 and heightDiff 1000.
                            int heightDiff = oldHeight - diff;
                            int[] location = new int[2];
                            view.getLocationOnScreen(location);
                            // Offset is how far the view's bottom lies below the new layout
                            // height, minus the status bar. A view at y 1200 with height 100, new
                            // height 1000 and a 60 px status bar gives 1200 + 100 - 1000 - 60 =
                            // 240, so the top padding becomes -240.
                            int offset = location[1] + view.getHeight() - heightDiff - getStatusBarHeight();
                            // The activity is cast to AppCompatActivity without a check, so this
                            // strategy requires one. The height of a showing action bar is also
                            // subtracted.
                            if (((AppCompatActivity) activity).getSupportActionBar() != null && ((AppCompatActivity) activity).getSupportActionBar().isShowing()) {
                                offset -= getActionBarHeight();
                            }
                            offset += extraOffset;
                            // A zero or negative offset means the view already clears the
                            // keyboard, so padding is left as it is.
                            if (offset > 0) {
                                layout.setPadding(0, -offset, 0, 0);
                            }
                        } else {
                            layout.setPadding(0, 0, 0, 0);
                        }
                    }
                }, 50);
            }
        });
    }

    private void listenLayoutPadding(final ViewGroup rootView, final View focusView) {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        View view = focusView;
                        if (view == null) {
                            view = activity.getCurrentFocus();
                        }

                        // heightDiff is the root view's height minus the visible frame's height,
                        // so it covers the keyboard plus any other area the frame excludes.
                        int screenHeight = rootView.getRootView().getHeight();

                        Rect r = new Rect();
                        rootView.getWindowVisibleDisplayFrame(r);
                        int heightDiff = screenHeight - (r.bottom - r.top);

                        if (heightDiff == keyboardHeight) {
                            //避免重复触发
                            return;
                        }

                        keyboardHeight = heightDiff;

                        // Gaps of 300 px or more count as an open keyboard, and smaller ones reset
                        // the padding to zero.
                        boolean visible = heightDiff >= 300;

                        if (visible) {
                            int heightVisible = screenHeight - heightDiff;

                            int[] location = new int[2];
                            if (view != null) {
                                view.getLocationOnScreen(location);
                                // Unlike the size-listener path, no action bar height is
                                // subtracted. For example, y 1500, height 120, screen 2000, gap
                                // 800 and a 60 px status bar give visible 1200 and an offset of
                                // 1500 + 120 - 1200 - 60 = 360.
                                int offset = location[1] + view.getHeight() - heightVisible - getStatusBarHeight();
                                offset += extraOffset;
                                if (offset > 0) {
                                    rootView.setPadding(0, -offset, 0, 0);
                                }
                            }
                        } else {
                            rootView.setPadding(0, 0, 0, 0);
                        }
                    }
                }, 50);
            }
        });
    }

    private void listenScrollLayout(final ViewGroup scrollLayout) {
        scrollLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        int screenHeight = scrollLayout.getRootView().getHeight();

                        Rect r = new Rect();
                        scrollLayout.getWindowVisibleDisplayFrame(r);

                        int heightDiff = screenHeight - (r.bottom - r.top);

                        if (heightDiff == keyboardHeight) {
                            //避免重复触发
                            return;
                        }

                        keyboardHeight = heightDiff;

                        // Here the test is strictly greater than 300, so a gap of exactly 300
                        // causes no scroll.
                        boolean visible = heightDiff > 300;

                        // Only a focused TextView (EditText included) triggers a scroll, and focus
                        // is read from the window at event time.
                        View currentFocus = activity.getWindow().getCurrentFocus();
                        if (visible
                                && currentFocus != null
                                && currentFocus instanceof TextView ) {

                            int heightVisible = screenHeight - heightDiff;
                            int[] location = new int[2];
                            currentFocus.getLocationOnScreen(location);
                            int bottom = location[1] + currentFocus.getHeight();

                            // No scroll is needed when the focused view's bottom already lies
                            // within the visible height.
                            if (bottom <= heightVisible) {
                                return;
                            }
                            // The scroll distance is the overhang minus the status bar plus
                            // extraOffset. A bottom of 1400 with visible height 1200 and a 60 px
                            // status bar scrolls 140 px.
                            int offset = bottom - heightVisible - getStatusBarHeight();
                            offset += extraOffset;

                            if (scrollLayout instanceof ScrollView) {
                                ((ScrollView) scrollLayout).smoothScrollBy(0, offset);
                            } else if (scrollLayout instanceof RecyclerView) {
                                ((RecyclerView) scrollLayout).smoothScrollBy(0, offset);
                            }
                        }
                    }
                }, 50);
            }
        });
    }

    private int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name, and returns 0 when that
        // resource is not found.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = activity.getResources().getDimensionPixelOffset(resourceId);
        }
        return result;
    }

    /**
     * Pixel size of the theme's actionBarSize, or 0 when there is no support action bar or the
     * attribute does not resolve. The same unchecked AppCompatActivity cast applies.
     */
    private int getActionBarHeight() {
        if (((AppCompatActivity)activity).getSupportActionBar() != null) {
            TypedValue tv = new TypedValue();
            if (activity.getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
                return TypedValue.complexToDimensionPixelSize(tv.data, activity.getResources().getDisplayMetrics());
            }
        }
        return 0;
    }

}
