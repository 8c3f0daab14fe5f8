/*
 * Holds the app's remote configuration as a process-wide singleton. load() first restores the last
 * saved JSON from preferences, then requests a fresh copy. A successful response replaces both the
 * in-memory model and the saved JSON. getConfig() returns whichever model is current, starting
 * from a default OnlineConfigModel.
 */
package com.calbera.pocketfitness.utils;

import android.content.Context;

import com.calbera.pocketfitness.http.ApiClient;
import com.calbera.pocketfitness.http.ResultCallback;
import com.calbera.pocketfitness.model.OnlineConfigModel;
import com.google.gson.Gson;

public class OnlineConfigManager {

    private static OnlineConfigManager instance;
    private OnlineConfigModel config;
    private boolean loaded = false;

    private OnlineConfigManager() {
        config = new OnlineConfigModel();
    }

    public static OnlineConfigManager getInstance() {
        if (instance == null) {
            synchronized (OnlineConfigManager.class) {
                if (instance == null) {
                    instance = new OnlineConfigManager();
                }
            }
        }

        return instance;
    }

    public void load(Context context) {
        // loaded is set only after a successful fetch, so until then every call re-reads the cache
        // and starts another request.
        if (loaded) {
            return;
        }
        // read cached data
        String cached = (String) PreferenceUtils.get(context, PreferenceUtils.onlineConfigKey, "");
        if (!AppUtils.isNullOrEmptyString(cached)) {
            // JSON that Gson parses to null falls back to a fresh default model.
            config = new Gson().fromJson(cached, OnlineConfigModel.class);
            if (config == null) {
                config = new OnlineConfigModel();
            }
        }

        // 更新缓存
        ApiClient.getInstance().fetchOnlineConfig(new ResultCallback<OnlineConfigModel>() {
            @Override
            public void onSuccess(OnlineConfigModel config) {
                // A null response keeps the current model and leaves loaded false.
                if (config == null) {
                    return;
                }
                OnlineConfigManager.this.config = config;
                String data = new Gson().toJson(OnlineConfigManager.this.config);
                PreferenceUtils.put(context, PreferenceUtils.onlineConfigKey, data);
                loaded = true;
            }
        });
    }

    public static OnlineConfigModel getConfig() {
        return getInstance().config;
    }
}
