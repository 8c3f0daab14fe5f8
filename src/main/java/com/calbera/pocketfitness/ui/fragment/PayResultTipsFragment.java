/*
 * Shows a full-screen post-payment dialog with two choices: log in, or go to a workout. Each
 * choice runs the listener the caller passed to the chainable setters, closes the dialog and logs
 * an analytics event. A listener that was never set is skipped, and the dialog still closes. The
 * back key, the back image and both choices all dismiss with state loss allowed.
 */
package com.calbera.pocketfitness.ui.fragment;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.calbera.pocketfitness.R;
import com.calbera.pocketfitness.analytics.UmengStatistics;
import com.calbera.pocketfitness.utils.DisplayUtils;
import com.calbera.pocketfitness.widget.FitBaseDialog;

/**
 * Set the listeners on the instance from newInstance() before it is shown, because onClick reads
 * them only when a tap happens.
 */
public class PayResultTipsFragment extends FitBaseDialog implements View.OnClickListener {

    /**
     * Called with the tapped login view before the dialog closes; may stay null.
     */
    private View.OnClickListener loginListener;
    /**
     * Called with the tapped workout view before the dialog closes; may stay null.
     */
    private View.OnClickListener goWorkoutListener;

    public static PayResultTipsFragment newInstance() {
        return new PayResultTipsFragment();
    }

    /**
     * Returns this, so both setters can be chained onto newInstance().
     */
    public PayResultTipsFragment setLoginListener(View.OnClickListener loginListener) {
        this.loginListener = loginListener;
        return this;
    }

    public PayResultTipsFragment setGoWorkoutListener(View.OnClickListener goWorkoutListener) {
        this.goWorkoutListener = goWorkoutListener;
        return this;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set here, before onCreateDialog runs, because that method builds the
        // dialog from getTheme().
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        setCancelable(true);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The back press is overridden to call dismissAllowingStateLoss, so it closes the fragment
        // the same way the on-screen buttons do.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                PayResultTipsFragment.this.dismissAllowingStateLoss();
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_pay_result_tips, container, false);
        setupViews(view);
        return view;
    }

    private void setupViews(View view) {
        FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.fl_login);
        frameLayout.setOnClickListener(this);
        frameLayout = (FrameLayout) view.findViewById(R.id.fl_go_workout);
        frameLayout.setOnClickListener(this);
        ImageView imageView = (ImageView) view.findViewById(R.id.img_back);
        imageView.setOnClickListener(this);

        ImageView imageBanner = (ImageView) view.findViewById(R.id.img_banner);

        // The corner radius is 3 dp converted to pixels for this device, with a margin of 0.
        RoundedCornersTransformation t = new RoundedCornersTransformation(getActivity(), DisplayUtils.dpToPx(getActivity(), 3.0F), 0);
        Glide.with(getActivity()).load(R.mipmap.pay_result_banner).bitmapTransform(t).into(imageBanner);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // The caller's listener runs first, then the dialog is dismissed, then the event is
        // logged. A tap on the back image only dismisses.
        switch (v.getId()) {
            case R.id.fl_login: {
                if (null != loginListener) {
                    loginListener.onClick(v);
                }
                dismissAllowingStateLoss();
                UmengStatistics.getInstance().logEvent("PAGE_PAY_GO_LOGIN");
                break;
            }
            case R.id.fl_go_workout: {
                if (null != goWorkoutListener) {
                    goWorkoutListener.onClick(v);
                }
                dismissAllowingStateLoss();
                UmengStatistics.getInstance().logEvent("PAGE_PAY_LOGIN_LATER");
                break;
            }
            case R.id.img_back: {
                dismissAllowingStateLoss();
                break;
            }
        }
    }
}
