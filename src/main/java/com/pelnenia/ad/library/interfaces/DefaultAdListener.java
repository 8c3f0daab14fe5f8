package com.pelnenia.ad.library.interfaces;

import com.pelnenia.ad.library.logging.AdLogger;

/**
 * Logs every callback and does nothing else. Extend it to override only the callbacks that matter;
 * each int argument is logged unchanged.
 */
public class DefaultAdListener implements AdListener {

    @Override
    public void onLoadTimeout() {
        AdLogger.debug("DefaultAdListener   onAdLoadTimeout");
    }

    @Override
    public void onShow(int isCache) {
        AdLogger.debug("DefaultAdListener   show " + isCache);
    }

    @Override
    public void onError(String errorMsg) {
        AdLogger.debug("DefaultAdListener   error " + errorMsg);
    }

    @Override
    public void onTimeout() {
        AdLogger.debug("DefaultAdListener   timeout");
    }

    @Override
    public void onClose(int isCache) {
        AdLogger.debug("DefaultAdListener   close" + isCache);
    }

    @Override
    public void onClick(int isCache) {
        AdLogger.debug("DefaultAdListener   click " + isCache);
    }

    @Override
    public void onReward(int isCache) {
        AdLogger.debug("DefaultAdListener   reward " + isCache);
    }

}
