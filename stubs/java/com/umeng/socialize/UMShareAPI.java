// Stand-in for Umeng share / sign-in (com.umeng.socialize.UMShareAPI), written for this project.
// The WeChat sign-in service is not rebuilt: getPlatformInfo starts, then reports onError ("WeChat not installed")
// on the main looper, so the app's own login code takes its failure path. No account is made up.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Collections;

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
        Log.i("UmengStandIn", "getPlatformInfo " + platform + " (appId " + PlatformConfig.weixinAppId
                + ", auth " + config.needAuthOnGetUserInfo + "): no sign-in service in this build");
        if (listener == null) {
            return;
        }
        listener.onStart(platform);
        handler.post(() -> listener.onError(platform, ACTION_GET_INFO,
                new IllegalStateException(platform + " sign-in unavailable: WeChat not installed")));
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
