// Stand-in for the AnyThink ad SDK (com.anythink.*), written for this project: how a custom network adapter reports its load.
package com.anythink.core.api;

public interface ATCustomLoadListener {
    void onAdCacheLoaded(Object... ads);

    void onAdLoadError(String errorCode, String errorMsg);
}
