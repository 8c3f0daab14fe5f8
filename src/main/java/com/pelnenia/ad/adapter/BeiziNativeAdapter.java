/*
 * Adapts the Beizi native ad to the AnyThink custom-native contract, for both plain loads and
 * client-side bidding. startBiddingRequest sets isBidding and then reuses loadCustomNetworkAd,
 * which reads appid and unitid from serverInfo, initializes the shared BeiziSdkManager, and posts
 * ad creation to the main thread. The BeiziExpressNativeAd callback sends success to the bidding
 * listener or the load listener depending on isBidding, and sends failure to notifyATLoadFail.
 */
package com.pelnenia.ad.adapter;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.anythink.core.api.ATAdConst;
import com.anythink.core.api.ATBiddingListener;
import com.anythink.core.api.ATBiddingResult;
import com.anythink.nativead.unitgroup.api.CustomNativeAdapter;
import com.beizi.fusion.g_2;
import com.beizi.fusion.n;
import com.pelnenia.ad.beizi.BeiziExpressNativeAd;
import com.pelnenia.ad.beizi.BeiziSdkManager;
import com.pelnenia.ad.library.logging.AdLogger;

import java.util.Map;

public class BeiziNativeAdapter extends CustomNativeAdapter {
    Context context;
    BeiziExpressNativeAd nativeAd;
    String placementId = "";
    /**
     * Decides where onAdLoaded reports: true gives a bid result, false a plain cache-loaded event;
     * only startBiddingRequest sets it.
     */
    boolean isBidding = false;

    @Override
    public boolean startBiddingRequest(Context context, Map<String, Object> serverInfo, Map<String, Object> localInfo, ATBiddingListener biddingListener) {
        isBidding = true;
        loadCustomNetworkAd(context, serverInfo, localInfo);
        return true;
    }

    @Override
    public void loadCustomNetworkAd(Context context, Map<String, Object> serverInfo, Map<String, Object> localInfo) {
        AdLogger.debugWithTag("anythink", "beizi " + (Looper.getMainLooper() == Looper.myLooper()) + "  " + Thread.currentThread().getName());
        String appId = null;
        // getParam returns null for a missing key or null value, so those cases reach the empty
        // check below; the catch covers a null map.
        try {
            appId = BeiziSdkManager.getParam(serverInfo, "appid");
            placementId = BeiziSdkManager.getParam(serverInfo, "unitid");
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(placementId)) {
            notifyATLoadFail("", "init sdk params is null");
            return;
        }

        // init does nothing after the first success, so the appId of the first caller stays in
        // effect for the whole process.
        BeiziSdkManager.getInstance().init(context, appId);
        if (BeiziSdkManager.getInstance().initialized) {
            // Keeps the application context rather than the caller's, so the ad does not hold on
            // to an Activity.
            this.context = context.getApplicationContext();
            postOnMainThread(()-> createNativeAdOnMainThread());
        } else {
            notifyATLoadFail("", "Beizi sdk init fail");
        }
    }

    private void createNativeAdOnMainThread() {
            createNativeAd();
    }

    private void createNativeAd() {
        nativeAd = new BeiziExpressNativeAd(context, placementId, new BeiziExpressNativeAd.LoadCallback() {
            @Override
            public void onAdLoaded(n beiziNativeAd) {
                if (isBidding) {
                    if (mBiddingListener != null) {
                        // Reports beiziNativeAd.b() as the first success argument, the current
                        // time in millis as a string, and RMB cents as the currency; the wrapper
                        // is passed as the cached ad.
                        mBiddingListener.onC2SBiddingResultWithCache(ATBiddingResult.success(beiziNativeAd.b(), "" + System.currentTimeMillis(), null, ATAdConst.CURRENCY.RMB_CENT), nativeAd);
                    }
                } else {
                    if (mLoadListener != null) {
                        mLoadListener.onAdCacheLoaded(nativeAd);
                    }
                }
            }

            @Override
            public void onAdFailed(int code) {
                // The numeric Beizi code becomes the error code string, in both bidding and
                // plain-load mode.
                notifyATLoadFail("" + code, "BeiziNativeAdapter loadExpressNativeAd fail ");
            }
        });
    }

    @Override
    public void destory() {

    }

    @Override
    public String getNetworkPlacementId() {
        // Empty until a load reads unitid, and null if that key was missing.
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
}
