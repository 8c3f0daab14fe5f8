// Stand-in for the AnyThink ad SDK (com.anythink.*), written for this project.
package com.anythink.core.api;

public interface ATBiddingListener {
    /** cachedAd: the ad object kept with the bid, or null. */
    void onC2SBiddingResultWithCache(ATBiddingResult result, Object cachedAd);
}
