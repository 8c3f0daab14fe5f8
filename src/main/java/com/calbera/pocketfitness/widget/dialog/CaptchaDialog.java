/*
 * Shows a captcha image fetched with a token, collects the typed code and reports results through
 * a CaptchaListener. The base class calls getLayoutId and bindViews; bindViews wires the clicks
 * and starts the first fetch, so setToken and setListener must be called before the views are
 * bound. A successful fetch stores the image URL in captchaUrl, which requestCodeFocus later
 * reads. Tapping the captcha area fetches a new image, the close icon dismisses, and confirm
 * passes the code to the listener and swaps the button for a spinner.
 */
package com.calbera.pocketfitness.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.calbera.pocketfitness.R;
import com.calbera.pocketfitness.http.ApiClient;
import com.calbera.pocketfitness.http.ResponseCallback;
import com.calbera.pocketfitness.model.CaptchaModel;
import com.calbera.pocketfitness.utils.LogUtils;

public class CaptchaDialog extends DialogAbstract {

    private TextView confirmButton;
    private String captchaUrl = "";
    private String token = "";
    private CaptchaListener listener;

    private ImageView captchaImage;
    private EditText codeInput;
    private ProgressBar progressBar;

    @Override
    void bindViews(View rootView) {
        codeInput = rootView.findViewById(R.id.edtCode);
        captchaImage = rootView.findViewById(R.id.imgCaptcha);
        LinearLayout captchaLayout = rootView.findViewById(R.id.llCaptcha);
        confirmButton = rootView.findViewById(R.id.tvConfirm);
        progressBar = rootView.findViewById(R.id.pbStatus);
        progressBar.setVisibility(View.GONE);
        confirmButton.setVisibility(View.VISIBLE);
        setLoading(false);
        // Tapping the captcha image area fetches a fresh image with the same token.
        captchaLayout.setOnClickListener(this::onRefreshClick);
        ImageView closeImage = rootView.findViewById(R.id.imgCLose);
        closeImage.setOnClickListener(this::onCloseClick);
        RelativeLayout confirmLayout = rootView.findViewById(R.id.rlConfirm);
        confirmLayout.setOnClickListener(this::onConfirmClick);
        LogUtils.logOther("captcha url :" + captchaUrl);
        loadCaptcha();
    }

    private void onRefreshClick(View v) {
        loadCaptcha();
    }

    private void onCloseClick(View v) {
        if (listener != null) {
            listener.onDismiss();
        }
        // State-loss-tolerant dismissal, so closing does not throw if the activity has already
        // saved its state.
        dismissAllowingStateLoss();
    }

    private void onConfirmClick(View view) {
        if (listener != null) {
            String captchaCode = codeInput.getText().toString();
            if (TextUtils.isEmpty(captchaCode)) {
                listener.onMessage(getString(R.string.txt_input_captcha_pls));
            } else {
                listener.onSubmit(captchaCode);
            }
            // This runs whenever a listener is set, whether the input was empty or submitted;
            // within this class only bindViews switches the spinner back to the button.
            setLoading(true);
        }
    }

    private void requestCodeFocus() {
        // Focus only moves to the input once a captcha URL has arrived; the keyboard request is
        // posted to the main thread 200 ms later either way.
        if (!TextUtils.isEmpty(captchaUrl)) {
            codeInput.requestFocus();
        }
        new Handler(Looper.getMainLooper()).postDelayed(this::showKeyboard, 200);
    }

    private void showKeyboard() {
        Activity activity = getActivity();
        // The dialog may be detached when the delayed call runs, so a null activity skips the
        // keyboard.
        if (activity != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(codeInput, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void loadCaptcha() {
        if (listener != null) {
            listener.onLoadingStart();
        }
        // With no listener set, a failed fetch is dropped silently because onFailure reports only
        // through the listener.
        ApiClient.getInstance().getCaptcha(token, new ResponseCallback<CaptchaModel>() {
            @Override
            public void onSuccess(CaptchaModel captchaModel) {
                captchaUrl = captchaModel.img;
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    // Glide ties the image load to the activity's lifecycle; the activity check
                    // avoids loading into a detached dialog.
                    Glide.with((Activity) activity).load(captchaUrl).into(captchaImage);
                }
                requestCodeFocus();
            }

            @Override
            public void onFailure(Throwable e) {
                if (listener != null) {
                    listener.onMessage(e.getMessage());
                }
            }
        });

    }

    /**
     * Only valid after bindViews, which assigns both views.
     */
    public void setLoading(boolean isLoading) {
        if (isLoading) {
            progressBar.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            confirmButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns this so the setters can be chained before the dialog is shown.
     */
    public CaptchaDialog setListener(CaptchaListener l) {
        this.listener = l;
        return this;
    }

    /**
     * The token is sent with every captcha fetch, including refreshes, and stays an empty string
     * if this is never called.
     */
    public CaptchaDialog setToken(String token) {
        this.token = token;
        return this;
    }

    public interface CaptchaListener {

        void onDismiss();

        void onMessage(String msg);

        void onSubmit(String code);

        void onLoadingStart();
    }

    @Override
    int getLayoutId() {
        return R.layout.dialog_captcha;
    }
}
