/*
 * Shows a block of text clipped to maxLines with a "More"/"Less" toggle under it, and animates the
 * text's height when the whole view is tapped. The constructor builds the text view and toggle
 * row, then reads XML attributes into them, then installs the click handler. A pre-draw listener
 * keeps lineCount current and hides the toggle whenever the text fits. The click handler reads
 * that cached count to decide whether there is anything to expand. The listener is re-registered
 * on each attach because it belongs to the text view's observer.
 */
package com.calbera.pocketfitness.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbera.pocketfitness.R;
import com.calbera.pocketfitness.utils.DisplayUtils;

public class ExpandableTextView extends LinearLayout {
    public static final int DEFAULT_TEXT_COLOR = 0xFF000000;
    public static final int DEFAULT_TEXT_SIZE = 12;
    public static final int DEFAULT_MAX_LINES = 3;

    private int textColor = DEFAULT_TEXT_COLOR;
    private float textSize = DEFAULT_TEXT_SIZE;
    private int maxLines = DEFAULT_MAX_LINES;

    /**
     * Laid-out line count of the text, refreshed before each draw; it stays 0 until the first
     * draw, so a tap before then does nothing.
     */
    private int lineCount;
    private float lineSpacingMultiplier = 1.0f;

    private TextView textView;
    private TextView toggleView;
    private ViewTreeObserver.OnPreDrawListener preDrawListener;

    public ExpandableTextView(Context context, AttributeSet attrs) {
        // The order matters: parseAttributes writes into textView through applyStyle, so initViews
        // must run first or textView would still be null.
        super(context, attrs);

        initViews(context);
        parseAttributes(context, attrs);
        setupClickListener();
    }

    protected void parseAttributes(Context context ,AttributeSet attrs){
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PartialTextViewStyle);

        textColor = typedArray.getColor(R.styleable.PartialTextViewStyle_ptv_textColor, DEFAULT_TEXT_COLOR);
        // A given attribute is converted to pixels, but the default 12 is passed through unchanged
        // and later applied as pixels, so an absent attribute gives 12 px, not 12 sp.
        textSize = typedArray.getDimensionPixelSize(R.styleable.PartialTextViewStyle_ptv_textSize, DEFAULT_TEXT_SIZE);
        maxLines = typedArray.getInt(R.styleable.PartialTextViewStyle_ptv_maxLines, DEFAULT_MAX_LINES);
        lineSpacingMultiplier = typedArray.getFloat(R.styleable.PartialTextViewStyle_ptv_lineSpacingMultiplier, 1.0f);

        String text = typedArray.getString(R.styleable.PartialTextViewStyle_ptv_text);

