/*
 * Process-wide singleton that initializes the Beizi SDK through g_2.a at most once and reads
 * string parameters from AnyThink info maps.
 */
package com.pelnenia.ad.beizi;

import android.content.Context;

import com.beizi.fusion.g_2;

import java.util.Map;

public class BeiziSdkManager {
    private static BeiziSdkManager instance;
    /**
     * Set only after g_2.a returns; adapters check it before creating ads.
     */
    public boolean initialized;

    public static synchronized BeiziSdkManager getInstance() {
        if (instance == null) {
            instance = new BeiziSdkManager();
        }
        return instance;
    }


    public void init(Context context, String appId) {
        // Once set, later calls are ignored whatever appId they pass.
        if (!initialized) {
            g_2.a(context, appId);
            initialized = true;
        }
    }

    public static String getParam(Map<String, Object> map, String key) {
        // Returns the value's toString(), or null for a missing key or a null value.
        if (map.containsKey(key)) {
            Object obj = map.get(key);
            if (obj != null) {
                return obj.toString();
            }
        }
        return null;
    }
}
