/*
 * Signs a user in with either a phone number and SMS code or a WeChat authorization, and switches
 * the same screen into a phone-binding mode when a WeChat account comes back without a mobile
 * number. Text watchers on the two input fields decide whether the login button and the code
 * button are clickable. A weakly referenced handler counts down on the code button once per
 * second, keeping the remaining seconds in the button's view tag, and isCountingDown blocks other
 * enable changes while it runs. Every successful login or bind saves the returned user, starts a
 * sync and leaves through finishWithResult. The agreement checkbox must be ticked before a login
 * or bind request is sent.
 */
package com.calbera.pocketfitness.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.TouchDelegate;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.calbera.pocketfitness.R;
import com.calbera.pocketfitness.analytics.UmengStatistics;
import com.calbera.pocketfitness.cache.SyncManager;
import com.calbera.pocketfitness.http.ApiClient;
import com.calbera.pocketfitness.http.ResultCallback;
import com.calbera.pocketfitness.model.UserInfoModel;
import com.calbera.pocketfitness.utils.ActivityStateUtils;
import com.calbera.pocketfitness.utils.AppRouter;
import com.calbera.pocketfitness.utils.UserPrefs;
import com.calbera.pocketfitness.utils.WeakHandler;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.velletia.wxapi.WxApiHelper;

import java.util.Map;

import org.json.JSONObject;

@Route(path = "/app/login")
public class LoginActivity extends FitBaseActivity implements View.OnClickListener {

    public static final int REQUEST_CODE_LOGIN = 10500;
    /**
     * Result code that finishWithResult passes to setResult after any successful login or bind.
     */
    public static final int RESULT_LOGIN_OK = 12292;
    /**
     * Message what-value for one countdown tick; it is both sent and handled inside this activity.
     */
    public static final int MSG_COUNTDOWN = 12293;

    /**
     * ARouter fills this from the intent extras, but finishWithResult reads the next_page_uri
     * extra straight from the intent rather than from this field.
     */
    @Autowired(name = "next_page_uri")
    public String nextPageUri;
    /**
     * Only used in onStart, where it is appended to the page-start analytics label.
     */
    @Autowired(name = "params_from_page")
    public String paramsFromPage;
    private EditText phoneInput; // 输入手机号control
    private EditText verifyCodeInput; // 输入验证码control
    private TextView verifyCodeButton; // 验证码最右侧Button
    private TextView titleView; // 标题
    private TextView titleHintView; // 标题提示
    private TextView loginButton; // 底部上面登录按钮
    private TextView phoneBoundHint; // 手机号已绑定提示
    private View wxLoginLayout; // 底部下面微信登录
    private View checkLayout; // 底部下面勾选话术
    private View backView; // 退出按钮
    private CheckBox agreementCheckBox; // 用户隐私协议勾选控件
    private View loginProgress; // 登录progress

    /**
     * Stays empty until a WeChat login returns a user with no mobile number, and is then passed to
     * smsBind in bind mode.
     */
    private String pendingUserId = ""; // 正在登录用户ID(关联手机号使用)
    /**
     * True while the handler countdown runs; setVerifyCodeEnabled returns early, so typing in the
     * phone field cannot re-enable or grey out the code button mid-countdown.
     */
    private boolean isCountingDown = false;
    /**
     * Mirrors the login button's enabled state; loginWithPhone and bindPhone return early while it
     * is false.
     */
    private boolean isLoginEnabled = false; // 登录是否可点
    private InputMethodManager inputMethodManager = null;
    /**
     * Created in initViews; the callbacks that use it check for null first.
     */
    private LoginHandler handler = null;

    private TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateLoginButton();
            // The code button only becomes usable at exactly 11 characters: 10 or 12 characters
            // both disable it.
            if (s != null && s.length() == 11) {
                setVerifyCodeEnabled(true);
            } else {
                setVerifyCodeEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    /**
     * The code field only affects the login button, so this watcher just recomputes that state.
     */
    private TextWatcher verifyWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateLoginButton();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    @SuppressLint("ShowToast")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            // FLAG_SECURE stops screenshots and screen recording of this window while phone
            // numbers and codes are shown.
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_login);

