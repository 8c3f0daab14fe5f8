/*
 * Shows a modal waiting message whose text is passed to newInstance and kept in the fragment
 * arguments, so it is restored with the fragment. onStart gives it a transparent, undimmed window
 * that does not close on outside touches.
 */
package com.calbera.pocketfitness.widget;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.calbera.pocketfitness.R;

/**
 * waiting dialog
 */
public class WaitingDialog extends DialogFragment {

    private static final String ARG_CONTENT = "content";

    public static WaitingDialog newInstance(String content) {
        Bundle args = new Bundle();
        args.putString(ARG_CONTENT, content);

        WaitingDialog fragment = new WaitingDialog();
        // The text goes into the arguments rather than a field, so it survives recreation of the
        // fragment.
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_waiting_layout, container, false);

        // Reads the text that newInstance stored.
        String content = getArguments().getString(ARG_CONTENT);
        TextView textView = rootView.findViewById(R.id.text_view);
        textView.setText(content);

        return rootView;
    }

    @Override
    public void onStart () {
        super.onStart();
        Dialog dialog = getDialog();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        // Only outside touches are blocked from cancelling; back-press cancellation is not changed
        // here.
        dialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.dimAmount = 0.f;
        // The dim flag is set with a dim amount of 0, so the screen behind stays undarkened.
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        dialog.getWindow().setAttributes(params);
    }

}