        applyStyle(context, textColor, textSize, text, lineSpacingMultiplier);
        // Released after the last read; the array must not be touched once recycled.
        typedArray.recycle();
    }

    protected void initViews(Context context){
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        // 4 dp converted once and used both as extra line spacing and as left and right padding.
        int styleSize = DisplayUtils.dpToPx(context, 4);


        textView = new JustifyTextView(context, null);
        textView.setLineSpacing(styleSize, 1.0f);
        textView.setPadding(styleSize, 0, styleSize, 0);
        // Runs before every frame while attached. It caches lineCount for the click handler and hides
        // the toggle while the text fits. Returning true lets the draw go on.
        textView.getViewTreeObserver().addOnPreDrawListener(preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                lineCount = textView.getLineCount();
                int visible = lineCount <= maxLines ? View.GONE : View.VISIBLE;
                toggleView.setVisibility(visible);
                return true;
            }
        });
        addView(textView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // A horizontal row centered under the text, holding only the toggle label.
        LinearLayout toolbar = new LinearLayout(context);
        toolbar.setOrientation(LinearLayout.HORIZONTAL);
        toolbar.setGravity(Gravity.CENTER);
        toolbar.setPadding(0, 0, 0, 0);
        LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        barParams.gravity = Gravity.CENTER;
        toolbar.setLayoutParams(barParams);

        toggleView = new TextView(getContext());
        toggleView.setPadding(0, DisplayUtils.dpToPx(context, 12), 0, 0);
        toggleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        toggleView.setTextColor(getResources().getColor(R.color.text_dark_color));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        toggleView.setLayoutParams(params);
        // Starts in the collapsed state, matching the maxLines limit applyStyle sets and the click
        // listener's initial expanded = false.
        showMoreLabel();

        toolbar.addView(toggleView);
        addView(toolbar);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The text view attaches after this; its observer hands the listener to the window's, so a
        // second attach brings back the one removed at detach.
        textView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        textView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        super.onDetachedFromWindow();
    }

    protected void applyStyle(Context context, int textColor, float textSize, String text, float lineSpacingMultiplier){
        textView.setTextColor(textColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // The 4 dp extra is passed again because setLineSpacing sets both values together; passing
        // a different extra here would change the spacing set in initViews.
        textView.setLineSpacing(DisplayUtils.dpToPx(context, 4), lineSpacingMultiplier);
        applyMaxLines();
        textView.setText(text);
    }

    private void showMoreLabel() {
        Drawable moreIcon = getResources().getDrawable(R.drawable.ic_expand);
        toggleView.setCompoundDrawablesWithIntrinsicBounds(null, null, moreIcon, null);
        toggleView.setText("More  ");
    }

    private void showLessLabel() {
        Drawable lessIcon = getResources().getDrawable(R.drawable.ic_fold);
        toggleView.setCompoundDrawablesWithIntrinsicBounds(null, null, lessIcon, null);
        toggleView.setText("Less  ");
    }

    private void applyMaxLines(){
        textView.setMaxLines(maxLines);
    }

    protected void setupClickListener(){
        setOnClickListener(new OnClickListener() {
            // The expanded state lives in this listener instance, so replacing the click listener
            // loses it.
            boolean expanded = false;
            @Override
            public void onClick(View v) {
                // Nothing to toggle when the text fits; this is also the case before the first
                // draw, when lineCount is still 0.
                if (lineCount <= maxLines) {
                    return;
                }
                expanded = !expanded;
                // Stops an animation still running, so a quick second tap starts from the current,
                // partly animated height.
                textView.clearAnimation();
                final int startHeight = textView.getHeight();
                final int delta;
                if (expanded) {
                    // The target is line height × all lines; e.g. line height 40 px, 10 lines,
                    // collapsed at 120 px gives delta = 400 − 120 = 280, growing from 120 to 400.
                    delta = textView.getLineHeight() * textView.getLineCount() - startHeight;
                    showLessLabel();
                } else {
                    // The collapse target is line height × maxLines; from 400 px with maxLines 3
                    // the delta is 120 − 400 = −280.
                    delta = textView.getLineHeight() * maxLines - startHeight;
                    showMoreLabel();
                }
                Animation animation = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation trans) {
                        // Lifting the line limit each frame lets the growing height reveal lines
                        // instead of capping them; the fixed height set next is what clips the
                        // text, also after collapsing.
                        textView.setMaxLines(textView.getLineCount());
                        textView.setHeight((int)(startHeight + delta * interpolatedTime));
                    }
                };
                // Runs for 350 ms; the height set on the last frame stays after the animation
                // ends.
                animation.setDuration(350);
                textView.startAnimation(animation);
            }
        });
    }

    public ExpandableTextView setTextColor(int textColor) {
        this.textColor = textColor;
        textView.setTextColor(textColor);
        return this;
    }

    /**
     * The size is taken as pixels, like the XML value.
     */
    public ExpandableTextView setTextSize(float textSize) {
        this.textSize = textSize;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        return this;
    }

    /**
     * Skips null or empty text, so the current text stays; returns this for chaining.
     */
    public ExpandableTextView setText2(String text) {
        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
        }
        return this;
    }

    public TextView getTextView() {
        return textView;
    }

    /**
     * Same skip rule as setText2, but it accepts styled text and does not chain.
     */
    public void setText(CharSequence text) {
        if (text == null || TextUtils.isEmpty(text.toString())) {
            return;
        }
        textView.setText(text);
    }
}