        //初始化View
        initViews();
    }

    private void initViews() {
        // The handler and input manager are created before any watcher or click can fire, because
        // the countdown and onPause rely on them.
        handler = new LoginHandler(this);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        findViewById(R.id.private_protocol).setOnClickListener(this);
        findViewById(R.id.service_protocol).setOnClickListener(this);
        phoneInput = findViewById(R.id.edit_phone);
        phoneInput.addTextChangedListener(phoneWatcher);
        verifyCodeInput = findViewById(R.id.edit_verify);
        verifyCodeInput.addTextChangedListener(verifyWatcher);
        titleView = findViewById(R.id.title);
        titleHintView = findViewById(R.id.title_hint);
        phoneBoundHint = findViewById(R.id.phone_has_bind);
        wxLoginLayout = findViewById(R.id.wx_login_layout);
        checkLayout = findViewById(R.id.check_layout);
        backView = findViewById(R.id.back);
        backView.setOnClickListener(this);
        loginButton = findViewById(R.id.phone_login);

        findViewById(R.id.wx_login).setOnClickListener(this);
        verifyCodeButton = findViewById(R.id.get_verify_code);
        verifyCodeButton.setOnClickListener(this);
        // The phone field starts empty, so the code button starts greyed out and unclickable.
        setVerifyCodeEnabled(false);

        loginProgress = findViewById(R.id.login_progress);

        agreementCheckBox = findViewById(R.id.checkbox);

        //延展check box的点击范围
        final View checkboxLayout = findViewById(R.id.checkboxlayout);
        // post defers the work until after layout, so getHitRect returns the checkbox's laid-out
        // bounds; the enlarged rectangle then lets taps near the checkbox toggle it through the
        // parent's TouchDelegate.
        checkboxLayout.post(() -> {
            Rect delegateArea = new Rect();
            agreementCheckBox.getHitRect(delegateArea);
            delegateArea.top -= delegateArea.top;
            delegateArea.bottom += delegateArea.bottom;
            delegateArea.left -= delegateArea.left;
            delegateArea.right += delegateArea.right;

            TouchDelegate delegate = new TouchDelegate(delegateArea, agreementCheckBox);
            checkboxLayout.setTouchDelegate(delegate);
        });

        // show login mode
        showLoginMode();
    }

    @Override
    protected void onStart() {
        super.onStart();
        String pageName = this.getClass().getSimpleName();
        // Example: with paramsFromPage "mine" the label becomes "LoginActivity_from_mine"; with
        // null or empty it is just "LoginActivity".
        if (!TextUtils.isEmpty(paramsFromPage)) {
            pageName += "_from_" + paramsFromPage;
        }
        UmengStatistics.getInstance().logEventWithLabel("STAT_PAGE_START",
                pageName);

        UmengStatistics.getInstance().logEvent("PAGE_LOGIN");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hiding the keyboard needs a window token, which is only taken from a focused view; with
        // no focus there is nothing to hide.
        if (getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(
                    getCurrentFocus().getApplicationWindowToken(), 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.get_verify_code:
                Log.d("baok", "request verify code");
                requestVerifyCode(view);
                break;

            case R.id.private_protocol: {
                AppRouter.openPrivacyPolicy(this);
            }
            break;
            case R.id.service_protocol: {
                AppRouter.openServiceAgreement(this);
            }
            break;
            case R.id.wx_login: {
                // WeChat login is gated here, while the phone login and bind buttons are gated in
                // onPhoneLoginClick and onPhoneBindClick, because their listeners are set by the
                // mode methods rather than by this switch.
                if (agreementCheckBox.isChecked()) {
                    loginWithWeChat();
                } else {
                    Toast.makeText(this, R.string.pls_checked_private_protocol,
                            Toast.LENGTH_SHORT).show();
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * 手机号和验证码输入完毕的时候，设置登录button为可点击
     */
    private void updateLoginButton() {
        // Both lengths must match exactly: an 11-digit phone with a 3-digit code leaves the button
        // disabled, and so does one with a 5-digit code.
        if (phoneInput.getText().length() == 11
                && verifyCodeInput.getText().length() == 4) {
            loginButton.setEnabled(true);
            loginButton.setClickable(true);
            loginButton.setBackground(ContextCompat.getDrawable(this,
                    R.drawable.wx_login_btn_selected));
            isLoginEnabled = true;
            // Once both fields are complete, every pending countdown message is dropped and the
            // code button is restored, so the countdown ends early and a new code can be requested
            // at once.
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                verifyCodeButton.setClickable(true);
                verifyCodeButton.setTextColor(getResources().getColor(R.color.login_in_wk_bg_color));
                verifyCodeButton.setText(R.string.get_verify_code);
                isCountingDown = false;
            }
        } else {
            loginButton.setEnabled(false);
            loginButton.setClickable(false);
            loginButton.setBackground(ContextCompat.getDrawable(this, R.drawable.wx_login_btn));
            isLoginEnabled = false;
        }

        // 当phone改变时，phoneBoundHint提示也需要隐藏
        if (phoneBoundHint.getVisibility() == View.VISIBLE) {
            phoneBoundHint.setVisibility(View.GONE);
        }
    }

    /**
     * Disabling only changes clickability and colour and leaves the current text, so a "12s" label
     * stays until the countdown or an enable call resets it.
     */
    private void setVerifyCodeEnabled(boolean enable) {
        if (isCountingDown) {
            return;
        }
        if (enable) {
            verifyCodeButton.setClickable(true);
            verifyCodeButton.setText(R.string.get_verify_code);
            verifyCodeButton.setTextColor(getResources().getColor(R.color.login_in_wk_bg_color));
        } else {
            verifyCodeButton.setClickable(false);
            verifyCodeButton.setTextColor(getResources().getColor(R.color.txt_emai_name_tip_color));
        }
    }

    private void requestVerifyCode(final View view) {
        // Greys out the button before the request so repeated taps cannot send several SMS
        // requests; it is re-enabled only on error or when the countdown finishes.
        setVerifyCodeEnabled(false);
        Editable text = phoneInput.getText();
        if (text == null || TextUtils.isEmpty(text.toString())){
            return;
        }
        ApiClient.getInstance().sendSmsVerifyCode(text.toString(),
                new ResultCallback<Object>() {
                    @Override
                    public void onSuccess(Object model) {
                        // Seeds the countdown with 60 seconds in the button's tag; the handler
                        // decrements this value on each tick.
                        view.setTag(60);
                        if (handler != null) {
                            // Removing queued ticks before starting makes sure a second successful
                            // request restarts the countdown instead of running two chains that
                            // tick twice per second.
                            handler.removeMessages(MSG_COUNTDOWN);
                            handler.sendEmptyMessage(MSG_COUNTDOWN);
                        }
                        verifyCodeInput.requestFocus();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d("baok", String.valueOf(e.getMessage()));
                        Toast.makeText(LoginActivity.this, R.string.get_verify_code_fail,
                                Toast.LENGTH_SHORT).show();
                        // Re-enables the button so the user can retry; if a countdown is already
                        // running, isCountingDown makes this call do nothing.
                        setVerifyCodeEnabled(true);
                    }
                });
    }

    /**
     * 手机号验证码登录
     */
    private void loginWithPhone() {
        if (!isLoginEnabled) { //手机号和验证码没填
            return;
        }
        String phoneNumber = phoneInput.getText().toString();
        String verifyCode = verifyCodeInput.getText().toString();
        // On success the user is saved, a sync starts and the screen closes with RESULT_LOGIN_OK;
        // on error only a toast is shown and the entered values stay in place.
        ApiClient.getInstance().smsLogin(phoneNumber, verifyCode,
                new ResultCallback<UserInfoModel>() {
                    @Override
                    public void onSuccess(UserInfoModel model) {
                        UserPrefs.saveUserInfo(LoginActivity.this, model);
                        Toast.makeText(LoginActivity.this,
                                getString(R.string.facebook_login_successfully),
                                Toast.LENGTH_SHORT).show();

                        SyncManager.getInstance().sync(LoginActivity.this);

                        finishWithResult();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        Toast.makeText(LoginActivity.this,
                                R.string.login_error_pls_repeat,
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 手机号验证码绑定
     */
    private void bindPhone() {
        if (!isLoginEnabled) { //手机号和验证码没填
            return;
        }
        String phoneNumber = phoneInput.getText().toString();
        String verifyCode = verifyCodeInput.getText().toString();
        // Uses the user ID saved from the WeChat login response, which is the account the phone
        // number gets attached to.
        String userId = pendingUserId;
        ApiClient.getInstance().smsBind(userId, phoneNumber, verifyCode,
                new ResultCallback<UserInfoModel>() {
                    @Override
                    public void onSuccess(UserInfoModel model) {
                        UserPrefs.saveUserInfo(LoginActivity.this, model);
                        Toast.makeText(LoginActivity.this,
                                getString(R.string.facebook_login_successfully),
                                Toast.LENGTH_SHORT).show();

                        SyncManager.getInstance().sync(LoginActivity.this);

                        finishWithResult();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // One specific ApiException code shows the inline bound-number hint
                        // instead of a toast; any other error, including non-API failures, falls
                        // through to the generic bind-failed toast.
                        if (e instanceof ApiClient.ApiException) {
                            int code = ((ApiClient.ApiException) e).getCode();
                            // 该手机号已被其它微信绑定
                            if (code == 901) {
                                phoneBoundHint.setVisibility(View.VISIBLE);
                                return;
                            }
                        }
                        Toast.makeText(LoginActivity.this,
                                R.string.bind_fail_pls_repeat,
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 展示登录模式
     */
    private void showLoginMode() {
        titleHintView.setText(R.string.login_hint);
        titleView.setText(R.string.login_title);
        loginButton.setText(R.string.login);
        // A view keeps only one click listener, so this assignment, like the one in showBindMode,
        // decides whether the button logs in or binds.
        loginButton.setOnClickListener(this::onPhoneLoginClick);
    }

    private void onPhoneLoginClick(View view) {
        if (agreementCheckBox.isChecked()) {
            loginWithPhone();
        } else {
            Toast.makeText(this, R.string.pls_checked_private_protocol, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 展示绑定模式，
     */
    private void showBindMode() {
        titleHintView.setText(R.string.phone_bind_hint);
        titleView.setText(R.string.phone_bind_title);
        loginButton.setText(R.string.phone_bind_code);

        // Bind mode hides WeChat login and the back button and makes the agreement row invisible
        // while keeping its space; onPhoneBindClick still tests the checkbox, which had to be
        // ticked to start the WeChat login that led here.
        wxLoginLayout.setVisibility(View.GONE);
        checkLayout.setVisibility(View.INVISIBLE);
        backView.setVisibility(View.GONE);

        loginButton.setOnClickListener(this::onPhoneBindClick);

        //自动弹出输入框
        phoneInput.post(this::showSoftKeyboard);
    }

    private void onPhoneBindClick(View view) {
        if (agreementCheckBox.isChecked()) {
            bindPhone();
        } else {
            Toast.makeText(this, R.string.pls_checked_private_protocol, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * phone_input 获取焦点
     */
    private void showSoftKeyboard() {
        phoneInput.requestFocus();
        // SHOW_FORCED asks the input method to show even though the user did not tap the field.
        inputMethodManager.showSoftInput(phoneInput, InputMethodManager.SHOW_FORCED);
    }

    /**
     * 微信登录流程
     */
    private void loginWithWeChat() {
        if (!WxApiHelper.isWxInstalled(this)) {
            Toast.makeText(this, R.string.txt_install_wechat_on_login,
                    Toast.LENGTH_SHORT).show();
        }

        // The auth listener shows the progress view when authorization starts and hides it on
        // completion, error or cancel; only onComplete continues to the server login.
        WxApiHelper.getWeixinUserInfo(this,new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                Log.d("baok", "onStart");
                showProgress(true);
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                Log.d("baok", "onComplete");
                // The authorization values map is turned into a JSON object string, e.g. a map
                // {"uid":"x"} becomes the string {"uid":"x"}, which is sent to the server as is.
                loginWithWxToken(new JSONObject(map).toString());
                showProgress(false);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                Log.d("baok", "onError");
                showProgress(false);
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                Log.d("baok", "onCancel");
                showProgress(false);
            }
        });
    }

    private void showProgress(boolean show) {
        loginProgress.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * 微信登录
     *
     * @param encryptedData
     *            微信授权信息的JSON
     */
    private void loginWithWxToken(String encryptedData) {
        // An empty authorization string sends nothing to the server.
        if (TextUtils.isEmpty(encryptedData)) {
            return;
        }

        showProgress(true);
        ApiClient.getInstance().wxLogin(encryptedData, new ResultCallback<UserInfoModel>() {
            @Override
            public void onSuccess(UserInfoModel model) {
                // An account without a mobile number is not saved yet: the screen switches to bind
                // mode and the user is stored only after smsBind succeeds.
                if (TextUtils.isEmpty(model.mobile)) {
                    pendingUserId = model.userId;
                    showBindMode();
                } else {
                    UserPrefs.saveUserInfo(LoginActivity.this, model);
                    Toast.makeText(LoginActivity.this,
                            getString(R.string.facebook_login_successfully),
                            Toast.LENGTH_SHORT).show();

                    SyncManager.getInstance().sync(LoginActivity.this);

                    // 登录成功的埋点
                    UmengStatistics.getInstance().logEvent(
                            "STAT_LOGIN_SUCCESSFULLY");
                    showProgress(false);

                    finishWithResult();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // The error's own message is shown as the toast text, so the server or network
                // message reaches the user directly.
                if (e != null) {
                    String msg = e.getMessage();
                    Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
                showProgress(false);

                // 登录失败的埋点
                UmengStatistics.getInstance().logEvent("STAT_LOGIN_FAILURE");
            }
        });
    }

    /**
     * Closes the screen after any successful sign-in. Example: if the launching intent carried
     * next_page_uri, that page is opened first and then RESULT_LOGIN_OK is returned with the
     * original intent as data; without the extra the screen only returns the result.
     */
    public void finishWithResult() {
        Intent intent = getIntent();
        if (intent.hasExtra("next_page_uri")) {
            AppRouter.navigateToUrl(this,
                    intent.getStringExtra("next_page_uri"));
        }
        setResult(RESULT_LOGIN_OK, intent);
        finish();
    }

    /**
     * Holds the activity through WeakHandler's reference, so queued countdown messages do not keep
     * a finished activity in memory.
     */
    private static class LoginHandler extends WeakHandler<LoginActivity> {

        LoginHandler(LoginActivity activity) {
            super(activity);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            // The activity may have been collected while a delayed tick was queued; such ticks are
            // dropped.
            if (reference.get() == null) {
                return;
            }

            LoginActivity activity = reference.get();
            switch (msg.what) {
                case MSG_COUNTDOWN:
                    if (activity == null) {
                        return;
                    }
                    Object tag = activity.verifyCodeButton.getTag();
                    if (tag instanceof Integer) {
                        // Trace: the tag starts at 60, the first tick shows "59s", and each later
                        // tick one second less; the tick that finds 0 computes -1, restores the
                        // button and stops, about 60 seconds after the code was sent.
                        int sec = (int) tag - 1;
                        // Set on every tick, so setVerifyCodeEnabled stays blocked until the tick
                        // that ends the countdown clears the flag.
                        activity.isCountingDown = true;
                        if (sec < 0) {
                            activity.verifyCodeButton.setClickable(true);
                            activity.verifyCodeButton.setTextColor(activity.getResources().getColor(R.color.login_in_wk_bg_color));
                            activity.verifyCodeButton.setText(R.string.get_verify_code);
                            activity.isCountingDown = false;
                            return;
                        }
                        activity.verifyCodeButton.setTag(sec);
                        activity.verifyCodeButton.setText(sec + "s");
                        // No further tick is scheduled once the activity is destroyed, which ends
                        // the chain.
                        if (!ActivityStateUtils.isDestroyed(activity)) {
                            sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
                        }
                    }
                    break;
                default:
                    break;
            }
        }


    }
}
