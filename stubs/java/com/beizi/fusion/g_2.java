// Stand-in for the Beizi ad SDK (com.beizi.fusion), written for this project. Class and member names are the ones
// the app's code uses. SDK entry: a(Context, appId) initialises, b() gives the SDK version.
package com.beizi.fusion;

import android.content.Context;
import android.util.Log;

public final class g_2 {
    static final String TAG = "BeiziStandIn";
    /** Error code every load of this stand-in reports: no ad to give. */
    static final int NO_FILL = 3001;
    private static String appId;

    private g_2() {
    }

    public static void a(Context context, String appId) {
        g_2.appId = appId;
        Log.i(TAG, "init appId=" + appId + " (stand-in, serves no ads)");
    }

    public static String b() {
        return "stand-in";
    }
}
