// Stand-in for the AnyThink ad SDK (com.anythink.*), written for this project.
// Loads no ad: loadAd() reports no-fill through onNoAdError on the main looper; isAdReady() is false.
package com.anythink.splashad.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;

import com.anythink.core.api.AdError;

import java.util.HashMap;
import java.util.Map;

public class ATSplashAd {
    private final String placementId;
    private final ATSplashExListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Object> localExtra = new HashMap<>();

    public ATSplashAd(Context context, String placementId, ATSplashExListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void setLocalExtra(Map<String, Object> extra) {
        localExtra.clear();
        if (extra != null) {
            localExtra.putAll(extra);
        }
    }

    public boolean isAdReady() {
        return false;
    }

    public void loadAd() {
        Log.d("AnyThinkStandIn", "splash " + placementId + " load, extra " + localExtra);
        handler.post(() -> {
            if (listener != null) {
                listener.onNoAdError(AdError.noFill(placementId));
            }
        });
    }

    /**
     * Only logs, while the SDK would show a loaded splash in container: nothing is added to it and
     * no listener method runs.
     */
    public void show(Activity activity, ViewGroup container) {
        Log.w("AnyThinkStandIn", "splash " + placementId + ": no ad ready to show");
    }
}
