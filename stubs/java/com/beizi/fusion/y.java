// Stand-in for the Beizi ad SDK (com.beizi.fusion), written for this project: splash ad.
// Loads no ad: a(width, height) reports failure through onAdFailedToLoad on the main looper.
package com.beizi.fusion;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

public class y {
    private final String unitId;
    private final a_2 listener;

    public y(Context context, View skipView, String unitId, a_2 listener, int timeoutMs) {
        this.unitId = unitId;
        this.listener = listener;
    }

    /** Load an ad of the given size in pixels. */
    public void a(int widthPx, int heightPx) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdFailedToLoad(g_2.NO_FILL);
            }
        });
    }

    /** Show the loaded ad in the container; nothing is loaded in this build. */
    public void a(FrameLayout container) {
        Log.w(g_2.TAG, "splash " + unitId + ": no ad loaded to show");
    }

    /** Price of the loaded ad (cents); 0 as nothing was loaded. */
    public int c() {
        return 0;
    }
}
