/*
 * A two-button confirmation dialog, configured through public fields and setListeners before it is
 * shown. bindViews copies each non-empty text into its view and marks one button selected
 * according to selectedButton. A click on either button runs its ActionListener and then dismisses
 * the dialog.
 */
package com.calbera.pocketfitness.widget.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.calbera.pocketfitness.R;

public class NormalDialog extends DialogAbstract implements View.OnClickListener {
    public static final int SELECT_CANCEL = -1;
    public static final int SELECT_OK = 1;

    public String title;
    public String content;
    public String okText;
    public String cancelText;
    /**
     * 0 selects neither button; SELECT_CANCEL or SELECT_OK marks that button as selected.
     */
    public int selectedButton = 0;

    /**
     * Protected so subclasses can adjust the views after calling super.bindViews.
     */
    protected TextView contentView;
    protected TextView titleView;
    protected TextView okButton;
    protected TextView cancelButton;

    protected ActionListener okListener;
    protected ActionListener cancelListener;

    @Override
    void bindViews(View view) {
        contentView = view.findViewById(R.id.dialog_content);
        titleView = view.findViewById(R.id.dialog_title);

        okButton = view.findViewById(R.id.dialog_ok);
        cancelButton = view.findViewById(R.id.dialog_cancel);

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // Empty or null fields keep the layout's own text.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        if (!TextUtils.isEmpty(content)) {
            contentView.setText(content);
        }

        if (!TextUtils.isEmpty(okText)) {
            okButton.setText(okText);
        }

        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
        }

        if (SELECT_CANCEL == selectedButton) {
            cancelButton.setSelected(true);
        }

        if (SELECT_OK == selectedButton) {
            okButton.setSelected(true);
        }

    }

    public void setListeners(ActionListener ok, ActionListener cancel) {
        this.okListener = ok;
        this.cancelListener = cancel;
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            if (v.getId() == R.id.dialog_ok) {
                if (okListener != null) {
                    okListener.action();
                }
            } else if (v.getId() == R.id.dialog_cancel) {
                if (cancelListener != null) {
                    cancelListener.action();
                }
            }

            // Any click on a non-null view closes the dialog, after the matching listener if one
            // is set.
            dismissAllowingStateLoss();
        }
    }

    @Override
    int getLayoutId() {
        return R.layout.dialog_normal;
    }
}
