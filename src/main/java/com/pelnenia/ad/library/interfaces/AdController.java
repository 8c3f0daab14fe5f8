/*
 * Declares an ad handle that accepts a listener and an id, and shows.
 */
package com.pelnenia.ad.library.interfaces;

import org.jetbrains.annotations.NotNull;

public interface AdController {

    void setAdListener(@NotNull AdListener listener);

    void setAdId(@NotNull String adId);

    void show();
}
