// Stand-in for the AnyThink ad SDK (com.anythink.*), written for this project.
package com.anythink.splashad.unitgroup.api;

public interface CustomSplashEventListener {
    void onSplashAdShow();

    void onSplashAdDismiss();

    void onSplashAdClicked();
}
