/*
 * Asks whether to quit or stay and reports the answer to one QuitListener set by the host. Each
 * button calls the matching listener method and then dismisses. Cancelling by back press or an
 * outside touch reports stay. The window is stretched to screen width with a transparent
 * background, so the inflated layout alone gives the dialog its look.
 */
package com.calbera.pocketfitness.widget;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calbera.pocketfitness.R;

/**
 * Confirm dialog for whether quit activity.
 */

public class QuitConfirmDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Held only in this field, not in the arguments, so a recreated fragment has no listener until
     * setListener is called again; its buttons then only dismiss.
     */
    private QuitListener listener;

    public static QuitConfirmDialog newInstance() {
        return new QuitConfirmDialog();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_quit_confirm, container, false);

        rootView.findViewById(R.id.btn_quit).setOnClickListener(this);
        rootView.findViewById(R.id.btn_stay).setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Width becomes the full display width; the height keeps the window's current height
        // attribute.
        getDialog().getWindow().setLayout(dm.widthPixels, getDialog().getWindow().getAttributes().height);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        // This must run before any content is set, and DialogFragment sets the content after
        // onCreateDialog returns.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_quit:
                if (listener != null) {
                    listener.onQuit();
                }
                break;
            case R.id.btn_stay:
                if (listener != null) {
                    listener.onStay();
                }
                break;
            default:
                break;
        }

        // Runs after any click, including unknown ids. The state-loss variant lets the dismiss go
        // through even after the host saved its state. A dismiss does not call onCancel, so no
        // second callback follows.
        dismissAllowingStateLoss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (listener != null) {
            listener.onStay();
        }
    }

    public void setListener(QuitListener listener) {
        this.listener = listener;
    }

    public interface QuitListener {
        void onQuit();
        void onStay();
    }
}
