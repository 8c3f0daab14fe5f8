/*
 * Runs account sign-up: three text fields are chained so the keyboard action moves from email to
 * password to username and then submits. Submitting validates all three fields, marks each invalid
 * one with an inline error, and shows a confirmation dialog only when every field passes.
 * Registration starts only from that dialog's confirm action. On success the name and returned
 * user data are stored and the screen closes through onBackPressed, which always hands the typed
 * password back to the caller. The loading view and the keyboard are shown or hidden around these
 * steps.
 */
package com.calbera.pocketfitness.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.calbera.pocketfitness.R;
import com.calbera.pocketfitness.analytics.UmengStatistics;
import com.calbera.pocketfitness.http.ApiClient;
import com.calbera.pocketfitness.http.ResultCallback;
import com.calbera.pocketfitness.model.UserInfoModel;
import com.calbera.pocketfitness.ui.fragment.SignUpTipsFragment;
import com.calbera.pocketfitness.utils.InputValidator;
import com.calbera.pocketfitness.utils.KeyboardAdjuster;
import com.calbera.pocketfitness.utils.UserPrefs;

/**
 * The ARouter annotation registers this activity under the path "/app/signup", so it can be opened
 * by route as well as by class.
 */
@Route(path = "/app/signup")
public class SignUpActivity extends ToolbarActivity implements View.OnClickListener {

    public static final int SIGN_UP_REQUEST_CODE = 10500;
    /**
     * Passed to setResult in onBackPressed on every exit, together with an intent that carries the
     * password under PASSWD_KEY_NAME.
     */
    public static final int SIGN_UP_RESULT_CODE = 12292;

    public static final String PASSWD_KEY_NAME = "PASSWD_KEY";
    private View usernameLayout;

    private TextView signUpButton;
    private EditText emailEdit;
    private EditText passwordEdit;
    private EditText usernameEdit;
    private View loadingView;
    private String email;
    private String username;
    /**
     * Holds the text read by the last attemptSignUp call; it stays null if the user leaves before
     * ever submitting, and that null is what onBackPressed returns.
     */
    private String password;

