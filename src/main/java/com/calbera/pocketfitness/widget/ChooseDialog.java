/*
 * Confirm dialog built in chained steps. newInstance stores the title and content in the arguments
 * bundle. The setters then add an icon, given as a resource id or a URL, and one or two buttons to
 * that same bundle, while the click listeners are kept in fields. onCreateView reads the bundle to
 * fill the layout, and onClick forwards to the ok or cancel listener and then dismisses. Because
 * the setters write into getArguments(), they only work on an instance made by newInstance.
 * Listener fields are not saved in the bundle, so a dialog the system recreates has none.
 */
package com.calbera.pocketfitness.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.calbera.pocketfitness.R;

public class ChooseDialog extends FitBaseDialog implements View.OnClickListener {
    /**
     * Values stored under KEY_TYPE; onCreateView chooses between the button layouts by them.
     */
    public static final int TYPE_SINGLE_BUTTON = 0x01;
    public static final int TYPE_TWO_BUTTONS = 0x02;
    /**
     * Bundle keys shared by the setters and onCreateView.
     */
    public static final String KEY_TITLE_ICON_ID = "ARG_TITLE_ICONID";
    public static final String KEY_TITLE_ICON_URL = "ARG_TITLE_ICONURL";
    public static final String KEY_TITLE_TEXT = "ARG_TITLE_TXT";
    public static final String KEY_CONTENT = "ARG_CONTENT";
    public static final String KEY_OK_BUTTON = "ARG_BTN_OK";
    public static final String KEY_CANCEL_BUTTON = "ARG_BTN_CANCEL";
    public static final String KEY_TYPE = "ARG_TYPE";
    private View.OnClickListener okListener;
    private View.OnClickListener cancelListener;

    public static ChooseDialog newInstance(String title, String content) {
        ChooseDialog dialog = new ChooseDialog();
        Bundle arg = new Bundle();
        arg.putString(KEY_TITLE_TEXT, title);
        arg.putString(KEY_CONTENT, content);
        dialog.setArguments(arg);
        return dialog;
    }

    public ChooseDialog setTitleIconUrl(String url) {
        Bundle arg = getArguments();
        arg.putString(KEY_TITLE_ICON_URL, url);
        return this;
    }

    /**
     * All four icon setters write the same key, so the last one called wins.
     */
    public ChooseDialog setIconSmile() {
        Bundle arg = getArguments();
        arg.putInt(KEY_TITLE_ICON_ID, R.drawable.ic_smile);
        return this;
    }

    public ChooseDialog setIconCry() {
        Bundle arg = getArguments();
        arg.putInt(KEY_TITLE_ICON_ID, R.drawable.ic_cry);
        return this;
    }

    public ChooseDialog setIconExclamation() {
        Bundle arg = getArguments();
        arg.putInt(KEY_TITLE_ICON_ID, R.drawable.ic_exclamation);
        return this;
    }

    public ChooseDialog setIconQuestionMark() {
        Bundle arg = getArguments();
        arg.putInt(KEY_TITLE_ICON_ID, R.drawable.ic_question_mark);
        return this;
    }

    /**
     * setSingleButton and setTwoButtons overwrite each other's KEY_TYPE and ok text, so the later
     * call decides the layout.
     */
    public ChooseDialog setSingleButton(String btnText) {
        Bundle arg = getArguments();
        arg.putString(KEY_OK_BUTTON, btnText);
        arg.putInt(KEY_TYPE, TYPE_SINGLE_BUTTON);
        return this;
    }

    public ChooseDialog setTwoButtons(String okText, String cancelText) {
        Bundle arg = getArguments();
        arg.putString(KEY_OK_BUTTON, okText);
        arg.putString(KEY_CANCEL_BUTTON, cancelText);
        arg.putInt(KEY_TYPE, TYPE_TWO_BUTTONS);
        return this;
    }

    public ChooseDialog setOkListener(View.OnClickListener listener) {
        okListener = listener;
        return this;
    }

    public ChooseDialog setCancelListener(View.OnClickListener listener) {
        cancelListener = listener;
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_choose_layout, container, false);
        Bundle arg = getArguments();
        ImageView choose_dialog_title_image = v.findViewById(R.id.choose_dialog_title_image);
        ImageView choose_dialog_title_image_URL = v.findViewById(R.id.choose_dialog_title_image_URL);
        TextView choose_dialog_title = v.findViewById(R.id.choose_dialog_title);
        TextView choose_dialog_content = v.findViewById(R.id.choose_dialog_content);
        TextView choose_dialog_single_btn = v.findViewById(R.id.choose_dialog_single_btn);
        View layout = v.findViewById(R.id.choose_dialog_choose_layout);
        TextView choose_dialog_cancel = v.findViewById(R.id.choose_dialog_cancel);
        TextView choose_dialog_ok = v.findViewById(R.id.choose_dialog_ok);

        // The resource id is checked first, so when both icon kinds are set the URL is ignored.
        // When neither is set, both image views keep their layout visibility.
        if (arg.containsKey(KEY_TITLE_ICON_ID)) {
            int iconId = arg.getInt(KEY_TITLE_ICON_ID);
            choose_dialog_title_image.setImageResource(iconId);
            choose_dialog_title_image.setVisibility(View.VISIBLE);
            choose_dialog_title_image_URL.setVisibility(View.GONE);
        } else if (arg.containsKey(KEY_TITLE_ICON_URL)) {
            String iconUrl = arg.getString(KEY_TITLE_ICON_URL);
            Glide.with(getActivity()).load(iconUrl).centerCrop().into(choose_dialog_title_image_URL);
            choose_dialog_title_image_URL.setVisibility(View.VISIBLE);
            choose_dialog_title_image.setVisibility(View.GONE);
        }

        choose_dialog_title.setText(arg.getString(KEY_TITLE_TEXT));
        choose_dialog_content.setText(arg.getString(KEY_CONTENT));
        // getInt gives 0 when no button setter ran. Since 0 matches neither case, both button
        // areas then keep their layout defaults.
        int type = arg.getInt(KEY_TYPE);
        switch (type) {
            case TYPE_SINGLE_BUTTON:
                choose_dialog_single_btn.setVisibility(View.VISIBLE);
                choose_dialog_single_btn.setText(arg.getString(KEY_OK_BUTTON));
                choose_dialog_single_btn.setOnClickListener(this);
                layout.setVisibility(View.GONE);
                break;

            case TYPE_TWO_BUTTONS:
                layout.setVisibility(View.VISIBLE);
                choose_dialog_ok.setText(arg.getString(KEY_OK_BUTTON));
                choose_dialog_ok.setOnClickListener(this);
                // Only the ok button gets the selected state, which sets it apart from cancel.
                choose_dialog_ok.setSelected(true);
                choose_dialog_cancel.setText(arg.getString(KEY_CANCEL_BUTTON));
                choose_dialog_cancel.setOnClickListener(this);
                choose_dialog_single_btn.setVisibility(View.GONE);
                break;
        }

        return v;
    }

    @Override
    public void onClick(View v) {
        // The single button and the two-button ok both go to okListener.
        if (v.getId() == R.id.choose_dialog_single_btn || v.getId() == R.id.choose_dialog_ok) {
            if (okListener != null) {
                okListener.onClick(v);
            }
        } else if (v.getId() == R.id.choose_dialog_cancel) {
            if (cancelListener != null) {
                cancelListener.onClick(v);
            }
        }

        // Every click dismisses, even when no listener is set. Allowing state loss keeps a dismiss
        // that comes after the state is saved from throwing.
        dismissAllowingStateLoss();
    }
}
