/*
 * Explains account cancellation and carries it out. Four description lines get a bold first
 * character, one link opens the cancellation agreement, and the button asks for confirmation in a
 * NormalDialog. On confirmation it sends a logoff request for the current uid, clears the stored
 * user data without waiting for the reply, goes to the main screen and closes itself.
 */
package com.calbera.pocketfitness.ui.activity;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.calbera.pocketfitness.R;
import com.calbera.pocketfitness.http.ApiClient;
import com.calbera.pocketfitness.http.ResultCallback;
import com.calbera.pocketfitness.model.LogoffModel;
import com.calbera.pocketfitness.utils.AppRouter;
import com.calbera.pocketfitness.utils.UserPrefs;
import com.calbera.pocketfitness.widget.dialog.DialogAbstract;
import com.calbera.pocketfitness.widget.dialog.NormalDialog;

public class SettingLogoutActivity extends ToolbarActivity{

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showTitle(R.string.setting_logout);
        setContentView(R.layout.act_setting_logout_layout);

        setBoldPrefix(R.id.logout_desc2, R.string.logout_desc2);
        setBoldPrefix(R.id.logout_desc3, R.string.logout_desc3);
        setBoldPrefix(R.id.logout_desc4, R.string.logout_desc4);
        setBoldPrefix(R.id.logout_desc5, R.string.logout_desc5);

        // Opens the cancellation agreement through AppRouter.
        findViewById(R.id.logout_protocol).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppRouter.openCancellationAgreement(SettingLogoutActivity.this);
            }
        });

        findViewById(R.id.logout_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NormalDialog dialog = new NormalDialog();
                dialog.title = getString(R.string.setting_logout);
                dialog.content = getString(R.string.r_u_s_current_account);
                dialog.okText = getString(R.string.sure);
                dialog.cancelText = getString(R.string.cancel_txt);
                dialog.selectedButton = -1;
                dialog.setListeners(new DialogAbstract.ActionListener() {
                    @Override
                    public void action() {
                        // The uid is read here, before clearUserInfo runs below, so the request
                        // still carries the account being cancelled. The result is ignored.
                        ApiClient.getInstance().wxLogoff(UserPrefs.getUid(SettingLogoutActivity.this), new ResultCallback<LogoffModel>() {
                            @Override
                            public void onSuccess(LogoffModel result) {

                            }
                        });
                        // Local user data is cleared whether or not the server request succeeds.
                        UserPrefs.clearUserInfo(SettingLogoutActivity.this);
                        AppRouter.navigateToMain(SettingLogoutActivity.this);
                        finish();
                    }
                }, null);
                dialog.showInActivity(SettingLogoutActivity.this);
            }
        });
    }

    private void setBoldPrefix(@IdRes int resId, @StringRes int textId){
        SpannableString spannableString = new SpannableString(getString(textId));
        // Bolds only the first character, from index 0 up to 1 exclusive. A string resource used
        // here must therefore have at least one character, or setSpan throws.
        spannableString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView)findViewById(resId)).setText(spannableString);
    }
}
