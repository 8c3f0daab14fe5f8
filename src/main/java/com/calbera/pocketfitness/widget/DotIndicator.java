/*
 * Builds a row of dot images inside a given LinearLayout, one per item, and marks one as selected
 * by its image level. The three-argument constructor sets up and builds at once; otherwise call
 * setup and any setters, then buildDots, since size and resource changes only apply on the next
 * build. selectDot puts every dot at level 0 and the chosen one at level 1.
 */
package com.calbera.pocketfitness.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calbera.pocketfitness.R;
import com.calbera.pocketfitness.utils.DisplayUtils;

/**
 * Class encapsulating dots indicators functionality
 */
public class DotIndicator {
    public static final int DEFAULT_SIZE = 6;
    private LinearLayout container;
    private int count;
    /**
     * Dot width and height are in dp; buildDots converts them to pixels.
     */
    private int dotWidth = DEFAULT_SIZE;
    private int dotHeight = DEFAULT_SIZE;
    /**
     * Zero means no resource was set, so buildDots falls back to the built-in drawable.
     */
    private int dotResource;
    private Context context;

    public DotIndicator() {
    }

    public DotIndicator(Context context, LinearLayout container, int count) {
        setup(context, container, count);
        buildDots();
    }


    public DotIndicator setup(Context context, LinearLayout container, int count) {
        this.container = container;
        this.count = count;
        this.context = context;
        return this;
    }

    public DotIndicator buildDots() {
        container.removeAllViews();
        // A single dot is hidden but keeps its space; a count of zero still leaves the empty
        // container visible.
        if (count == 1) {
            container.setVisibility(View.INVISIBLE);
        } else {
            container.setVisibility(View.VISIBLE);
        }
        for (int i = 1; i <= count; i++) {
            ImageView dot = new ImageView(context);
            dot.setImageResource(dotResource == 0 ? R.drawable.xml_add_point : dotResource);
            dot.setImageLevel(0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(context, dotWidth),
                    DisplayUtils.dpToPx(context, dotHeight));
            // These margins are raw pixels, unlike the dot size.
            params.setMargins(6, 0, 6, 0);
            dot.setLayoutParams(params);
            container.addView(dot);
        }
        return this;
    }

    /**
     * @param index set dot selection at index
     */
    public DotIndicator selectDot(int index) {
        // An index at or past the child count leaves every dot as it was.
        if (container.getChildCount() > index) {
            for (int i = 0; i < container.getChildCount(); i++) {
                ((ImageView) container.getChildAt(i)).setImageLevel(0);
            }
            ImageView selectedDot = ((ImageView) container.getChildAt(index));
            if (selectedDot != null) {
                selectedDot.setImageLevel(1);
            }
        }
        return this;
    }

    /**
     * @param width image width
     */
    public DotIndicator setDotWidth(int width) {
        this.dotWidth = width;
        return this;
    }

    /**
     * @param height image height
     */
    public DotIndicator setDotHeight(int height) {
        this.dotHeight = height;
        return this;
    }

    /**
     * @param layerResource image resource
     */
    public DotIndicator setDotResource(int layerResource) {
        this.dotResource = layerResource;
        return this;
    }

    /**
     * @param width  image width
     * @param height image height
     */
    public DotIndicator setDotSize(int width, int height) {
        this.dotWidth = width;
        this.dotHeight = height;
        return this;
    }

    /**
     * @return dot count
     */
    public int getCount() {
        // Counts the dots actually built rather than the count field, so this is 0 before setup
        // and before buildDots.
        if (container != null) {
            return container.getChildCount();
        }
        return 0;
    }
}
