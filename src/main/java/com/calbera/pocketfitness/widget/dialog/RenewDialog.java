/*
 * Shows a marketing dialog built from a serialized ListModel passed in the fragment arguments: the
 * title, the description, a header image loaded with Glide, and one labelled button per model
 * button whose view the layout has. Tapping a button stores the current time under a preference
 * key derived from the model's did when that id is positive. It then follows the button's router
 * if there is one, and dismisses. Without arguments, or with an empty button list, the dialog
 * dismisses itself during view creation.
 */
package com.calbera.pocketfitness.widget.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.calbera.pocketfitness.R;
import com.calbera.pocketfitness.model.MarketingModel;
import com.calbera.pocketfitness.utils.AppRouter;
import com.calbera.pocketfitness.utils.PreferenceUtils;
import com.calbera.pocketfitness.widget.FitBaseDialog;

import java.util.List;

public class RenewDialog extends FitBaseDialog {
    private static final String MODEL_ARG_KEY = "PARAM_MODEL";

    /**
     * Stays -1 until a model is read. The click timestamp is recorded only when the value is above
     * 0.
     */
    private int dialogId = -1;

    public static RenewDialog newInstance(MarketingModel.DialogModel.ListModel model) {
        // A null model gives an instance with no arguments, which onCreateView dismisses straight
        // away.
        if (model == null) { return newInstance(); }
        RenewDialog fragment = new RenewDialog();
        Bundle args = new Bundle();
        args.putSerializable(MODEL_ARG_KEY, model);
        fragment.setArguments(args);
        return fragment;
    }

    public static RenewDialog newInstance() {
        RenewDialog fragment = new RenewDialog();
        return fragment;
    }
    @NonNull
    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            // Zero clears the window animations, so the dialog appears and disappears without a
            // transition.
            window.setWindowAnimations(0);
        }
        // Touches outside never close the dialog. Cancellation by other means is reset by
        // setCancelable(true) in onStart.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_renew_dialog, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // If the bundle lacks the model, the layout is returned unfilled and the dialog is not
            // dismissed.
            MarketingModel.DialogModel.ListModel model = (MarketingModel.DialogModel.ListModel)bundle.getSerializable(MODEL_ARG_KEY);
            if (model != null) {
                ImageView imgHeader = rootView.findViewById(R.id.imgHeader);
                TextView tvTitle = rootView.findViewById(R.id.tvTitle);
                TextView tvContent = rootView.findViewById(R.id.tvContent);
                dialogId = model.getDid();
                tvTitle.setText(model.getTitle());
                tvContent.setText(model.getDesc());
                String imgPath = model.getImg();
                // Glide is bound to the activity, so the image load is skipped when the fragment
                // has no activity.
                if (getActivity() != null) {
                    Glide.with(getActivity()).load(imgPath).into(imgHeader);
                }

                List<MarketingModel.DialogModel.ListModel.ButtonsModel> buttons = model.getButtons();
                // An empty list dismisses the dialog, since it would have no way to close it.
                if (buttons.size() > 0) {
                    for (int i = 0; i < buttons.size(); i++) {
                        // Button i maps to the view id named "btn" + i. For example, with three
                        // model buttons and a layout that defines only btn0 and btn1, the third
                        // lookup finds no view and that button is skipped.
                        TextView tvButton = rootView.findViewById(findIdByName("btn" + i));
                        if (tvButton != null) {
                            MarketingModel.DialogModel.ListModel.ButtonsModel btn = buttons.get(i);
                            tvButton.setText(btn.getText());
                            tvButton.setSelected(btn.isFocus());

                            // Captured as final so the click listener below can use the value
                            // after this loop iteration.
                            final String router = btn.getRouter();
                            tvButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // 记录本次点击时间
                                    if (getActivity() != null && dialogId > 0) {
                                        // For example, did 12 gives key
                                        // "MARKETING_TIME_KEY_PREFIX_12", which holds the click
                                        // time in epoch milliseconds.
                                        String key = "MARKETING_TIME_KEY_PREFIX_" + dialogId;
                                        PreferenceUtils.put(getActivity(), key, System.currentTimeMillis());
                                    }
                                    // Both branches dismiss the dialog. Only a non-empty router
                                    // also navigates first.
                                    if (TextUtils.isEmpty(router)) {
                                        dismissAllowingStateLoss();
                                    }
                                    else {
                                        AppRouter.navigateToUrl(getActivity(), router);
                                        dismissAllowingStateLoss();
                                    }
                                }
                            });
                        }
                    }
                }
                else {
                    dismissAllowingStateLoss();
                }
            }
        }
        else {
            dismissAllowingStateLoss();
        }

        return rootView;
    }

    /**
     * Returns 0 when getIdentifier finds no id with that name, and -1 when the fragment has no
     * context.
     */
    private int findIdByName(String name) {
        if (getContext() != null) {
            return getContext().getResources().getIdentifier(name, "id", getContext().getPackageName());
        }
        return -1;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after the dialog has been created, so it overrides the setCancelable(false) done
        // there.
        this.setCancelable(true);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * Public wrapper that callers can use to close the dialog even after the host's state has been
     * saved.
     */
    public void dismissSafely() {
        dismissAllowingStateLoss();
    }
}
