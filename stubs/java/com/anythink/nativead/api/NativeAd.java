// Stand-in for the AnyThink ad SDK (com.anythink.*), written for this project: one loaded native ad.
// ATNative never hands one out in this build (no ads are served); the class keeps the app's rendering code compiling.
package com.anythink.nativead.api;

import android.view.View;
import android.view.ViewGroup;

public class NativeAd {
    private ATNativeMaterial material;
    private final boolean nativeExpress;
    private ATNativeDislikeListener dislikeListener;
    private ATNativeEventExListener eventListener;

    NativeAd(ATNativeMaterial material, boolean nativeExpress) {
        this.material = material;
        this.nativeExpress = nativeExpress;
    }

    public boolean isNativeExpress() {
        return nativeExpress;
    }

    public ATNativeMaterial getAdMaterial() {
        return material;
    }

    public void setDislikeCallbackListener(ATNativeDislikeListener listener) {
        dislikeListener = listener;
    }

    public void setNativeEventListener(ATNativeEventExListener listener) {
        eventListener = listener;
    }

    public void renderAdContainer(ATNativeAdView container, View adLayout) {
        if (container != null && adLayout != null && adLayout.getParent() == null) {
            container.addView(adLayout);
        }
    }

    /**
     * Wires only the close view, to the dislike listener with null ad info; the SDK also binds the
     * click views, logo and choice layout.
     */
    public void prepare(ATNativeAdView container, ATNativePrepareExInfo info) {
        if (info != null && info.closeView != null && dislikeListener != null) {
            info.closeView.setOnClickListener(v -> dislikeListener.onAdCloseButtonClick(container, null));
        }
    }

    public void destory() {
        material = null;
        dislikeListener = null;
        eventListener = null;
    }
}
