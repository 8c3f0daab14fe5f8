// Stand-in for the AnyThink ad SDK (com.anythink.*), written for this project: the content of a self-rendered native ad.
package com.anythink.nativead.api;

import android.graphics.Bitmap;
import android.view.View;

public interface ATNativeMaterial {
    String getTitle();

    String getDescriptionText();

    String getIconImageUrl();

    View getAdIconView();

    String getCallToActionText();

    String getMainImageUrl();

    int getMainImageHeight();

    int getMainImageWidth();

    String getAdChoiceIconUrl();

    Bitmap getAdLogo();

    String getAdFrom();

    String getDomain();

    View getAdMediaView(Object... params);
}
