/*
 * Wraps an inflated layout that holds a title TextView and a WTFScaleView, reading min, max,
 * selected value and unit from XML attributes and passing them to the scale. As the listener for
 * the scale's value changes, it stores the whole-number part of each value and shows it in the
 * title as a full-size number followed by a smaller unit, both gray. Touches anywhere on the
 * layout are handed to the scale. Attributes are read before initViews runs, because initViews
 * passes the stored values to the scale.
 */
package com.calbera.pocketfitness.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.calbera.pocketfitness.R;

import java.util.Locale;

public class ScaleLayout extends FrameLayout implements WTFScaleView.OnValueChangeListener {

    private int minValue;
    private int maxValue;
    private int selectedValue;
    private WTFScaleView scaleView;
    private TextView titleView;
    private String unit;

    /**
     * Truncated value from the last onValueChange; stays 0 until the scale reports a value.
     */
    private int currentScale = 0;

    public ScaleLayout(Context context) {
        this(context, null);
    }

    public ScaleLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Declared outside the try so the finally block can recycle it even if a read throws.
        TypedArray typedArray = null;
        try {
            // The defaults for min, max and selected are 0, 100 and 0.
            typedArray = context.obtainStyledAttributes(attrs, R.styleable.ScaleLayout);
            minValue = typedArray.getInt(R.styleable.ScaleLayout_scale_min, 0);
            maxValue = typedArray.getInt(R.styleable.ScaleLayout_scale_max, 100);
            unit = typedArray.getString(R.styleable.ScaleLayout_scale_unit);
            selectedValue = typedArray.getInt(R.styleable.ScaleLayout_scale_selected, 0);

            // A missing unit attribute gives null, which becomes "" so that " " + unit never
            // renders the text "null".
            if (TextUtils.isEmpty(unit)){
                unit = "";
            }
        } finally {
            if (null != typedArray)
                typedArray.recycle();
        }

        initViews(context);
    }

    @SuppressLint("InflateParams")
    private void initViews(Context context) {
        // With a null root the layout's own root params are not applied; addView then gives it
        // default FrameLayout params.
        View itemView = LayoutInflater.from(context).inflate(R.layout.scale_layout, null);
        titleView = itemView.findViewById(R.id.tv_title);
        scaleView = itemView.findViewById(R.id.wtf_scale_view);

        // The listener is attached before the selected value is set, so a change reported during
        // setSelectedValue already reaches onValueChange.
        scaleView.setRange(minValue, maxValue);
        scaleView.setOnValueChangeListener(this);
        scaleView.setSelectedValue(selectedValue);
        addView(itemView);
    }


    public void setRange(float min, float max){
        if (null != scaleView ){
            scaleView.setRange(min, max);
        }
    }

    public void setSelectedValue(float value){
        scaleView.setSelectedValue(value);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (null != scaleView) {
            // The scale's own result decides whether the touch is consumed.
            return scaleView.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    public void setText(String text){
        if (null != titleView) {
            // A space is put before the unit, e.g. "60" and "kg" show as "60" at full size
            // followed by " kg" at 0.66 size.
            setSpannedText(String.valueOf(text), " " + unit, titleView);
        }
    }

    public void setTextSize(int size) {
        if (null != titleView) {
            // The size is taken as dp, not sp.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        }
    }

    public void setTextColor(int color) {
        if (null != titleView) {
            // The argument is a color resource id, resolved here.
            titleView.setTextColor(getResources().getColor(color));
        }
    }
    public void setUnit(String unit) {
        this.unit = unit;
        // Redraws from the stored currentScale rather than from whatever text was last set.
        setSpannedText(String.valueOf(currentScale), " " + this.unit, titleView);
    }

    private void setSpannedText(String text, String unit, TextView view) {
        // The value is drawn at 1.0 relative size and the unit at 0.66 relative size, both in the
        // same gray.
        SpannableString value = buildSpan(text, 1.0f, getResources().getColor(R.color.txt_gray_color));
        SpannableString unitStr = buildSpan(unit, 0.66f, getResources().getColor(R.color.txt_gray_color));
        view.setText(TextUtils.concat(value, unitStr));
    }

    private SpannableString buildSpan(String text, float scaleValue, int color) {
        SpannableString ss = new SpannableString(text);
        // Both spans cover the whole string, with flags 0.
        ss.setSpan(new RelativeSizeSpan(scaleValue), 0, text.length(), 0);
        // 设置字体前景色
        ss.setSpan(new ForegroundColorSpan(color), 0, text.length(), 0);
        return ss;
    }

    public int getCurrentScale() {
        return currentScale;
    }

    @Override
    public void onValueChange(WTFScaleView view, float value) {
        if (null != titleView) {
            // The cast drops the fraction toward zero, e.g. 72.9 becomes 72.
            currentScale = (int) value;
            if (!TextUtils.isEmpty(unit)) {
                setSpannedText(String.valueOf(currentScale), " " + unit, titleView);
            } else {
                // With an empty unit only the number is shown, as plain text without spans.
                titleView.setText(String.format(Locale.CHINA, "%d%s", currentScale, unit));
            }
        }
    }
}
