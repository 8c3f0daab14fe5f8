/*
 * Builds a confirm dialog whose banner image, message and button text are stored in the fragment
 * arguments through chained setters. They are read back when the view is created. Tapping the
 * button runs the optional confirm listener and then dismisses the dialog.
 */
package com.calbera.pocketfitness.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.calbera.pocketfitness.R;

public class MarketConfirmDialog extends FitBaseDialog implements View.OnClickListener{
    public static final String ARG_BANNER = "ARG_FIRST_BANNER";
    public static final String ARG_CONTENT = "ARG_FIRST_CONTENT";
    public static final String ARG_OK_TEXT = "ARG_FIRST_OK";

    private View.OnClickListener confirmListener;

    /**
     * Starts with an empty Bundle so the setters can write to getArguments() without a null check.
     * Call the setters after this and before the view is created.
     */
    public static MarketConfirmDialog newInstance() {
        MarketConfirmDialog fragment = new MarketConfirmDialog();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public MarketConfirmDialog setBanner(@DrawableRes int resId) {
        getArguments().putInt(ARG_BANNER, resId);
        return this;
    }

    public MarketConfirmDialog setContent(String content) {
        getArguments().putString(ARG_CONTENT, content);
        return this;
    }

    public MarketConfirmDialog setOkText(String okText) {
        getArguments().putString(ARG_OK_TEXT, okText);
        return this;
    }

    /**
     * The listener is kept in a field, not in the arguments Bundle.
     */
    public MarketConfirmDialog setConfirmListener(View.OnClickListener closeListener) {
        this.confirmListener = closeListener;
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dialog_market_layout, container, false);
        Bundle args = getArguments();
        ImageView iv = contentView.findViewById(R.id.twolevel_title_image_URL);
        TextView tvContent = contentView.findViewById(R.id.twolevel_dialog_content);
        TextView tvOk = contentView.findViewById(R.id.tv_got_it);

        // getInt returns 0 when no banner was set, so the image from the layout is kept.
        int banner = args.getInt(ARG_BANNER);
        if (banner > 0) {
            iv.setImageResource(banner);
        }

        tvContent.setText(args.getString(ARG_CONTENT));
        tvOk.setText(args.getString(ARG_OK_TEXT));
        tvOk.setOnClickListener(this);
        tvOk.setSelected(true);
        return contentView;
    }

    @Override
    public void onClick(View v) {
        // Only the button registers this listener. The callback runs first, and then the dialog is
        // dismissed even if its state was already saved.
        if (v.getId() == R.id.tv_got_it) {
            if (confirmListener != null) {
                confirmListener.onClick(v);
            }
            dismissAllowingStateLoss();
        }
    }
}
