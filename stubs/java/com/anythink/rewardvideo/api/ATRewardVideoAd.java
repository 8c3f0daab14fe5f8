// Stand-in for the AnyThink ad SDK (com.anythink.*), written for this project.
// Loads no ad: load() reports no-fill to the current listener on the main looper; nothing is ever ready.
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.AdError;

public class ATRewardVideoAd {
    private final String placementId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ATRewardVideoListener listener;

    public ATRewardVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    public ATAdStatusInfo checkAdStatus() {
        return new ATAdStatusInfo(false);
    }

    public void load() {
        handler.post(() -> {
            if (listener != null) {
                listener.onRewardedVideoAdFailed(AdError.noFill(placementId));
            }
        });
    }

    /**
     * Only logs and calls no listener method, while the SDK would play a loaded video and report
     * its start and the reward.
     */
    public void show(Activity activity) {
        Log.w("AnyThinkStandIn", "reward video " + placementId + ": no ad ready to show");
    }
}
