/*
 * Replaces both halves of LinearSnapHelper's snapping for a vertical list. findSnapView picks the
 * laid-out row whose decorated top is closest to the top padding line.
 * calculateDistanceToFinalSnap returns the vertical scroll that puts that row's top on the line.
 * Both methods share one cached OrientationHelper.
 */
package com.calbera.pocketfitness.utils;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Snaps a vertical list so that the row whose top is nearest the list's top edge starts exactly
 * there (LinearSnapHelper would centre it), which brings an expanded exercise row into view.
 */
public class ActionSnapHelper extends LinearSnapHelper {

    private OrientationHelper helper;

    private OrientationHelper helper(RecyclerView.LayoutManager layoutManager) {
        // The cached helper is rebuilt whenever a different layout manager is passed, so
        // measurements never come from a stale manager.
        if (helper == null || helper.getLayoutManager() != layoutManager) {
            helper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return helper;
    }

    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        OrientationHelper h = helper(layoutManager);
        // Only the y distance is set. For example, a row top at 120 px with 16 px top padding
        // gives {0, 104}, moving the content up by 104 px; a negative value moves it down.
        return new int[]{0, h.getDecoratedStart(targetView) - h.getStartAfterPadding()};
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        // Horizontal lists get no snap target, so no snap happens for them.
        if (!layoutManager.canScrollVertically()) {
            return null;
        }
        OrientationHelper h = helper(layoutManager);
        View closest = null;
        int best = Integer.MAX_VALUE;
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            View child = layoutManager.getChildAt(i);
            // The distance is absolute, so a row whose top lies just above the edge can win. On a
            // tie, the earlier child is kept because the comparison is strict.
            int distance = Math.abs(h.getDecoratedStart(child) - h.getStartAfterPadding());
            if (distance < best) {
                best = distance;
                closest = child;
            }
        }
        return closest;
    }
}
