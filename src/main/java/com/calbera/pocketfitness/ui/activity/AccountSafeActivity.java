/*
 * Builds the account security settings list and routes taps on its rows. The list shows the masked
 * bound phone number and the stored name for a linked openid, or a not-bound hint for either.
 * Every row set up by bindSettingItem shares the one onClick handler. The scanner row checks the
 * camera permission through RxPermissions, with a NormalDialog before the request, and then starts
 * ScanActivity. The cancellation row opens SettingLogoutActivity.
 */
package com.calbera.pocketfitness.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.calbera.pocketfitness.R;
import com.calbera.pocketfitness.analytics.UmengStatistics;
import com.calbera.pocketfitness.utils.UserPrefs;
import com.calbera.pocketfitness.widget.dialog.NormalDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;

public class AccountSafeActivity extends ToolbarActivity implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        if (v != null) {
            int viewId = v.getId();
            Intent intent = null;
            // Without the camera permission a dialog explains it first; only its OK action
            // requests the permission, and cancel does nothing.
            if (viewId == R.id.item_tv_scanner) {
                RxPermissions permissions = new RxPermissions(this);
                boolean granted = permissions.isGranted(Manifest.permission.CAMERA);
                if (!granted) {
                    NormalDialog dlg = new NormalDialog();
                    dlg.title = getString(R.string.txt_camera_permission_title);
                    dlg.content = getString(R.string.txt_camera_permission_desc);
                    dlg.cancelText = getString(R.string.cancel_txt);
                    dlg.okText = getString(R.string.sure);
                    dlg.setListeners(() -> {
                        requestCameraPermission(permissions);
                    }, null);
                    dlg.showInActivity(this);
                } else {
                    startActivity(new Intent(this, ScanActivity.class));
                }
            } else if (viewId == R.id.item_account_cancellation) {
                intent = new Intent(this, SettingLogoutActivity.class);
                UmengStatistics.getInstance().logEvent("MY_SETUP_CANCELLATION_BUTTON_CLICK");
            }

            // intent stays null for items that start nothing here; the failure is ignored
            try {
                startActivity(intent);
            } catch (Exception e) {
                // IGNORE
            }
        }
    }

    /**
     * Asks the system for the camera permission and passes the boolean result to
     * handleCameraPermission when the request completes.
     */
    private void requestCameraPermission(RxPermissions permissions) {
        permissions.request(Manifest.permission.CAMERA).subscribe(granted -> {
            handleCameraPermission(granted);
        });

    }

    /**
     * On a grant, starts the scanner and logs the click event; on a denial, shows a short toast
     * and stays on this screen.
     */
    private void handleCameraPermission(Boolean granted) throws Exception {
        if (granted) {
            startActivity(new Intent(this, ScanActivity.class));
            UmengStatistics.getInstance().logEvent("STAT_MY_SETUP_TV_CLIENT_SANNER_BUTTON_CLICK");
        } else {
            Toast.makeText(this, R.string.camera_permission_faild, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_account_safe_layout);
        showTitle(R.string.txt_account_safe);
        bindSettingItem(R.id.item_tv_scanner, R.string.txt_tv_client, true, getString(R.string.txt_tv_client_scanner));
        bindSettingItem(R.id.item_account_cancellation, R.string.setting_logout, true, null);
        String mobile = UserPrefs.getMobile(this);
        // Only an 11-character value is masked, with the middle four of eleven digits hidden, so
        // 12345678901 becomes 123****8901. A missing value or one of any other length shows the
        // not-bound hint.
        if (!TextUtils.isEmpty(mobile) && mobile.length() == 11) {
            mobile = mobile.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
            bindSettingItem(R.id.item_bind_phone, R.string.phone_bind_code, false, mobile);
        } else {
            bindSettingItem(R.id.item_bind_phone, R.string.phone_bind_code, false, getString(R.string.txt_no_bind));
        }

        // An empty openid counts as no linked account, so the hint is shown instead of the stored
        // name.
        String openid = UserPrefs.getOpenid(this);
        if (TextUtils.isEmpty(openid)) {
            bindSettingItem(R.id.item_bind_wx, R.string.txt_bind_wx, false, getString(R.string.txt_no_bind));
        } else {
            String name = UserPrefs.getName(this);
            bindSettingItem(R.id.item_bind_wx, R.string.txt_bind_wx, false, name);
        }
    }

    /**
     * Fills one included setting row: sets the title, hides the icon and attaches this activity's
     * click handler. An empty hint leaves the hint view as the layout defines it. INVISIBLE,
     * unlike GONE, keeps the arrow's space, so rows stay aligned.
     */
    private void bindSettingItem(@IdRes int vid, @StringRes int titleId, boolean needArrow, String hint) {
        View settingItem = findViewById(vid);
        ImageView ivIcon = settingItem.findViewById(R.id.profile_bottom_layout_icon);
        TextView tvTitle = settingItem.findViewById(R.id.profile_bottom_layout_text);
        settingItem.setOnClickListener(this);

        tvTitle.setText(titleId);
        ivIcon.setVisibility(View.GONE);
        TextView tvHint = settingItem.findViewById(R.id.profile_right_text);
        if (!TextUtils.isEmpty(hint)) {
            tvHint.setText(hint);
        }
        settingItem.findViewById(R.id.arrow).setVisibility(needArrow ? View.VISIBLE : View.INVISIBLE);
    }
}
