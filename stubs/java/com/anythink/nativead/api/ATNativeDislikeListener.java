// Stand-in for the AnyThink ad SDK (com.anythink.*), written for this project.
package com.anythink.nativead.api;

import com.anythink.core.api.ATAdInfo;

public interface ATNativeDislikeListener {
    void onAdCloseButtonClick(ATNativeAdView view, ATAdInfo adInfo);
}
