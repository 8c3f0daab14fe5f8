/*
 * Wraps an AnyThink ATRewardVideoAd for one Activity and passes its load, playback, click and
 * reward callbacks to an AdListener. setAdId builds the SDK object on first use and preloads an
 * ad. show(), loadAd() and showAd() run the same three checks (ads enabled, id set, inherited
 * bound flag), then reach showWhenReady(), which plays a ready ad or starts a load. The listener
 * attached by show() plays the ad once it loads. The one from loadAd() only loads, and the later
 * of the two calls decides which applies. The Activity is held weakly, so playback needs it still
 * alive.
 */
package com.pelnenia.ad.library.ad;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.pelnenia.ad.library.AdSdk;
import com.pelnenia.ad.library.interfaces.AdController;
import com.pelnenia.ad.library.interfaces.AdLifecycleObserver;
import com.pelnenia.ad.library.interfaces.AdListener;
import com.pelnenia.ad.library.interfaces.DefaultAdListener;
import com.pelnenia.ad.library.logging.AdLogger;
import com.pelnenia.ad.library.logging.AdViewUtils;

import java.lang.ref.WeakReference;

//激励视频广告
public class RewardVideoAd extends AdLifecycleObserver implements AdController {
    /**
     * Assigned only in setAdId, which also creates rewardVideoAd, so showWhenReady can count on
     * the SDK object once an id is present.
     */
    private String adId;
    private AdListener listener = new DefaultAdListener();
    private ATRewardVideoAd rewardVideoAd;
    /**
     * Weak so this object does not keep the Activity alive; a cleared reference stops playback in
     * showWhenReady.
     */
    private final WeakReference<Activity> activityRef;
    public RewardVideoAd(@NonNull Activity activity) {
        super();
        activityRef = new WeakReference<>(activity);
    }
    /**
     * Creates the SDK object on the first call only; a later id does not replace the one it was
     * built with.
     */
    private void initAd() {
        if(rewardVideoAd == null) {
            rewardVideoAd = new ATRewardVideoAd(AdSdk.application, adId);
        }
    }

    /**
     * 设置广告id
     */
    @Override
    public void setAdId(@NonNull String id) {
        adId = id;
        initAd();
        // Starts a preload unless an ad is ready; until show() or loadAd() attaches an SDK
        // listener, the outcome of this load does not reach the AdListener.
        if(!rewardVideoAd.checkAdStatus().isReady()) {
            rewardVideoAd.load();
            AdLogger.debug("setAdId load");
        }
    }
    /**
     * 设置广告回调
     */
    @Override
    public void setAdListener(@NonNull AdListener listener) {
        // Callbacks read this field when they fire, so swapping it redirects events from loads
        // already running.
        this.listener = listener;
    }

    /**
     * 显示广告
     */
    @Override
    public void show() {
        //当前有没禁用广告
        if(!AdSdk.isAdEnabled()) {
            // When AdSdk.isAdEnabled() is false nothing loads or plays, and the caller gets
            // onLoadTimeout rather than onError.
            listener.onLoadTimeout();
            return;
        }
        //检查广告id
        if(TextUtils.isEmpty(adId)) {
            AdLogger.error("adId is null");
            listener.onError("adId is null");
            return;
        }
        //判断是否绑定
        if(!bound) {
            AdLogger.error("pls execute setFragment() or setActivity()");
            listener.onError("pls execute setFragment() or setActivity()");
            return;
        }
        initAd();
        rewardVideoAd.setAdListener(new ATRewardVideoListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                AdLogger.debug("requestAds onRewardedVideoAdLoaded");
                // Plays the loaded ad only while the inherited resumed flag is set; otherwise it
                // is not played until show() or showAd() is called again.
                if(resumed) {
                    showWhenReady();
                }
            }

            @Override
            public void onRewardedVideoAdFailed(AdError error) {
                // Unlike the interstitial, the message stays empty when the SDK gives no AdError.
                String msg = "";
                if(error != null) {
                    msg = error.getFullErrorInfo();
                }
                listener.onError(msg);
            }

            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo adInfo) {
                AdLogger.debug("onRewardedVideoAdPlayStart");
                // onShow fires when playback starts, with the network id, or 0 when adInfo is
                // null.
                listener.onShow(AdViewUtils.getNetworkFirmId(adInfo));
            }

            @Override
            public void onRewardedVideoAdPlayEnd(ATAdInfo adInfo) {
                AdLogger.debug("onRewardedVideoAdPlayEnd");
            }

