// Stand-in for the AnyThink ad SDK (com.anythink.*), written for this project.
// Loads no ad: makeAdRequest() reports no-fill on the main looper; getNativeAd() gives null.
package com.anythink.nativead.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.AdError;

public class ATNative {
    private final String placementId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ATNativeNetworkListener listener;

    public ATNative(Context context, String placementId, ATNativeNetworkListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void setAdListener(ATNativeNetworkListener listener) {
        this.listener = listener;
    }

    /**
     * Always reports not ready, unlike the SDK, which reports ready while a loaded ad is cached.
     */
    public ATAdStatusInfo checkAdStatus() {
        return new ATAdStatusInfo(false);
    }

    public void makeAdRequest() {
        handler.post(() -> {
            if (listener != null) {
                listener.onNativeAdLoadFail(AdError.noFill(placementId));
            }
        });
    }

    public NativeAd getNativeAd() {
        return null;
    }
}
