// Stand-in for the AnyThink ad SDK (com.anythink.*), written for this project from the app's call sites.
// It serves no ads: every load reports no-fill to the listener the app set.
package com.anythink.core.api;

import android.content.Context;
import android.os.Build;
import android.util.Log;

public final class ATSDK {
    static final String TAG = "AnyThinkStandIn";
    private static String appId;
    private static boolean networkLogDebug;

    private ATSDK() {
    }

    /**
     * appKey and context are ignored and nothing is started, while the SDK initialises itself with
     * them; appId is kept only for logging.
     */
    public static void init(Context context, String appId, String appKey) {
        ATSDK.appId = appId;
        Log.i(TAG, "init appId=" + appId + " (stand-in, no ad network)");
    }

    public static void setNetworkLogDebug(boolean debug) {
        networkLogDebug = debug;
    }

    public static void setDebuggerConfig(Context context, String placementId, ATDebuggerConfig config) {
        Log.d(TAG, "debugger config for " + placementId + ": "
                + (config == null ? "none" : String.valueOf(config.getNetworkFirmId())));
    }

    public static void integrationChecking(Context context) {
        Log.i(TAG, "integration check: appId=" + appId + ", no ad network linked in this build");
    }

    public static void testModeDeviceInfo(Context context, DeviceInfoCallback callback) {
        if (callback != null) {
            callback.deviceInfo("{\"brand\":\"" + Build.BRAND + "\",\"model\":\"" + Build.MODEL
                    + "\",\"sdk\":" + Build.VERSION.SDK_INT + ",\"networkLog\":" + networkLogDebug + "}");
        }
    }
}
