// Stand-in for the Beizi ad SDK (com.beizi.fusion), written for this project: listener of the splash ad y.
package com.beizi.fusion;

public interface a_2 {
    void onAdLoaded();

    void onAdTick(long millisLeft);

    void onAdShown();

    void onAdFailedToLoad(int errorCode);

    void onAdClosed();

    void onAdClicked();
}
