/*
 * A radio button, so tabs can sit in a RadioGroup where only one is checked at a time; every
 * constructor ends in the three-argument one, which centers the content and makes the button
 * clickable and focusable.
 */
package com.calbera.pocketfitness.widget.bottomtab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatRadioButton;

public class TabButton extends AppCompatRadioButton {
    public TabButton(Context context) {
        this(context, null);
    }

    public TabButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setGravity(Gravity.CENTER);
        setClickable(true);
        setFocusable(true);
    }

}
