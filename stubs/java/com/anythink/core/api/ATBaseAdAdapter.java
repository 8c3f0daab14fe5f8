// Stand-in for the AnyThink ad SDK (com.anythink.*), written for this project: common base of custom network adapters.
package com.anythink.core.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Map;

public abstract class ATBaseAdAdapter {
    protected ATBiddingListener mBiddingListener;
    protected ATCustomLoadListener mLoadListener;

    public boolean startBiddingRequest(Context context, Map<String, Object> serverInfo,
            Map<String, Object> localInfo, ATBiddingListener biddingListener) {
        return false;
    }

    public abstract void loadCustomNetworkAd(Context context, Map<String, Object> serverInfo,
            Map<String, Object> localInfo);

    public abstract void destory();

    public abstract String getNetworkPlacementId();

    public abstract String getNetworkName();

    public abstract String getNetworkSDKVersion();

    public void notifyATLoadFail(String errorCode, String errorMsg) {
        Log.w(ATSDK.TAG, getNetworkName() + " load failed: [" + errorCode + "] " + errorMsg);
        if (mLoadListener != null) {
            mLoadListener.onAdLoadError(errorCode, errorMsg);
        }
    }

    public void postOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
