/*
 * Shows a settings screen of three rows that share one item layout. setupItem labels each row,
 * hides its icon, routes its taps to this activity and sets its visibility; the account-safety row
 * is shown only while the user is logged in. onClick turns the tapped row into an Intent for a
 * screen in this app or for the system's app-details page, logs an analytics event, then starts
 * it.
 */
package com.calbera.pocketfitness.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.calbera.pocketfitness.R;
import com.calbera.pocketfitness.analytics.UmengStatistics;
import com.calbera.pocketfitness.utils.UserPrefs;

public class SettingActivity extends ToolbarActivity implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        if (null != v) {
            // An unmatched id leaves intent null.
            Intent intent = null;
            switch (v.getId()) {
                case R.id.item_personalise_service:
                    intent = new Intent(this, SettingPersonaliseServiceActivity.class);
                    UmengStatistics.getInstance().logEvent("MY_SETUP_SWITCH_BUTTON_SWITCH");
                    break;
                case R.id.item_devices_authorization:
                    intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // The "package:" URI makes the system settings open this app's own details
                    // page.
                    Uri uri = Uri.parse("package:" + getPackageName());
                    intent.setData(uri);
                    UmengStatistics.getInstance().logEvent("MY_SETUP_EQUIPMEN_BUTTON_CLICK");
                    break;
                case R.id.item_account_safe:
                    intent = new Intent(this, AccountSafeActivity.class);
                    UmengStatistics.getInstance().logEvent("STAT_MY_SETUP_ACCOUNT_SAFE_BUTTON_CLICK");
                    break;
                default:
                    break;
            }
            // Any exception from startActivity is swallowed, such as the one thrown when no
            // activity handles the intent, so a failed tap does nothing.
            try {
                startActivity(intent);
            } catch (Exception e) {

            }
        }
    }



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_setting_layout);
        showTitle(R.string.setting);

        setupItem(R.id.item_personalise_service, R.string.setting_personalise_setting,true);
        setupItem(R.id.item_devices_authorization, R.string.setting_device_authorization, true);
        setupItem(R.id.item_account_safe, R.string.txt_account_safe, UserPrefs.isLoggedIn(this));
    }

    /**
     * isVisiable picks between VISIBLE and GONE, so a hidden row takes no space in the list.
     */
    private void setupItem(@IdRes int itemId, @StringRes int textId, boolean isVisiable){
        View itemView = findViewById(itemId);
        ImageView icon = itemView.findViewById(R.id.profile_bottom_layout_icon);
        TextView text = itemView.findViewById(R.id.profile_bottom_layout_text);
        itemView.setOnClickListener(this);
        text.setText(textId);
        icon.setVisibility(View.GONE);
        itemView.setVisibility(isVisiable ? View.VISIBLE : View.GONE);
    }
}
