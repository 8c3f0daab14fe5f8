/*
 * Base for the app's dialogs. It gives each one a transparent window without a title, makes it
 * non-cancelable once started, and makes show swallow any exception, so a failed show just does
 * not appear.
 */
package com.calbera.pocketfitness.widget;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class FitBaseDialog extends DialogFragment {
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null)
            window.setBackgroundDrawable(new ColorDrawable(0));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Back presses and outside touches can no longer close the dialog; subclasses close
        // themselves through their own dismiss calls.
        setCancelable(false);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // For example, showing after the host has saved its state throws; here it is ignored and
        // no dialog appears.
        try {
            super.show(manager, tag);
        } catch (Exception e) {

        }
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        try {
            return super.show(transaction, tag);
        } catch (Exception e) {

        }
        // Returns 0 in place of a back-stack id when showing failed.
        return 0;
    }
}
