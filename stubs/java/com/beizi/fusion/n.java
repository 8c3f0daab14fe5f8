// Stand-in for the Beizi ad SDK (com.beizi.fusion), written for this project: express native ad.
// Loads no ad: a(width, height) reports failure through o.a(int) on the main looper.
package com.beizi.fusion;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class n {
    private final String unitId;
    private o listener;

    public n(Context context, String unitId, o listener, int timeoutMs, int modelType) {
        this.unitId = unitId;
        this.listener = listener;
    }

    /** Load an ad of the given width (dp) and height (0 = automatic). */
    public void a(float widthDp, int heightDp) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.a(g_2.NO_FILL);
            }
        });
    }

    /** Resume. */
    public void a() {
    }

    /** Destroy: no further callbacks. */
    public void c() {
        listener = null;
    }

    /** Price of the loaded ad (cents); 0 as nothing was loaded. */
    public int b() {
        return 0;
    }
}
