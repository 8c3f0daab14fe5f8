/*
 * Adapts a Beizi splash ad to the AnyThink custom-splash contract. A load needs an Activity
 * context and runs on the main thread: it reads appid and unitid, initializes BeiziSdkManager,
 * records the screen size, and builds a y with this adapter as an argument. onAdLoaded marks the
 * ad ready and reports it as a bid or a cache load depending on isBidding, while onAdShown,
 * onAdClosed and onAdClicked forward to the impression listener. show adds a full-size FrameLayout
 * to the host container and hands it to splashAd.
 */
package com.pelnenia.ad.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdConst;
import com.anythink.core.api.ATBiddingListener;
import com.anythink.core.api.ATBiddingResult;
import com.anythink.splashad.unitgroup.api.CustomSplashAdapter;
import com.beizi.fusion.a_2;
import com.beizi.fusion.g_2;
import com.beizi.fusion.y;
import com.pelnenia.ad.beizi.BeiziSdkManager;

import java.util.Map;

public class BeiziSplashAdapter extends CustomSplashAdapter implements a_2 {
    /**
     * Set by startBiddingRequest before its early return, so it stays true even when that request
     * is declined.
     */
    boolean isBidding = false;
    private String placementId = null;
    /**
     * Both sizes stay -1 until a load reads the display metrics.
     */
    private int screenWidth = -1;
    private int screenHeight = -1;
    private y splashAd;

    /**
     * False from the start of each load until onAdLoaded; isAdReady returns it directly.
     */
    private boolean ready;


    @Override
    public void show(final Activity activity, final ViewGroup container) {
        // Does nothing when no load has created splashAd or after destory cleared it.
        if (BeiziSdkManager.getInstance().initialized && splashAd != null) {
            // A new FrameLayout filling the container is added on each call, so repeated show
            // calls add one layout each.
            FrameLayout frameLayout = new FrameLayout(container.getContext());
            container.addView(frameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            splashAd.a(frameLayout);
        }
    }

    @Override
    public boolean startBiddingRequest(Context context, Map<String, Object> serverInfo, Map<String, Object> localInfo, ATBiddingListener biddingListener) {
        isBidding = true;
        // When getMixedFormatAdType() returns 0 the request is declined with false and nothing is
        // loaded.
        if (getMixedFormatAdType() == 0) {
            return false;
        }
        loadCustomNetworkAd(context, serverInfo, localInfo);
        return true;
    }

    @Override
    public void loadCustomNetworkAd(final Context context, final Map<String, Object> params, final Map<String, Object> localParams) {
        // Checked before posting, so a non-Activity context fails at once without touching the
        // SDK.
        if (!(context instanceof Activity)) {
            notifyATLoadFail("", "Beizi: context must be activity");
            return;
        }
        postOnMainThread(new Runnable() {
            @Override
            public void run() {
                String appId = null;
                try {
                    appId = BeiziSdkManager.getParam(params, "appid");
                } catch (Exception e) {
                }
                if (TextUtils.isEmpty(appId)) {
                    notifyATLoadFail("", "init sdk params is null");
                    return;
                }
                BeiziSdkManager.getInstance().init(context, appId);
                // Full-screen pixel size from the context's metrics, passed to splashAd.a right
                // after construction.
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                screenWidth = dm.widthPixels;
                screenHeight = dm.heightPixels;

                // unitid is read after init, so a missing unitid still leaves the SDK initialized
                // for later loads.
                try {
                    placementId = BeiziSdkManager.getParam(params, "unitid");
                } catch (Exception e) {
                }
                if (TextUtils.isEmpty(placementId)) {
                    notifyATLoadFail("", "init sdk params is null");
                    return;
                }
                // Cleared before creating a new ad so isAdReady cannot report a previous load.
                ready = false;
                if(BeiziSdkManager.getInstance().initialized) {
                    splashAd = new y(context, null, placementId, BeiziSplashAdapter.this, 5000);
                    splashAd.a(screenWidth, screenHeight);

                }else{
                    notifyATLoadFail("", "Bezi sdk init fail");
                }
            }
        });
    }

    @Override
    public void destory() {
        // Only drops the reference; show then does nothing until another load.
        splashAd = null;
    }

    @Override
    public String getNetworkPlacementId() {
        return placementId;
    }

    @Override
    public String getNetworkName() {
        return "Beizi";
    }

    @Override
    public String getNetworkSDKVersion() {
        return g_2.b();
    }


    @Override
    public boolean isAdReady() {
        return ready;
    }

    @Override
    public void onAdLoaded() {
        ready = true;
        if (isBidding) {
            if (mBiddingListener != null) {
                // With splashAd null the first argument is -1; the cached-ad argument is null
                // rather than an ad object.
                mBiddingListener.onC2SBiddingResultWithCache(ATBiddingResult.success(splashAd != null ? splashAd.c() : -1, "" + System.currentTimeMillis(), null, ATAdConst.CURRENCY.RMB_CENT), null);
            }
        } else {
            if (mLoadListener != null) {
                mLoadListener.onAdCacheLoaded();
            }
        }
    }

    @Override
    public void onAdTick(long millisLeft) {

    }

    @Override
    public void onAdShown() {
        if (mImpressionListener != null) {
            mImpressionListener.onSplashAdShow();
        }
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // The numeric code becomes the error code string passed to notifyATLoadFail.
        notifyATLoadFail(String.valueOf(errorCode), "Beizi splash onAdFailedToLoad.");
    }

    @Override
    public void onAdClosed() {
        if (mImpressionListener != null) {
            mImpressionListener.onSplashAdDismiss();
        }
    }

    @Override
    public void onAdClicked() {
        if (mImpressionListener != null) {
            mImpressionListener.onSplashAdClicked();
        }
    }
}
