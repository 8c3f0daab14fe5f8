/*
 * A NormalDialog asking the user to confirm logout. It fills the title, message and button texts
 * from string resources before the base class applies them, then marks cancel as selected.
 */
package com.calbera.pocketfitness.widget.dialog;

import android.view.View;

import com.calbera.pocketfitness.R;

public class LogoutConfirmDialog extends NormalDialog {

    public static LogoutConfirmDialog newInstance() {
        return new LogoutConfirmDialog();
    }

    @Override
    void bindViews(View view) {
        title = getString(R.string.profile_list_logout);
        content = getString(R.string.r_u_s_logout);

        okText = getString(R.string.sure);
        cancelText = getString(R.string.cancel_txt);
        // Must follow the assignments, since the base class copies these fields into the views.
        super.bindViews(view);

        cancelButton.setSelected(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        setCancelable(true);
    }
}
