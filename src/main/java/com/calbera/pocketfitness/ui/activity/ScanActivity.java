/*
 * Scans QR codes for TV login. The camera runs between onStart and onStop, and ZXingView calls
 * onScanQRCodeSuccess with the decoded text. A result that starts with api_base_url plus
 * "tvjianshen/" gets the user id appended and is requested over HTTP. A successful response shows
 * a toast and finishes through the executor. Any other result opens ScanErrorActivity.
 */
package com.calbera.pocketfitness.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.calbera.pocketfitness.R;
import com.calbera.pocketfitness.http.HtmlHttpClient;
import com.calbera.pocketfitness.http.responsehandler.ResponseHandler;
import com.calbera.pocketfitness.utils.UserPrefs;

import okhttp3.Call;
import okhttp3.Response;

public class ScanActivity extends ToolbarActivity implements QRCodeView.Delegate {
    private ZXingView zxingView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_scan);
        showTitle(R.string.txt_tv_client_scanner);
        zxingView = findViewById(R.id.zxingview);
        zxingView.setDelegate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        zxingView.startCamera();
        // Spotting starts only after the camera is opened, and both restart on every onStart.
        zxingView.startSpotAndShowRect();
    }

    @Override
    protected void onStop() {
        // Stops the camera before super.onStop.
        zxingView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        zxingView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        // 取得为扫一扫结果
        // Only the TV login page on the app's own backend gets the user's id.
        if (!TextUtils.isEmpty(result) && result.startsWith(getString(R.string.api_base_url) + "tvjianshen/")) {//扫码结果判断
            // Appends with '&', so the scanned URL must already carry a query string; for example,
            // base + "tvjianshen/x?a=1" becomes "...x?a=1&rlb_id=" followed by the uid.
            String url = result + "&rlb_id=" + UserPrefs.getUid(this);
            HtmlHttpClient.getInstance().get(url, new ResponseHandler<Object>() {
                @Override
                public void onSuccess(Object object) {

                }

                @Override
                public void onFailure(int httpCode, Throwable throwable) {

                }

                @Override
                public void onResponse(Call call, Response response) {

                    // A cancelled call produces no toast and does not finish the activity.
                    if (call.isCanceled()) {
                        return;
                    }
                    if (response != null && response.isSuccessful()) {
                        // Non-successful responses and the empty onFailure lead to no visible
                        // change; only a successful response leads to loginSuccess.
                        executor.execute(() -> loginSuccess());
                    }
                }

                private void loginSuccess() {
                    Toast.makeText(ScanActivity.this, R.string.scan_code_login_success, Toast.LENGTH_SHORT).show();
                    ScanActivity.this.finish();
                }
            });
        } else {
            // 扫码结果不符合
            Intent intent = new Intent(this, ScanErrorActivity.class);
            // This activity is not finished, so back from the error page returns here, and onStart
            // restarts the camera.
            startActivity(intent);
        }
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
    }

    @Override
    public void onScanQRCodeOpenCameraError() {

    }
}
