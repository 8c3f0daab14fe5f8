/*
 * A bottom, full-width dialog where the user picks an age on a ScaleLayout. Submit reads the
 * scale's current value and, when the host is a MyInfoActivity, hands it over through setAge, then
 * closes. Close only dismisses.
 */
package com.calbera.pocketfitness.widget.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.calbera.pocketfitness.R;
import com.calbera.pocketfitness.ui.activity.MyInfoActivity;
import com.calbera.pocketfitness.widget.ScaleLayout;

public class GetAgeDialog extends DialogAbstract implements View.OnClickListener {
    private ScaleLayout ageLayout;

    @Override
    void bindViews(View view) {
        view.findViewById(R.id.submit).setOnClickListener(this);
        view.findViewById(R.id.close).setOnClickListener(this);

        // Kept so submit can read the scale after binding.
        ageLayout = view.findViewById(R.id.age);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // Removing the decor padding and matching the parent width stretches the dialog edge
            // to edge.
            window.getDecorView().setPadding(0, 0, 0, 0);

            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
        return dialog;
    }

    /**
     * Returns 0 when the scale was never bound, so setAge then receives 0.
     */
    private int readScale(ScaleLayout scaleLayout) {
        if (scaleLayout != null) {
            return scaleLayout.getCurrentScale();
        }
        return 0;
    }

    @Override
    public void onClick(View v) {
        // Ignores clicks once the fragment no longer has an activity.
        if (getActivity() == null) {
            return;
        }

        int id = -1;
        // A null view keeps id -1, which falls through every case.
        if (v != null) {
            id = v.getId();
        }

        switch (id) {
            case R.id.submit:
                Log.d("jdoe", "" + readScale(ageLayout));

                if (getActivity() instanceof MyInfoActivity) {
                    ((MyInfoActivity) getActivity()).setAge(readScale(ageLayout));
                }

                dismissAllowingStateLoss();
                break;
            case R.id.close:
                dismissAllowingStateLoss();
                break;
        }
    }

    @Override
    int getLayoutId() {
        return R.layout.dialog_get_age;
    }
}
