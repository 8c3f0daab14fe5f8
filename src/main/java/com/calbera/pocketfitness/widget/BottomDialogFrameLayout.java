/*
 * Lets the user drag a child vertically to dismiss it. ViewDragHelper receives all touches, any
 * child can be grabbed, and the child cannot move above its starting top. On release it either
 * slides off the bottom, after the DismissListener is told, or springs back to top 0.
 * computeScroll advances that settle animation frame by frame.
 */
package com.calbera.pocketfitness.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

public class BottomDialogFrameLayout extends FrameLayout {
    ViewDragHelper dragHelper = ViewDragHelper.create(this, 1.0f, new ViewDragHelper.Callback() {
        private boolean shouldDismiss;

        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            return true;
        }

        @Override
        public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
            // Example with a height of 800: a drag to top 500 sets shouldDismiss, since 500 > 400,
            // while top 300 clears it. A negative top is pinned at 0.
            if (top < 0) {
                shouldDismiss = false;
                return 0;
            } else {
                shouldDismiss = top > getHeight() / 2;
                return top;
            }
        }

        @Override
        public int getViewVerticalDragRange(@NonNull View child) {
            // The helper only compares this range with zero. A positive value is what lets it
            // treat a vertical move past touch slop as a drag and intercept it.
            return 1;
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            super.onViewReleased(releasedChild, xvel, yvel);
            if (shouldDismiss) {
                // The listener fires as the slide-out starts, not after it ends.
                dragHelper.settleCapturedViewAt(0, getHeight());
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            } else {
                dragHelper.settleCapturedViewAt(0, 0);
            }
            // The redraw triggers computeScroll, which drives the settle started just above.
            postInvalidate();
        }
    });
    DismissListener dismissListener;

    public BottomDialogFrameLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomDialogFrameLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture flowing to the helper.
        return true;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // continueSettling moves the view one step; the loop reposts while the view is still
        // moving.
        if (dragHelper != null && dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    public interface DismissListener {
        void onDismiss();
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }
}
