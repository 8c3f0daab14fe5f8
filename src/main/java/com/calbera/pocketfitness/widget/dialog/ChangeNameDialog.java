/*
 * Lets the user edit a name in a text field prefilled by setInitialText. OK hands a non-empty name
 * to the host only when the host is a MyInfoActivity. Every click then hides the soft keyboard and
 * closes the dialog.
 */
package com.calbera.pocketfitness.widget.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.calbera.pocketfitness.R;
import com.calbera.pocketfitness.ui.activity.MyInfoActivity;

public class ChangeNameDialog extends DialogAbstract implements View.OnClickListener {
    private String text;
    private EditText editText;

    /**
     * Must run before the view is built; returns this so it chains with showInActivity.
     */
    public ChangeNameDialog setInitialText(String name) {
        this.text = name;
        return this;
    }

    @Override
    void bindViews(View view) {
        View cancel = view.findViewById(R.id.dialog_cancel);
        cancel.setOnClickListener(this);
        // Marks cancel as selected, so the layout can style it differently from OK.
        cancel.setSelected(true);

        view.findViewById(R.id.dialog_ok).setOnClickListener(this);
        editText = view.findViewById(R.id.edit);

        if (!TextUtils.isEmpty(text)) {
            editText.setText(text);
        }
    }

    @Override
    public void onClick(View v) {

        if (v != null) {
            int id = v.getId();

            if (id == R.id.dialog_cancel) {

            } else if (id == R.id.dialog_ok) {
                if (editText != null) {
                    String name = editText.getText().toString();
                    if (!TextUtils.isEmpty(name) && getActivity() != null && (getActivity() instanceof MyInfoActivity)) {
                        ((MyInfoActivity) getActivity()).setName(name);
                    }
                }
            }
        }
        // Uses the text field's window token, so bindViews must have run before any click.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getApplicationWindowToken(), 0);
        dismissAllowingStateLoss();
    }

    @Override
    int getLayoutId() {
        return R.layout.dialog_change_name;
    }
}
