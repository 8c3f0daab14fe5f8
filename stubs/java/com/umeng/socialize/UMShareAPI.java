// Stand-in for Umeng share / sign-in (com.umeng.socialize.UMShareAPI), written for this project.
// No WeChat service is reached (no network): getPlatformInfo starts, then on the main looper reports onComplete with
// the user-info map of a WeChat identity derived from this device ("wx-" + SHA-256 of Settings.Secure.ANDROID_ID:
// openid/unionid/uid, name, empty iconurl and gender), so the app's own WeChat login/bind code runs. A device
// without an ANDROID_ID gets onError. No fixed account.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    public static final int ACTION_DELETE = 1;
    public static final int ACTION_GET_INFO = 2;

    private static UMShareAPI instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private UMShareConfig config = new UMShareConfig();

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void setShareConfig(UMShareConfig config) {
        if (config != null) {
            this.config = config;
        }
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        // needAuthOnGetUserInfo only reaches this log line; with Umeng, true forces a new WeChat
        // authorisation on each call, while here the result is the same either way.
        Log.i("UmengStandIn", "getPlatformInfo " + platform + " (appId " + PlatformConfig.weixinAppId
                + ", auth " + config.needAuthOnGetUserInfo + ")");
        if (listener == null) {
            return;
        }
        listener.onStart(platform);
        String deviceId = activity == null ? null
                : Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (deviceId == null || deviceId.isEmpty()) {
            handler.post(() -> listener.onError(platform, ACTION_GET_INFO,
                    new IllegalStateException(platform + " sign-in: this device has no id")));
            return;
        }
        String id = "wx-" + sha256(deviceId);
        Map<String, String> info = new HashMap<>();
        info.put("openid", id);
        info.put("unionid", id);
        info.put("uid", id);
        info.put("name", "WeChat " + id.substring(3, 9));
        info.put("iconurl", "");
        info.put("gender", "");
        handler.post(() -> listener.onComplete(platform, ACTION_GET_INFO, info));
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Revokes this app's stored authorisation; the stand-in stores none, so revoking always succeeds. */
    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        listener.onStart(platform);
        handler.post(() -> listener.onComplete(platform, ACTION_DELETE, Collections.emptyMap()));
    }
}
