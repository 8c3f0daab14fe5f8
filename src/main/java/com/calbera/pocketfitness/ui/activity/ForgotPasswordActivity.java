/*
 * Lets a user request a password-reset email. The screen pre-fills the email field from saved
 * preferences, and the reset button and the keyboard's done action both run the same submit path.
 * Submitting clears any earlier error and checks the address locally. It then disables the button
 * while the request runs. On success it shows a confirmation and closes the screen; on failure it
 * re-enables the button and shows a failure message.
 */
package com.calbera.pocketfitness.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.calbera.pocketfitness.R;
import com.calbera.pocketfitness.analytics.UmengStatistics;
import com.calbera.pocketfitness.http.ApiClient;
import com.calbera.pocketfitness.http.ResultCallback;
import com.calbera.pocketfitness.model.UserInfoModel;
import com.calbera.pocketfitness.utils.InputValidator;
import com.calbera.pocketfitness.utils.UserPrefs;

@Route(path = "/app/resetpwd")
public class ForgotPasswordActivity extends ToolbarActivity implements View.OnClickListener {

  private EditText emailInput;
  private TextView resetButton;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_forgot_pwd);

    this.initViews();

    this.restoreSavedEmail();
  }

  private void initViews() {
    this.resetButton = findViewById(R.id.tv_reset_passed);
    resetButton.setOnClickListener(this);

    this.emailInput = findViewById(R.id.edt_email);
    emailInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // IME_NULL is the action id reported for an Enter key press, so both the soft keyboard's
        // done key and Enter submit. Returning true consumes the event.
        if (actionId == EditorInfo.IME_ACTION_DONE
            || actionId == EditorInfo.IME_NULL) {
          submitEmail();
          return true;
        }
        return false;
      }
    });
  }

  @Override public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.tv_reset_passed) {
      this.submitEmail();
      // The event is logged after submitEmail returns, so it is counted even when validation
      // rejects the address.
      UmengStatistics.getInstance().logEvent("STAT_FORGOT_RESET_CLICK");
    }
  }

  private void restoreSavedEmail() {
    String email = UserPrefs.getEmail(this);
    // Only a saved value that passes isEmail is shown, and the cursor is then placed after its
    // last character.
    if (this.emailInput != null && InputValidator.isEmail(email)) {
      this.emailInput.setText(email);
      this.emailInput.setSelection(email.length());
    }
  }

  private void submitEmail() {
    // The views are assigned in initViews, so this guards against a call made before that has run.
    if (this.resetButton == null || this.emailInput == null) return;
    this.clearEmailError();

    String email = this.emailInput.getText().toString();
    if (!InputValidator.isEmail(email)) {
      this.showInputHint(this.emailInput, getString(R.string.txt_invalid_email));
      return;
    }
    // Disabling the button stops a second request while the first is in flight. Only onError
    // re-enables it, because success closes the screen.
    this.resetButton.setEnabled(false);
    ApiClient.getInstance().resetPasswd(email, new ResultCallback<UserInfoModel>() {
      @Override
      public void onSuccess(UserInfoModel data) {
        // The response can arrive after the user has left the screen, so nothing is shown or
        // finished on an activity that is already going away.
        if (isFinishing() || isDestroyed()) return;
        Toast.makeText(ForgotPasswordActivity.this, R.string.txt_reset_email_sent, Toast.LENGTH_SHORT).show();
        finish();
      }

      @Override
      public void onError(Throwable throwable) {
        if (isFinishing() || isDestroyed()) return;
        resetButton.setEnabled(true);
        Toast.makeText(ForgotPasswordActivity.this, R.string.failed_txt, Toast.LENGTH_SHORT).show();
      }
    });
  }

  private void showInputHint(EditText hintView, String hintContent) {
    if (hintView == null || TextUtils.isEmpty(hintContent)) return;
    hintView.setHintTextColor(this.getResources().getColor(R.color.red));
    hintView.setHint(hintContent);
    // the hint is hidden while the field holds text, so the message is also set as its error
    hintView.setError(hintContent);
    hintView.clearFocus();
  }

  private void clearEmailError() {
    if (this.emailInput != null) {
      this.emailInput.setError(null);
    }
  }
}