            // A play failure reaches the AdListener as an error, like a failed load.
            @Override
            public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo adInfo) {
                AdLogger.debug("onRewardedVideoAdPlayFailed");
                listener.onError(adError != null ? adError.getFullErrorInfo() : "");
            }

            @Override
            public void onRewardedVideoAdClosed(ATAdInfo adInfo) {
                AdLogger.debug("onRewardedVideoAdClosed");
                listener.onClose(AdViewUtils.getNetworkFirmId(adInfo));
            }

            @Override
            public void onRewardedVideoAdPlayClicked(ATAdInfo adInfo) {
                AdLogger.debug("onRewardedVideoAdPlayClicked");
                // Clicks are forwarded here, while InterstitialAd only logs them.
                listener.onClick(AdViewUtils.getNetworkFirmId(adInfo));
            }
            @Override
            public void onReward(ATAdInfo adInfo) {
                AdLogger.debug("onReward");
                // The reward is reported through its own callback, separate from onClose.
                listener.onReward(AdViewUtils.getNetworkFirmId(adInfo));
            }
        });
        // Plays a ready ad now, or starts a load that the loaded handler above plays.
        showWhenReady();
    }

    /**
     * 加载广告（预加载）
     */
    public void loadAd() {
        if(!AdSdk.isAdEnabled()) {
            listener.onLoadTimeout();
            return;
        }
        //检查广告id
        if(TextUtils.isEmpty(adId)) {
            AdLogger.error("adId is null");
            listener.onError("adId is null");
            return;
        }
        if(!bound) {
            AdLogger.error("pls execute setFragment() or setActivity()");
            listener.onError("pls execute setFragment() or setActivity()");
            return;
        }
        initAd();
        // Overwrites the listener from show(), which turns off autoplay for loads that finish
        // after this call.
        rewardVideoAd.setAdListener(new ATRewardVideoListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                AdLogger.debug("attach onRewardedVideoAdLoaded");
            }

            @Override
            public void onRewardedVideoAdFailed(AdError error) {
                String msg = "";
                if(error != null) {
                    msg = error.getFullErrorInfo();
                }
                listener.onError(msg);
            }

            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo adInfo) {
                AdLogger.debug("onRewardedVideoAdPlayStart");
                listener.onShow(AdViewUtils.getNetworkFirmId(adInfo));
            }

            @Override
            public void onRewardedVideoAdPlayEnd(ATAdInfo adInfo) {
                AdLogger.debug("onRewardedVideoAdPlayEnd");
            }

            @Override
            public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo adInfo) {
                AdLogger.debug("onRewardedVideoAdPlayFailed");
                listener.onError(adError != null ? adError.getFullErrorInfo() : "");
            }

            @Override
            public void onRewardedVideoAdClosed(ATAdInfo adInfo) {
                AdLogger.debug("onRewardedVideoAdClosed");
                listener.onClose(AdViewUtils.getNetworkFirmId(adInfo));
            }

            @Override
            public void onRewardedVideoAdPlayClicked(ATAdInfo adInfo) {
                AdLogger.debug("onRewardedVideoAdPlayClicked");
                listener.onClick(AdViewUtils.getNetworkFirmId(adInfo));
            }
            @Override
            public void onReward(ATAdInfo adInfo) {
                AdLogger.debug("onReward");
                listener.onReward(AdViewUtils.getNetworkFirmId(adInfo));
            }
        });
        // Requests a load even when an ad is already ready.
        rewardVideoAd.load();
    }

    /**
     * 显示广告（如果已预加载则立刻显示）
     */
    public void showAd() {
        if(!AdSdk.isAdEnabled()) {
            listener.onLoadTimeout();
            return;
        }
        //检查广告id
        if(TextUtils.isEmpty(adId)) {
            AdLogger.error("adId is null");
            listener.onError("adId is null");
            return;
        }
        if(!bound) {
            AdLogger.error("pls execute setFragment() or setActivity()");
            listener.onError("pls execute setFragment() or setActivity()");
            return;
        }
        showWhenReady();
    }

    private void showWhenReady() {
        AdLogger.debug("showVideo " + rewardVideoAd.checkAdStatus().isReady());
        // Not ready: a load starts and this returns without calling the AdListener.
        if(!rewardVideoAd.checkAdStatus().isReady()) {
            rewardVideoAd.load();
            AdLogger.debug("showVideo load");
        } else {
            // A collected Activity means nothing plays and no callback fires.
            Activity activity = activityRef.get();
            if(activity != null) {
                rewardVideoAd.show(activity);
            }
        }
    }
}
