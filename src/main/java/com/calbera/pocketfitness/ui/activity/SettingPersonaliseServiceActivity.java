/*
 * Stores two personalisation switches in preferences: the service switch for everyone and, for
 * users with a uid, the push-notification switch. Both default to on when nothing is stored.
 * Turning the notification switch also sends the new value to the server through setPushConfig.
 * When there is no uid, the notification row is hidden and only the service description is shown.
 */
package com.calbera.pocketfitness.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.calbera.pocketfitness.R;
import com.calbera.pocketfitness.http.ApiClient;
import com.calbera.pocketfitness.http.ResultCallback;
import com.calbera.pocketfitness.model.ConfigModel;
import com.calbera.pocketfitness.utils.PreferenceUtils;
import com.calbera.pocketfitness.utils.UserPrefs;
import com.calbera.pocketfitness.widget.switchbutton.SwitchButton;

public class SettingPersonaliseServiceActivity extends ToolbarActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showTitle(R.string.setting_personalise_title);
        setContentView(R.layout.act_setting_personalise_service_layout);

        SwitchButton sbService = findViewById(R.id.switch_button);
        sbService.setOnCheckedChangeListener(switchListener);
        // The stored value is cast to Boolean, so the preference must hold a boolean, or the
        // default true when absent.
        sbService.setChecked((Boolean) PreferenceUtils.get(this, "PERSIONALISE_SERVICE", true));

        SwitchButton sbNotification = findViewById(R.id.switch_button_notification);
        TextView tvDesc = findViewById(R.id.tvDesc);
        View llNotificationRoot = findViewById(R.id.llNotificationRoot);

        String uid = UserPrefs.getUid(this);
        // Users without a uid never see the notification switch, so the server config is never
        // sent for them.
        if (TextUtils.isEmpty(uid)) {
            llNotificationRoot.setVisibility(View.GONE);
            tvDesc.setText(getString(R.string.close_personalise_service_desc));
        } else {
            llNotificationRoot.setVisibility(View.VISIBLE);
            // The saved state is applied before the listener is attached, so restoring it sends
            // nothing to the server.
            sbNotification.setChecked((Boolean) PreferenceUtils.get(this, "PERSIONALISE_NOTIFICATION", true));
            sbNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    setNotificationConfig(isChecked);
                }
            });
            // Logged-in users see the push description followed by the service description in one
            // text.
            tvDesc.setText(getString(R.string.close_personalise_push_desc) + getString(R.string.close_personalise_service_desc));
        }
    }

    /**
     * Only the local preference changes; nothing is sent to the server for this switch.
     */
    private CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            PreferenceUtils.put(SettingPersonaliseServiceActivity.this, "PERSIONALISE_SERVICE", isChecked);
        }
    };

    /**
     * The preference is saved first and is kept even if the server call fails. The server receives
     * the string "true" or "false", and only when a uid is present.
     */
    private void setNotificationConfig(boolean isSwitch) {
        PreferenceUtils.put(SettingPersonaliseServiceActivity.this, "PERSIONALISE_NOTIFICATION", isSwitch);
        if (!TextUtils.isEmpty(UserPrefs.getUid(this)))
            ApiClient.getInstance().setPushConfig(SettingPersonaliseServiceActivity.this, String.valueOf(isSwitch), new ResultCallback<ConfigModel>() {
                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                }

                @Override
                public void onSuccess(ConfigModel result) {
                    Log.e("DevTag", "setNotificationConfig: " + result.getPush());
                }
            });

    }

}
