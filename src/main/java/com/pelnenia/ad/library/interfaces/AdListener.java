/*
 * Callbacks through which an ad reports its events, most carrying an int type.
 */
package com.pelnenia.ad.library.interfaces;

public interface AdListener {

    void onLoadTimeout();

    void onShow(int type);

    void onError(String errorMsg);

    void onTimeout();


    void onClose(int type);

    void onClick(int type);

    void onReward(int type);
}
