/*
 * Text view that loads its typeface from an asset font file chosen by the fontMode XML attribute.
 * The attribute's value is mapped to a file name, defaulting to the regular file. Any failure
 * while loading is printed, and the view keeps the typeface it inherited.
 */
package com.calbera.pocketfitness.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.calbera.pocketfitness.R;

public class FontTextView extends AppCompatTextView {
    /**
     * These must match the string values given for fontMode in layouts.
     */
    private static final String FONT_BOLD = "bold";
    private static final String FONT_SEMIBOLD = "semibold";
    private static final String FONT_MEDIUM = "medium";
    private static final String FONT_REGULAR = "regular";

    public FontTextView(Context context) {
        this(context, null);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFontFromAttributes(context, attrs);
    }

    private void applyFontFromAttributes(Context context, AttributeSet attrs) {
        try {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FontTextView);
            String mode = ta.getString(R.styleable.FontTextView_fontMode);
            // Used when fontMode has a value not listed below.
            String typefaceFileName = "regular.otf";
            switch (mode) {
                case FONT_BOLD:
                    typefaceFileName = "bold.otf";
                    break;
                case FONT_SEMIBOLD:
                    typefaceFileName = "semibold.otf";
                    break;
                case FONT_MEDIUM:
                    typefaceFileName = "medium.otf";
                    break;
                case FONT_REGULAR:
                    typefaceFileName = "regular.otf";
                    break;
            }

            // A new Typeface is read from assets for every view constructed; nothing is cached
            // across instances.
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), typefaceFileName);
            if (typeface != null) {
                this.setTypeface(typeface);
            }
            ta.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
