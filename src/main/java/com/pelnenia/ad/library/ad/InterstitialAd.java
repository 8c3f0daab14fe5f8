/*
 * Wraps an AnyThink ATInterstitial for one Activity and passes its SDK callbacks on to an
 * AdListener. setAdId builds the SDK object on first use and preloads an ad. show(), loadAd() and
 * showAd() each check that ads are enabled, that an id is set and that the inherited bound flag is
 * set, then share showWhenReady(), which shows a ready ad or else starts a load. Whichever of
 * show() or loadAd() ran last owns the SDK listener, so it decides whether a finished load is
 * shown automatically. The Activity is held weakly, so showing needs it still alive.
 */
package com.pelnenia.ad.library.ad;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.pelnenia.ad.library.AdSdk;
import com.pelnenia.ad.library.interfaces.AdController;
import com.pelnenia.ad.library.interfaces.AdLifecycleObserver;
import com.pelnenia.ad.library.interfaces.AdListener;
import com.pelnenia.ad.library.interfaces.DefaultAdListener;
import com.pelnenia.ad.library.logging.AdLogger;
import com.pelnenia.ad.library.logging.AdViewUtils;

import java.lang.ref.WeakReference;

//插屏广告
public class InterstitialAd extends AdLifecycleObserver implements AdController {
    /**
     * Set only by setAdId, which also builds interstitialAd, so a non-empty id means the SDK
     * object exists by the time showWhenReady runs.
     */
    private String adId;
    /**
     * Starts as a DefaultAdListener so callbacks have a target before setAdListener is called.
     */
    private AdListener listener = new DefaultAdListener();
    private ATInterstitial interstitialAd;
    /**
     * Held weakly so this object does not keep the Activity alive; showWhenReady skips showing
     * once the reference is cleared.
     */
    private final WeakReference<Activity> activityRef;
    public InterstitialAd(@NonNull Activity activity) {
        super();
        activityRef = new WeakReference<>(activity);
    }
    /**
     * Builds the SDK object only once; later calls, even after setAdId gets a new id, keep the
     * object made with the first id.
     */
    private void initAd() {
        if(interstitialAd == null) {
            interstitialAd = new ATInterstitial(AdSdk.application, adId);
        }
    }

    /**
     * 设置广告id
     */
    @Override
    public void setAdId(@NonNull String id) {
        adId = id;
        initAd();
        // Preloads unless an ad is already ready; if show() or loadAd() has not yet attached an
        // SDK listener, the result of this load does not reach the AdListener.
        if(!interstitialAd.checkAdStatus().isReady()) {
            interstitialAd.load();
            AdLogger.debug("setAdId load");
        }
    }
    /**
     * 设置广告回调
     */
    @Override
    public void setAdListener(@NonNull AdListener listener) {
        // The SDK callbacks read this field when they fire, so a new listener also gets events for
        // loads already under way.
        this.listener = listener;
    }

