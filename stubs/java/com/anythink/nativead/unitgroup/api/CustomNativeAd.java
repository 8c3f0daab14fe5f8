// Stand-in for the AnyThink ad SDK (com.anythink.*), written for this project: base of an ad from a custom network adapter.
package com.anythink.nativead.unitgroup.api;

import android.util.Log;
import android.view.View;

public class CustomNativeAd {
    private static final String TAG = "AnyThinkStandIn";

    public View getAdMediaView(Object... params) {
        return null;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void destroy() {
    }

    /**
     * Only logs, while the SDK would pass the click on to the app's native event listener.
     */
    public void notifyAdClicked() {
        Log.d(TAG, getClass().getSimpleName() + " clicked");
    }

    public void notifyAdDislikeClick() {
        Log.d(TAG, getClass().getSimpleName() + " dislike clicked");
    }

    public void notifyAdImpression() {
        Log.d(TAG, getClass().getSimpleName() + " impression");
    }
}
