/*
 * Implements each listener callback by only writing a debug log line, giving a listener that does
 * nothing but keeps events visible in logs.
 */
package com.pelnenia.ad.library.interfaces;

import com.pelnenia.ad.library.logging.AdLogger;

/**
 * Subclasses can override just the callbacks they care about, and the rest keep logging.
 */
public class DefaultAdListener implements AdListener {

    @Override
    public void onLoadTimeout() {
        AdLogger.debug("DefaultAdListener   onAdLoadTimeout");
    }

    @Override
    public void onShow(int type) {
        AdLogger.debug("DefaultAdListener   show " + type);
    }

    @Override
    public void onError(String errorMsg) {
        // errorMsg is concatenated as is, so a null message is logged as the text null.
        AdLogger.debug("DefaultAdListener   error " + errorMsg);
    }

    @Override
    public void onTimeout() {
        AdLogger.debug("DefaultAdListener   timeout");
    }

    @Override
    public void onClose(int type) {
        AdLogger.debug("DefaultAdListener   close" + type);
    }

    @Override
    public void onClick(int type) {
        AdLogger.debug("DefaultAdListener   click " + type);
    }

    @Override
    public void onReward(int type) {
        AdLogger.debug("DefaultAdListener   reward " + type);
    }

}
