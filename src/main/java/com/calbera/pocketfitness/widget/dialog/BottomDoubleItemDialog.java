/*
 * A dialog pinned to the bottom of the screen at full width, offering two choices and a cancel
 * button. Texts and listeners must be set before the view is created, since bindViews reads them
 * once at that point. A click on a choice runs its listener and then dismisses the dialog, and
 * cancel only dismisses it.
 */
package com.calbera.pocketfitness.widget.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.calbera.pocketfitness.R;

public class BottomDoubleItemDialog extends DialogAbstract implements View.OnClickListener {
    private View.OnClickListener item1Listener;
    private View.OnClickListener item2Listener;
    private String text1;
    private String text2;

    public void setTexts(String text1, String text2) {
        this.text1 = text1;
        this.text2 = text2;
    }

    public void setListeners(View.OnClickListener listener1, View.OnClickListener listener2) {
        this.item1Listener = listener1;
        this.item2Listener = listener2;
    }

    @Override
    void bindViews(View view) {
        TextView item1 = view.findViewById(R.id.item1);
        item1.setOnClickListener(this);

        TextView item2 = view.findViewById(R.id.item2);
        item2.setOnClickListener(this);

        view.findViewById(R.id.cancel).setOnClickListener(this);

        // An empty or null text keeps whatever the layout itself provides.
        if (!TextUtils.isEmpty(text1)) {
            item1.setText(text1);
        }

        if (!TextUtils.isEmpty(text2)) {
            item2.setText(text2);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // Dropping the decor padding and setting the width to MATCH_PARENT lets the content
            // span the whole screen width.
            window.getDecorView().setPadding(0, 0, 0, 0);

            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
        return dialog;
    }

    @Override
    public void onClick(View v) {
        // Once the fragment is detached from its activity, clicks are ignored.
        if (getActivity() == null) {
            return;
        }

        // A null view leaves -1, which matches no case, so nothing happens.
        int id = -1;
        if (v != null) {
            id = v.getId();
        }

        switch (id) {
            case R.id.item1:
                if (item1Listener != null) {
                    item1Listener.onClick(v);
                }
                // Allowing state loss keeps the dismiss from throwing if the activity has already
                // saved its state.
                dismissAllowingStateLoss();
                break;
            case R.id.item2:
                if (item2Listener != null) {
                    item2Listener.onClick(v);
                }
                dismissAllowingStateLoss();
                break;
            case R.id.cancel:
                dismissAllowingStateLoss();
                break;
        }
    }

    @Override
    int getLayoutId() {
        return R.layout.dialog_bottom_double_item;
    }
}
