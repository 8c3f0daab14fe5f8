/*
 * Two-button prompt with a banner image, using the same argument-bundle pattern as ChooseDialog.
 * The chained setters store the banner, text and button labels, and onCreateView reads them back.
 * A click on either button logs its own analytics event, calls the matching listener, then
 * dismisses. showOnce uses a boolean preference under a caller-given key, so each key shows the
 * dialog only the first time.
 */
package com.calbera.pocketfitness.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.calbera.pocketfitness.R;
import com.calbera.pocketfitness.analytics.UmengStatistics;
import com.calbera.pocketfitness.utils.PreferenceUtils;

public class CommentUnlockDialog extends FitBaseDialog implements View.OnClickListener {
    public static final String KEY_BANNER = "ARG_FIRST_BANNER";
    public static final String KEY_CONTENT = "ARG_FIRST_CONTENT";
    public static final String KEY_OK = "ARG_FIRST_OK";
    public static final String KEY_CANCEL = "ARG_FIRST_CANCEL";
    private View.OnClickListener okListener;
    private View.OnClickListener cancelListener;

    public static CommentUnlockDialog newInstance() {
        CommentUnlockDialog dialog = new CommentUnlockDialog();
        dialog.setArguments(new Bundle());
        return dialog;
    }

    /**
     * Takes a drawable resource id; this only works on an instance from newInstance, which creates
     * the bundle.
     */
    public CommentUnlockDialog setBanner(@DrawableRes int resId) {
        Bundle arg = getArguments();
        arg.putInt(KEY_BANNER, resId);
        return this;
    }

    public CommentUnlockDialog setContent(String content) {
        Bundle arg = getArguments();
        arg.putString(KEY_CONTENT, content);
        return this;
    }

    public CommentUnlockDialog setButtonTexts(String okText, String cancelText) {
        Bundle arg = getArguments();
        arg.putString(KEY_OK, okText);
        arg.putString(KEY_CANCEL, cancelText);
        return this;
    }

    public CommentUnlockDialog setOkListener(View.OnClickListener listener) {
        this.okListener = listener;
        return this;
    }

    public CommentUnlockDialog setCancelListener(View.OnClickListener listener) {
        this.cancelListener = listener;
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_two_level_layout, container, false);
        Bundle arg = getArguments();
        ImageView twolevel_title_image_URL = v.findViewById(R.id.twolevel_title_image_URL);
        TextView twolevel_dialog_content = v.findViewById(R.id.twolevel_dialog_content);
        TextView twolevel_dialog_cancel = v.findViewById(R.id.twolevel_dialog_cancel);
        TextView twolevel_dialog_ok = v.findViewById(R.id.twolevel_dialog_ok);
        // getInt returns 0 when no banner was set, and the check then leaves the layout's own
        // image in place.
        int resId = arg.getInt(KEY_BANNER);
        if (resId > 0)
            twolevel_title_image_URL.setImageResource(resId);
        twolevel_dialog_content.setText(arg.getString(KEY_CONTENT));
        twolevel_dialog_cancel.setText(arg.getString(KEY_CANCEL));
        twolevel_dialog_ok.setText(arg.getString(KEY_OK));
        twolevel_dialog_ok.setOnClickListener(this);
        twolevel_dialog_ok.setSelected(true);
        twolevel_dialog_cancel.setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        // Each branch logs a distinct event name before the listener, so every click is counted
        // even when no listener is set.
        if (v.getId() == R.id.twolevel_dialog_cancel) {
            UmengStatistics.getInstance().logEvent("MAIN_RATE_DIALOG_CANCEL_CLICK_1");
            if (cancelListener != null) {
                cancelListener.onClick(v);
            }
            dismissAllowingStateLoss();
        } else if (v.getId() == R.id.twolevel_dialog_ok) {
            UmengStatistics.getInstance().logEvent("MAIN_RATE_DIALOG_OK_CLICK_1");
            if (okListener != null) {
                okListener.onClick(v);
            }
            dismissAllowingStateLoss();
        }
    }

    /**
     * The flag is stored as true before show is called. Because FitBaseDialog's show swallows
     * exceptions, a failed show still uses up the one chance for that key. A missing preference
     * defaults to false, so the first call shows the dialog.
     */
    public void showOnce(Context context, String key, FragmentManager manager, String tag) {
        Boolean isShow = (Boolean) PreferenceUtils.get(context, key, false);
        if (!isShow) {
            PreferenceUtils.put(context, key, true);
            super.show(manager, tag);
        }
    }
}
