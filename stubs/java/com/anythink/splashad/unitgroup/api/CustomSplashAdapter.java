// Stand-in for the AnyThink ad SDK (com.anythink.*), written for this project: base of a custom splash network adapter.
// Nothing in this build's stand-in SDK loads adapters; the class lets the app's adapters compile and run alone.
package com.anythink.splashad.unitgroup.api;

import android.app.Activity;
import android.view.ViewGroup;

import com.anythink.core.api.ATBaseAdAdapter;

public abstract class CustomSplashAdapter extends ATBaseAdAdapter {
    protected CustomSplashEventListener mImpressionListener;

    public abstract void show(Activity activity, ViewGroup container);

    public abstract boolean isAdReady();

    /** 0: this placement takes no mixed-format (non-splash) ads. */
    public int getMixedFormatAdType() {
        return 0;
    }
}
