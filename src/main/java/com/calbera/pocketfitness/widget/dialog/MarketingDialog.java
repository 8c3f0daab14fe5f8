/*
 * Shows a promotional banner image, loaded from a URL, with a close button. The banner URL and a
 * numeric id travel in the fragment arguments. Both clicks notify MarketingListener, store the
 * current time in preferences under a key derived from the id when the id is positive, and
 * dismiss. Without arguments, the dialog dismisses itself while creating its view.
 */
package com.calbera.pocketfitness.widget.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.calbera.pocketfitness.R;
import com.calbera.pocketfitness.utils.PreferenceUtils;
import com.calbera.pocketfitness.widget.FitBaseDialog;

public class MarketingDialog extends FitBaseDialog implements View.OnClickListener{

    private static final String ARG_IMAGE = "PARAM_IMAGE";
    private static final String ARG_DID = "PARAM_DID";

    /**
     * Defaults to -1, and becomes 0 when the id argument is absent; neither is positive, so no
     * time gets stored.
     */
    private int marketingId = -1;
    private MarketingListener listener = null;

    public  static MarketingDialog newInstance(String strBanner, int id) {
        // An empty banner yields an instance without arguments, which onCreateView then dismisses.
        if (TextUtils.isEmpty(strBanner)) {
            return  newInstance();
        }

        MarketingDialog f = new MarketingDialog();
        Bundle args = new Bundle();
        args.putString(ARG_IMAGE, strBanner);
        args.putInt(ARG_DID, id);
        f.setArguments(args);
        return f;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // The dialog starts out not cancellable; onStart later calls setCancelable(true) on the
        // fragment.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        return dialog;
    }


    public static MarketingDialog newInstance() {
        return new MarketingDialog();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_marketing_dialog, container, false);

        Bundle args = getArguments();
        if (null != args) {
            String strBanner = args.getString(ARG_IMAGE);
            marketingId = args.getInt(ARG_DID);
            ImageView imgBanner = view.findViewById(R.id.imgHeader);
            ImageView imgClose = view.findViewById(R.id.imgClose);
            imgClose.setOnClickListener(this);
            imgBanner.setOnClickListener(this);

            if (getActivity() != null) {
                // Glide loads the banner only while an activity is attached; otherwise nothing is
                // loaded.
                Glide.with(getActivity()).load(strBanner).into(imgBanner);
            }
        } else {
            dismissAllowingStateLoss();
        }

        return view;
    }

    public MarketingDialog setListener(MarketingListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onStart() {
        super.onStart();
        setCancelable(true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.imgClose) {
            if (getActivity() != null && marketingId > 0) {
                // For id 7 the key is MARKETING_TIME_KEY_PREFIX_7, and the value is the click time
                // in milliseconds.
                String key = "MARKETING_TIME_KEY_PREFIX_" + marketingId;
                PreferenceUtils.put(getActivity(), key, Long.valueOf(System.currentTimeMillis()));
            }

            if (null != listener) {
                this.listener.onCloseClick();
            }

            dismissAllowingStateLoss();

        } else if (id == R.id.imgHeader) {
            // Here the listener runs before the time is stored, the reverse of the close branch.
            if (null != listener) {
                listener.onImageClick();
            }

            if (getActivity() != null && marketingId > 0) {
                String key = "MARKETING_TIME_KEY_PREFIX_" + marketingId;
                PreferenceUtils.put(getActivity(), key, Long.valueOf(System.currentTimeMillis()));
            }

            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Log.d("xxnjdlys", "Marketing dialog on dismiss.");
    }

    /**
     * Lets callers close the dialog, with state loss allowed.
     */
    public void closeDialog() {
        dismissAllowingStateLoss();
    }

    public interface MarketingListener{
        void onImageClick();
        void onCloseClick();
    }
}