    /**
     * 显示广告
     */
    @Override
    public void show() {
        //当前有没禁用广告
        if(!AdSdk.isAdEnabled()) {
            // When AdSdk.isAdEnabled() is false nothing loads or shows, and the caller gets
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
        // After setAdId this does nothing; it makes sure the SDK object exists before a listener
        // is attached to it.
        initAd();
        interstitialAd.setAdListener(new ATInterstitialListener() {
            @Override
            public void onInterstitialAdLoaded() {
                AdLogger.debug("requestAds onInterstitialAdLoaded");
                // Shows the freshly loaded ad only while the inherited resumed flag is set;
                // otherwise it is not shown until show() or showAd() is called again.
                if(resumed) {
                    showWhenReady();
                }
            }

            @Override
            public void onInterstitialAdLoadFail(AdError adError) {
                AdLogger.debug("requestAds onInterstitialAdLoadFail");
                // Fallback text when the SDK passes no AdError, e.g. adId "p1" gives "requestAdsp1
                // onInterstitialAdLoadFail", with no space after the prefix.
                String msg = "requestAds" + adId + " onInterstitialAdLoadFail";
                if(adError != null) {
                    msg = adError.getFullErrorInfo();
                }
                listener.onError(msg);
            }

            // Clicks are only logged and never reach the AdListener.
            @Override
            public void onInterstitialAdClicked(ATAdInfo adInfo) {
                AdLogger.debug("requestAds onInterstitialAdClicked");
            }

            @Override
            public void onInterstitialAdShow(ATAdInfo adInfo) {
                AdLogger.debug("requestAds onInterstitialAdShow");
                // Passes the network id from the ad info, or 0 when the SDK gives null.
                listener.onShow(AdViewUtils.getNetworkFirmId(adInfo));
            }

            @Override
            public void onInterstitialAdClose(ATAdInfo adInfo) {
                AdLogger.debug("requestAds onInterstitialAdClose");
                listener.onClose(AdViewUtils.getNetworkFirmId(adInfo));
            }

            // Video start and end are only logged.
            @Override
            public void onInterstitialAdVideoStart(ATAdInfo adInfo) {
                AdLogger.debug("requestAds onInterstitialAdVideoStart");
            }

            @Override
            public void onInterstitialAdVideoEnd(ATAdInfo adInfo) {
                AdLogger.debug("requestAds onInterstitialAdVideoEnd");
            }

            @Override
            public void onInterstitialAdVideoError(AdError adError) {
                AdLogger.debug("requestAds onInterstitialAdVideoError");
                // Reuses the load-failure fallback text, so with a null AdError a video error
                // reads the same as a failed load.
                String msg = "requestAds" + adId + " onInterstitialAdLoadFail";
                if(adError != null) {
                    msg = adError.getFullErrorInfo();
                }
                listener.onError(msg);
            }
        });
        // Shows now if an ad is ready; otherwise this starts a load and the loaded callback above
        // shows it.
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
        // Replaces any listener set by show(), which turns off the automatic show for loads that
        // finish after this call.
        interstitialAd.setAdListener(new ATInterstitialListener() {
            @Override
            public void onInterstitialAdLoaded() {
                AdLogger.debug("attach onInterstitialAdLoaded");
            }

            @Override
            public void onInterstitialAdLoadFail(AdError adError) {
                AdLogger.debug("requestAds onInterstitialAdLoadFail");
                String msg = "requestAds" + adId + " onInterstitialAdLoadFail";
                if(adError != null) {
                    msg = adError.getFullErrorInfo();
                }
                listener.onError(msg);
            }

            @Override
            public void onInterstitialAdClicked(ATAdInfo adInfo) {
                AdLogger.debug("requestAds onInterstitialAdClicked");
            }

            @Override
            public void onInterstitialAdShow(ATAdInfo adInfo) {
                AdLogger.debug("requestAds onInterstitialAdShow");
                listener.onShow(AdViewUtils.getNetworkFirmId(adInfo));
            }

            @Override
            public void onInterstitialAdClose(ATAdInfo adInfo) {
                AdLogger.debug("requestAds onInterstitialAdClose");
                listener.onClose(AdViewUtils.getNetworkFirmId(adInfo));
            }

            @Override
            public void onInterstitialAdVideoStart(ATAdInfo adInfo) {
                AdLogger.debug("requestAds onInterstitialAdVideoStart");
            }

            @Override
            public void onInterstitialAdVideoEnd(ATAdInfo adInfo) {
                AdLogger.debug("requestAds onInterstitialAdVideoEnd");
            }

            @Override
            public void onInterstitialAdVideoError(AdError adError) {
                AdLogger.debug("requestAds onInterstitialAdVideoError");
                String msg = "requestAds" + adId + " onInterstitialAdLoadFail";
                if(adError != null) {
                    msg = adError.getFullErrorInfo();
                }
                listener.onError(msg);
            }
        });
        // Loads even when an ad is already ready, unlike setAdId.
        interstitialAd.load();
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
        // Readiness is queried twice: once for the log and once for the branch.
        AdLogger.debug("showInterstitialAD " + interstitialAd.checkAdStatus().isReady());
        if(!interstitialAd.checkAdStatus().isReady()) {
            // Not ready: a load starts and this returns without any AdListener callback; only the
            // listener from show() shows the ad when the load ends.
            interstitialAd.load();
            AdLogger.debug("showInterstitialAD load");
        } else {
            // If the Activity has been collected, nothing is shown and no callback fires.
            Activity activity = activityRef.get();
            if(activity != null) {
                interstitialAd.show(activity);
            }
        }
    }
}
