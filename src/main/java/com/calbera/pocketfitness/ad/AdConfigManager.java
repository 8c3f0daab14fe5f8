/*
 * Keeps one AdConfigModel for the process, either handed in by setConfig or parsed lazily from the
 * stored JSON on first read, and filters every slot through the same usable check.
 */
package com.calbera.pocketfitness.ad;

import android.content.Context;
import android.text.TextUtils;

import com.calbera.pocketfitness.model.AdConfigModel;
import com.calbera.pocketfitness.utils.PreferenceUtils;
import com.calbera.pocketfitness.utils.UserPrefs;
import com.google.gson.Gson;

/**
 * The ad configuration fetched at start (kept as JSON under AD_CONFIG) and the usable ad of each
 * slot. A VIP user gets no ad.
 */
public class AdConfigManager {

    private static AdConfigModel config;

    public static void setConfig(AdConfigModel model) {
        config = model;
    }

    public static AdConfigModel getConfig(Context ctx) {
        // A parsed config is kept; while none is stored or it does not parse, every call reads and
        // parses the preference again.
        if (config == null) {
            Object json = PreferenceUtils.get(ctx, PreferenceUtils.adConfig, "");
            if (json != null && !TextUtils.isEmpty((String) json)) {
                try {
                    config = new Gson().fromJson((String) json, AdConfigModel.class);
                } catch (Exception e) {
                    config = null;
                }
            }
        }
        return config;
    }

    private static AdConfigModel.Ad usable(Context ctx, AdConfigModel.AdType type) {
        // The isFormalUser check sits here, so all four slots are empty for such a user.
        if (ctx == null || type == null || UserPrefs.isFormalUser(ctx)) {
            return null;
        }
        AdConfigModel.Ad ad = type.getFirst();
        // Only the first ad of a slot is considered; if it is missing or not available, the slot
        // has no ad.
        return ad != null && ad.isAvailable() ? ad : null;
    }

    public static AdConfigModel.Ad getWakeUpAd(Context ctx) {
        AdConfigModel model = getConfig(ctx);
        return model == null ? null : usable(ctx, model.wakeUpAd);
    }

    public static AdConfigModel.Ad getHotPlanAd(Context ctx) {
        AdConfigModel model = getConfig(ctx);
        return model == null ? null : usable(ctx, model.hotPlanAd);
    }

    public static AdConfigModel.Ad getHotLessonAd(Context ctx) {
        AdConfigModel model = getConfig(ctx);
        return model == null ? null : usable(ctx, model.hotLessonAd);
    }

    public static AdConfigModel.Ad getExcellentClassAd(Context ctx) {
        AdConfigModel model = getConfig(ctx);
        return model == null ? null : usable(ctx, model.excellentClassAd);
    }
}
