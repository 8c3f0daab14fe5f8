/*
 * Shows a prompt with a title, a message, a drawable image and left and right buttons. All content
 * is passed through fragment arguments and is read in onCreateView. A click on either button calls
 * the matching DialogActionListener method, if one is set, and then dismisses. The listener is
 * held only in a field set by setListener, so a fragment recreated by the system has none and its
 * buttons just dismiss.
 */
package com.calbera.pocketfitness.widget.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calbera.pocketfitness.R;
import com.calbera.pocketfitness.widget.FitBaseDialog;

/**
 * 简易提示弹窗
 */

public class SimpleDialog extends FitBaseDialog implements View.OnClickListener {

    /**
     * Bundle keys shared by newInstance, which writes them, and onCreateView, which reads them.
     */
    private static final String ARG_TITLE = "PARAM_TITLE";
    private static final String ARG_MESSAGE = "PARAM_MESSAGE";
    private static final String ARG_IMAGE = "PARAM_IMAGE";
    private static final String ARG_TEXT_LEFT = "PARAM_TEXT_LEFT";
    private static final String ARG_TEXT_RIGHT = "PARAM_TEXT_RIGHT";

    private DialogActionListener listener = null;

    public static SimpleDialog newInstance(String title, String message, String textLeft,
                                           String textRight, int image) {
        // An empty title or message, or a non-positive image id, returns a dialog without
        // arguments, which dismisses itself when its view is created. The button labels are not
        // checked and may be empty.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(message) || image <= 0) {
            return SimpleDialog.newInstance();
        }
        SimpleDialog fragment = new SimpleDialog();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_TEXT_LEFT, textLeft);
        args.putString(ARG_TEXT_RIGHT, textRight);
        args.putInt(ARG_IMAGE, image);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Touches outside the dialog never dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        return dialog;
    }

    public static SimpleDialog newInstance() {
        SimpleDialog fragment = new SimpleDialog();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_simple_dialog, container, false);
        Bundle argsBundle = getArguments();
        if (argsBundle != null) {
            String title = argsBundle.getString(ARG_TITLE);
            String message = argsBundle.getString(ARG_MESSAGE);
            int image = argsBundle.getInt(ARG_IMAGE);
            String textLeft = argsBundle.getString(ARG_TEXT_LEFT);
            String textRight = argsBundle.getString(ARG_TEXT_RIGHT);
            TextView btnLeft = rootView.findViewById(R.id.btnLeft);
            btnLeft.setText(textLeft);
            TextView btnRight = rootView.findViewById(R.id.btnRight);
            btnRight.setText(textRight);
            TextView tvTitle = rootView.findViewById(R.id.tvTitle);
            TextView tvContent = rootView.findViewById(R.id.tvContent);
            ImageView imageView = rootView.findViewById(R.id.imgHeader);

            btnLeft.setOnClickListener(this);
            btnRight.setOnClickListener(this);

            // The right button is shown as the emphasised choice through its selected state.
            btnRight.setSelected(true);

            tvTitle.setText(title);
            tvContent.setText(message);
            // The image is a drawable resource id; newInstance only lets positive values through.
            imageView.setImageResource(image);
        } else {
            // With no arguments there is nothing to show, so the dialog closes itself.
            dismissAllowingStateLoss();
        }
        return rootView;
    }

    /**
     * Returns this so the call can be chained after newInstance.
     */
    public SimpleDialog setListener(DialogActionListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // Each button notifies the listener before dismissing, so the listener still runs while
        // the fragment is attached.
        int id = v.getId();
        if (id == R.id.btnLeft) {
            if (listener != null) {
                listener.onLeftClick();
            }
            dismissAllowingStateLoss();

        } else if (id == R.id.btnRight) {
            if (listener != null) {
                listener.onRightClick();
            }
            dismissAllowingStateLoss();
        }
    }

    /**
     * Callbacks for the two buttons, invoked from onClick just before the dialog is dismissed.
     */
    public interface DialogActionListener {

        void onLeftClick();

        void onRightClick();
    }
}
