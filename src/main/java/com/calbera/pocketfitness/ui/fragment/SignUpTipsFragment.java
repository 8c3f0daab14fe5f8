/*
 * Shows a full-screen dialog after sign-up with a round avatar, the user's name and email, a back
 * button and two action buttons. onCreate rescales the app's display density to a 360dp-wide
 * screen before inflation, and onDestroy puts the old value back. Each action button calls its
 * optional listener, dismisses the dialog and logs an event; the back button and the system back
 * key only dismiss.
 */
package com.calbera.pocketfitness.ui.fragment;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.calbera.pocketfitness.R;
import com.calbera.pocketfitness.analytics.UmengStatistics;
import com.calbera.pocketfitness.widget.FitBaseDialog;

public class SignUpTipsFragment extends FitBaseDialog implements View.OnClickListener {

    /**
     * Listeners are held only in fields, not in the arguments; onClick skips a null listener.
     */
    private View.OnClickListener allSetListener;
    private View.OnClickListener editProfileListener;
    /**
     * Density saved in onCreate and written back in onDestroy.
     */
    private float originalDensity;
    private TextView emailText;
    private TextView nameText;

    private static final String ARG_EMAIL   = "VALUE_EMAIL";
    private static final String ARG_NAME    = "VALUE_NAME";

    /**
     * Creates the dialog without arguments, so onCreateView leaves the name and email views as the
     * layout defines them.
     */
    public static SignUpTipsFragment newInstance() {
        return new SignUpTipsFragment();
    }

    /**
     * Either value may be null, in which case setText shows empty text.
     */
    public static SignUpTipsFragment newInstance(String email, String name) {
        SignUpTipsFragment fragment = new SignUpTipsFragment();
        Bundle valueArgs = new Bundle();
        valueArgs.putString(ARG_EMAIL, email);
        valueArgs.putString(ARG_NAME, name);
        fragment.setArguments(valueArgs);
        return fragment;
    }

    /**
     * Returns this so the setters can be chained after newInstance.
     */
    public SignUpTipsFragment setAllSetListener(View.OnClickListener allSetListener) {
        this.allSetListener = allSetListener;
        return this;
    }

    public SignUpTipsFragment setEditProfileListener(View.OnClickListener editProfileListener) {
        this.editProfileListener = editProfileListener;
        return this;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // scale the layout to a 360dp wide screen; restored in onDestroy
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        originalDensity = metrics.density;
        // 1080 / 360 gives 3.0, and 1000 / 360 gives about 2.78. It changes the shared
        // DisplayMetrics before super.onCreate and before inflation, so the layout uses the new
        // density.
        metrics.density = metrics.widthPixels / 360f;
        super.onCreate(savedInstanceState);
        // A full-screen theme without a title bar; the dialog built in onCreateDialog uses it
        // through getTheme.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        setCancelable(true);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The back key dismisses with state loss allowed, so it works even after the activity's
        // state is saved.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                dismissAllowingStateLoss();
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Restores the density after super.onDestroy, undoing the change made in onCreate for the
        // rest of the app.
        getResources().getDisplayMetrics().density = originalDensity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_signup_tips, container, false);

        initViews(view);

        Bundle args = getArguments();

        // args is null when the no-argument factory was used.
        if (args != null) {
            String name = args.getString(ARG_NAME);
            nameText.setText(name);
            String email = args.getString(ARG_EMAIL);
            emailText.setText(email);
        }

        return view;
    }

    private void initViews(View view){
        ImageView avatar = (ImageView) view.findViewById(R.id.ic_avatar);
        // The avatar is the bundled icon cut into a circle.
        Glide.with(getActivity())
                .load(R.mipmap.avatar_icn)
                .bitmapTransform(new CropCircleTransformation(getActivity()))
                .into(avatar);
        view.findViewById(R.id.img_back).setOnClickListener(this);
        view.findViewById(R.id.fl_all_set).setOnClickListener(this);
        view.findViewById(R.id.fl_edit_profile).setOnClickListener(this);
        emailText = view.findViewById(R.id.tv_email);
        nameText = view.findViewById(R.id.tv_name);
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

        // The caller's listener runs before dismissal, and the analytics event is logged after it.
        switch (v.getId()) {

            // Back only dismisses and logs nothing.
            case R.id.img_back:
                dismissAllowingStateLoss();
                break;

            case R.id.fl_all_set:
                if (allSetListener != null) {
                    allSetListener.onClick(v);
                }
                dismissAllowingStateLoss();
                UmengStatistics.getInstance().logEvent("PAGE_SIGNUP_ALL_SET");
                break;

            case R.id.fl_edit_profile:
                if (editProfileListener != null) {
                    editProfileListener.onClick(v);
                }
                dismissAllowingStateLoss();
                UmengStatistics.getInstance().logEvent("PAGE_SIGNUP_EDIT_PROFILE");
                break;

            default:
                break;
        }
    }
}
