/*
 * Null-safe helpers: show and hide switch a View between VISIBLE and GONE, which also frees its
 * layout space, and getNetworkFirmId reads the network id from ad info.
 */
package com.pelnenia.ad.library.logging;

import android.view.View;

import com.anythink.core.api.ATAdInfo;

public class AdViewUtils {
    /**
     * 显示广告
     */
    public static void show(View view) {
        if(view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }
    /**
     * 隐藏广告
     */
    public static void hide(View view) {
        if(view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Gives 0 when adInfo is null.
     */
    public static int getNetworkFirmId(ATAdInfo adInfo) {
        return adInfo != null ? adInfo.getNetworkFirmId() : 0;
    }
}
