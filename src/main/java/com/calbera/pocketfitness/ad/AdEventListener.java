/*
 * Subclasses override the four empty hooks, and the ad library calls the overridden
 * DefaultAdListener methods, which log statistics and forward to those hooks. Whether the ad is
 * suppressed is decided once, in the constructor, from UserPrefs.isFormalUser on the ad library's
 * application, and that choice is kept in vipNoAd for the listener's whole life.
 */
package com.calbera.pocketfitness.ad;

import android.os.Handler;
import android.os.Looper;

import com.calbera.pocketfitness.analytics.AbstractStatistics;
import com.calbera.pocketfitness.analytics.UmengStatistics;
import com.calbera.pocketfitness.model.AdConfigModel;
import com.calbera.pocketfitness.utils.UserPrefs;
import com.pelnenia.ad.library.AdSdk;
import com.pelnenia.ad.library.interfaces.DefaultAdListener;

/**
 * Ad callbacks of one configured ad: reports show, click and close with the ad's name, maps the
 * ad views' callbacks onto the hooks onAdDismissed / onAdFailed / onAdTimeout, and for a VIP user
 * calls onVipNoAd once and ignores the ad's further callbacks.
 */
public class AdEventListener extends DefaultAdListener {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected final AdConfigModel.Ad ad;
    /**
     * Stays as the constructor set it; a later change of the user's status does not reach this
     * listener.
     */
    private boolean vipNoAd;

    public AdEventListener(AdConfigModel.Ad ad) {
        this.ad = ad;
        // Before the ad library has an application, the user is never treated as VIP here.
        if (AdSdk.application != null && UserPrefs.isFormalUser(AdSdk.application)) {
            vipNoAd = true;
            // Posted, so the owner has attached this listener before it hears of it.
            MAIN.post(this::onVipNoAd);
        }
    }

    private String adName() {
        // Statistics get an empty label when no ad was given.
        return ad == null ? "" : ad.name;
    }

    @Override
    public void onShow(int type) {
        // The superclass is called first on every callback, whatever vipNoAd says.
        super.onShow(type);
        if (!vipNoAd) {
            UmengStatistics.getInstance().logEventWithLabel("AD_SHOW", adName());
        }
    }

    @Override
    public void onClick(int type) {
        super.onClick(type);
        if (!vipNoAd) {
            UmengStatistics.getInstance().logEventWithLabel("AD_CLICK", adName());
        }
    }

    @Override
    public void onClose(int type) {
        super.onClose(type);
        if (!vipNoAd) {
            onAdDismissed();
        }
    }

    @Override
    public void onError(String errorMsg) {
        super.onError(errorMsg);
        if (!vipNoAd) {
            onAdFailed(errorMsg);
        }
    }

    /** Ads switched off in the ad library end like a timeout. */
    @Override
    public void onLoadTimeout() {
        super.onLoadTimeout();
        // Routed through onTimeout, so the vipNoAd check and the onAdTimeout hook apply in one
        // place.
        onTimeout();
    }

    @Override
    public void onTimeout() {
        super.onTimeout();
        if (!vipNoAd) {
            // No timeout length reaches this path, so the hook gets 0.
            onAdTimeout(0);
        }
    }

    /** No ad for a VIP user; ends like a skip unless overridden. */
    public void onVipNoAd() {
        onAdSkipped();
    }

    public void onAdDismissed() {
    }

    public void onAdFailed(String error) {
    }

    public void onAdSkipped() {
    }

    public void onAdTimeout(int timeout) {
    }

    /** Reports why the user closed the ad (a CloseAdDialog reason). */
    public void reportClose(String reason) {
        // Unlike the callbacks above, this report is not gated by vipNoAd.
        UmengStatistics.getInstance().logEventWithParams("AD_CLOSE",
                AbstractStatistics.createEntry("name", adName()),
                AbstractStatistics.createEntry("reason", reason));
    }
}