    private InputMethodManager inputMethodManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        initViews();
    }

    private void initViews() {
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        emailEdit = findViewById(R.id.edt_email);
        passwordEdit = findViewById(R.id.edt_passwd);
        usernameEdit = findViewById(R.id.edt_user_name);

        // A Done or Go action on the email field moves focus to the password field; returning true
        // consumes the action even if that field is missing.
        emailEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_ACTION_GO) {
                    if (passwordEdit != null) {
                        passwordEdit.requestFocus();
                        return true;
                    }
                    return true;
                }
                return false;
            }
        });

        // Masks the typed password characters on screen.
        passwordEdit.setTransformationMethod(new PasswordTransformationMethod());
        passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_ACTION_GO) {
                    if (usernameEdit != null) {
                        usernameEdit.requestFocus();
                        return true;
                    }
                    return true;
                }
                return false;
            }
        });

        // The last field in the chain submits the form instead of moving focus.
        usernameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_ACTION_GO) {
                    hideKeyboard(usernameEdit);
                    attemptSignUp();
                    return true;
                }
                return false;
            }
        });

        loadingView = findViewById(R.id.loading_progress);
        signUpButton = findViewById(R.id.tv_sign_up);
        signUpButton.setOnClickListener(this);

        usernameLayout = findViewById(R.id.ll_username);
        // Passes the root layout and the username row to KeyboardAdjuster, with an extra offset of
        // 12.
        KeyboardAdjuster.create(this)
                .adjustForView((ViewGroup) findViewById(R.id.ll_signup_root), usernameLayout)
                .setExtraOffset(12);
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.tv_sign_up) {
            hideKeyboard(signUpButton);
            attemptSignUp();
        }
    }

    /**
     * Validation reads the current text of all three fields, so a later submit always checks fresh
     * input rather than values cached from an earlier attempt.
     */
    private void attemptSignUp() {
        UmengStatistics.getInstance().logEvent("STAT_SIGNUP_SIGNUP_BTN_CLICK");
        if (emailEdit == null || passwordEdit == null || usernameEdit == null) {
            return;
        }
        clearErrors();
        email = emailEdit.getText().toString();
        password = passwordEdit.getText().toString();
        username = usernameEdit.getText().toString();

        View focusView = null;
        boolean cancelAction = false;

        // All three checks always run, so every bad field gets its own error, but focusView keeps
        // only the last failure. For example, with a bad password and an empty username, both
        // fields show errors and focus lands on the username field.
        if (!InputValidator.isValidPassword(password)) {
            setFieldError(passwordEdit, getString(R.string.txt_sign_up_passwd_hint));
            focusView = passwordEdit;
            cancelAction = true;
        }

        if (!InputValidator.isEmail(email)) {
            setFieldError(emailEdit, getString(R.string.txt_sign_up_email_hint));
            focusView = emailEdit;
            cancelAction = true;
        }

        if (!InputValidator.isNotEmpty(username)) {
            setFieldError(usernameEdit, getString(R.string.txt_sign_up_username_hint));
            focusView = usernameEdit;
            cancelAction = true;
        }

        if (!cancelAction) {
            //没有格式错误，弹窗输入提示框
            SignUpTipsFragment tips = SignUpTipsFragment.newInstance(email, username);
            // Pressing the dialog's confirm action is what triggers the network call; closing the
            // dialog another way sends nothing.
            tips.setAllSetListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setLoadingVisibility(View.VISIBLE);

                    ApiClient.getInstance().register(email, password, username, new ResultCallback<UserInfoModel>() {
                        @Override
                        public void onSuccess(UserInfoModel data) {
                            // If the user left while the request was running, the result is
                            // dropped, so neither the name nor the user info is saved.
                            if (isFinishing() || isDestroyed()) {
                                return;
                            }
                            setLoadingVisibility(View.GONE);
                            saveUserName(username);
                            UserPrefs.saveUserInfo(SignUpActivity.this, data);
                            UmengStatistics.getInstance().logEvent("STAT_SIGNUP_SUCCESSFULLY");
                            // Closing through onBackPressed makes the caller receive
                            // SIGN_UP_RESULT_CODE along with the password.
                            onBackPressed();
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            // The screen stays open after a failure so the user can correct the
                            // input and submit again.
                            super.onError(throwable);
                            setLoadingVisibility(View.GONE);
                            Toast.makeText(SignUpActivity.this, R.string.sign_up_activity_register_fail, Toast.LENGTH_SHORT).show();
                            UmengStatistics.getInstance().logEvent("STAT_SIGNUP_FAILURE");
                        }
                    });
                }
            });
            tips.show(getSupportFragmentManager(), "SignUpConfirmDialog");
            UmengStatistics.getInstance().logEvent("PAGE_SIGNUP_POP_DIALOG");
        } else {
            // focusView is never null here, because cancelAction is only set together with a
            // focusView.
            focusView.requestFocus();
            setLoadingVisibility(View.GONE);
        }
    }

    /**
     * An empty name leaves the stored name unchanged.
     */
    private void saveUserName(String name){
        if (!TextUtils.isEmpty(name)){
            UserPrefs.setName(this, name);
        }
    }

    /**
     * Every way back, including the system back button, reports SIGN_UP_RESULT_CODE, not only a
     * successful registration.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra(PASSWD_KEY_NAME, password);
        setResult(SIGN_UP_RESULT_CODE, intent);
        super.onBackPressed();
    }

    /**
     * Clears each field's error. The focus requests run in order, so focus ends on the username
     * field until validation moves it.
     */
    private void clearErrors() {
        if (passwordEdit != null) {
            emailEdit.requestFocus();
            emailEdit.setError(null);
        }

        if (passwordEdit != null) {
            passwordEdit.requestFocus();
            passwordEdit.setError(null);
        }

        if (usernameEdit != null) {
            usernameEdit.requestFocus();
            usernameEdit.setError(null);
        }
    }

    /**
     * A null field or an empty message leaves the field untouched.
     */
    private void setFieldError(EditText field, String info) {
        if (field == null || TextUtils.isEmpty(info)) {
            return;
        }
        field.setError(info);
    }

    /**
     * The finishing-or-destroyed guard keeps late network callbacks from touching views of a finished activity.
     */
    private void setLoadingVisibility(int visibility) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (loadingView != null) {
            loadingView.setVisibility(visibility);
        }
    }

    /**
     * Does nothing when no view in the window has focus; otherwise it closes the keyboard using
     * the window token of the given view.
     */
    private void hideKeyboard(View view) {
        if (inputMethodManager != null && getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        }
    }
}
