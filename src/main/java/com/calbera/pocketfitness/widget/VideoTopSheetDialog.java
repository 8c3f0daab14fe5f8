/*
 * Shows one shared notice sheet pinned to the top of the screen, which closes itself three seconds
 * after its view is built or when tapped. getInstance hands out a single fragment, and the showing
 * flag stops it from being shown twice. dismissRunnable, onClick and onDetach lead to that flag
 * being cleared, and onDetach also drops the shared instance. The optional click listener runs
 * before the sheet dismisses on a tap.
 */
package com.calbera.pocketfitness.widget;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.FragmentActivity;

import com.calbera.pocketfitness.R;

/**
 * Top sheet notice that dismisses itself after a few seconds.
 */

public class VideoTopSheetDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Alpha out of 255, leaving the theme color nearly opaque.
     */
    private static final int BACKGROUND_ALPHA = 247;

    private TextView textView;
    private TextView clickView;
    private boolean showing;
    /**
     * getInstance returns this one fragment until it detaches, so a call while it shows finds the
     * showing flag set.
     */
    private static VideoTopSheetDialog instance;

    public static VideoTopSheetDialog getInstance() {
        if (instance == null) {
            instance = new VideoTopSheetDialog();
        }

        return instance;
    }

    /**
     * Stored on the fragment, so it lasts only while the same instance is reused.
     */
    private View.OnClickListener clickListener;

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.video_top_sheet_dialog, container, false);

        int color = getResources().getColor(R.color.app_theme_color);
        rootView.findViewById(R.id.video_top_sheet_layout).setBackgroundColor(ColorUtils.setAlphaComponent(color, BACKGROUND_ALPHA));

        clickView = rootView.findViewById(R.id.video_top_click);
        textView = rootView.findViewById(R.id.video_top_text);

        clickView.setOnClickListener(this);

        // The message is always this fixed string resource.
        textView.setText(getString(R.string.added_fav_content));

        // Clearing first leaves at most one pending dismiss queued on this view before the 3000 ms
        // one is posted.
        clickView.removeCallbacks(dismissRunnable);
        clickView.postDelayed(dismissRunnable, 3000);
        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));

        WindowManager.LayoutParams windowParams = window.getAttributes();
        // The sheet's enter and exit animations come from this style.
        windowParams.windowAnimations = R.style.video_top_dialog_animation;
        return dialog;
    }

    @Override
    public void onStart () {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.TOP);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
            // A touch outside the sheet cancels it before the timer runs out.
            dialog.setCanceledOnTouchOutside(true);
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.dimAmount = 0.f;
            // The dim flag is set with a dim amount of 0, so the screen behind is not darkened.
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            dialog.getWindow().setAttributes(params);
        }
    }

    public void show(Activity context) {
        if (!showing) {
            // Only FragmentActivity hosts show the sheet; for any other host nothing happens and
            // showing stays false.
            if (context instanceof FragmentActivity) {
                super.show(context.getFragmentManager(), "VideoTopSheetNotice");
                showing = true;
            }
        }
    }

    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // showing is cleared before the dismiss, so it is cleared even if the dismiss
                // throws and its exception is swallowed.
                showing = false;
                dismissAllowingStateLoss();
            } catch (Exception ignored) { }
        }
    };

    @Override
    public void onClick(View v) {
        // Ignores clicks once the fragment no longer has an activity.
        if (getActivity() == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.video_top_click:
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
                dismissAllowingStateLoss();
                break;
        }
    }

    public VideoTopSheetDialog setClickListener(View.OnClickListener listener) {
        clickListener = listener;
        return this;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Each dismissal path ends in a detach, so a tap dismissal clears the flag here as well.
        showing = false;
        // A destroyed host detaches it too; the next getInstance makes a new one, so the old
        // views and listener do not keep that activity.
        instance = null;
    }
}
