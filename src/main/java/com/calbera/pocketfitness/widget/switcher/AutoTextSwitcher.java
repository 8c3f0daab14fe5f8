/*
 * Cycles a TextSwitcher through a list of texts every INTERVAL_MS, driven by a Runnable posted on
 * the view. schedule() removes any pending post before posting again, so at most one step is ever
 * queued; it posts only when there are at least two texts and the view is attached. Each step
 * posts the next one, attaching restarts the cycle, and detaching stops it.
 */
package com.calbera.pocketfitness.widget.switcher;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextSwitcher;

import java.util.ArrayList;
import java.util.List;

/**
 * TextSwitcher that shows a list of texts in turn, moving to the next every few seconds while it
 * is attached to a window (with the in/out animations set on it). Needs its factory set first.
 */
public class AutoTextSwitcher extends TextSwitcher {

    private static final long INTERVAL_MS = 3000;

    private final List<String> texts = new ArrayList<>();
    private int currentIndex;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            // getChildCount is 0 until a view factory has created the switcher's children; until
            // then steps only reschedule.
            if (texts.size() > 1 && getChildCount() > 0) {
                // Wraps around: with 3 texts the index goes 0, 1, 2, 0.
                currentIndex = (currentIndex + 1) % texts.size();
                setText(texts.get(currentIndex));
            }
            schedule();
        }
    };

    public AutoTextSwitcher(Context context) {
        super(context);
    }

    public AutoTextSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTexts(List<String> list) {
        texts.clear();
        if (list != null) {
            texts.addAll(list);
        }
        currentIndex = 0;
        if (!texts.isEmpty() && getChildCount() > 0) {
            // setCurrentText changes the text without running the in and out animations.
            setCurrentText(texts.get(0));
        }
        schedule();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    private void schedule() {
        removeCallbacks(next);
        if (texts.size() > 1 && isAttachedToWindow()) {
            postDelayed(next, INTERVAL_MS);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes cycling after the view was detached, since detaching removes the pending step.
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
