/*
 * Shows an AnyThink splash ad inside this view, and raises onTimeout if it is not closed in time.
 * show() checks the SDK flag, the id and the lifecycle binding, then posts showAd, which creates
 * the ATSplashAd once and either shows it or starts a load. A finished load shows the ad only
 * while the owner is resumed; otherwise it sets pendingShow, which onResume uses. A single timeout
 * runnable on the main handler is restarted by scheduleClose. Clicks, dismissal and destruction
 * cancel it.
 */
package com.pelnenia.ad.library.ad.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATNetworkConfirmInfo;
import com.anythink.core.api.AdError;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdExtraInfo;
import com.anythink.splashad.api.ATSplashExListener;
import com.pelnenia.ad.library.AdSdk;
import com.pelnenia.ad.library.logging.AdLogger;
import com.pelnenia.ad.library.logging.AdViewUtils;
import com.pelnenia.ad.library.interfaces.AdController;
import com.pelnenia.ad.library.interfaces.DefaultAdListener;
import com.pelnenia.ad.library.interfaces.AdListener;

import java.util.HashMap;

public class SplashAdView extends AdFrameLayout implements AdController {

  private final Handler handler = new Handler(Looper.getMainLooper());
  private String adId;
  private ATSplashAd splashAd;
  private AdListener listener = new DefaultAdListener();
  /**
   * Milliseconds before closeRunnable fires; the default 7000 is seven seconds.
   */
  private long maxJumpDelay = 7000;
  private boolean pendingShow;
  /**
   * Fires listener.onTimeout once the delay passes with no click, dismissal or destroy in between.
   */
  private final Runnable closeRunnable = new Runnable() {
    @Override
    public void run() {
      listener.onTimeout();
      AdLogger.debug("run closeAdRunnable");
    }
  };
  private final ATSplashExListener splashListener = new ATSplashExListener() {
    @Override
    public void onAdLoaded(boolean isTimeout) {
      AdLogger.debug("splash ad onAdLoaded");
      showAfterResume();
    }

    @Override
    public void onAdLoadTimeout() {
      AdLogger.debug("splash ad onAdLoadTimeout");
      scheduleClose();
    }

    @Override
    public void onNoAdError(AdError error) {
      AdLogger.debug("splash ad onNoAdError");
      listener.onError(error != null ? error.toString() : "");
    }

    @Override
    public void onAdShow(ATAdInfo atAdInfo) {
      AdLogger.debug("splash ad onAdShow");
      // Restarts the timer, so with the default the timeout comes seven seconds after the ad
      // appears rather than after the load.
      scheduleClose();
      listener.onShow(AdViewUtils.getNetworkFirmId(atAdInfo));
    }

    @Override
    public void onAdClick(ATAdInfo atAdInfo) {
      AdLogger.debug("splash ad onAdClick");
      handler.removeCallbacks(closeRunnable);
      listener.onClick(AdViewUtils.getNetworkFirmId(atAdInfo));
    }

    @Override
    public void onAdDismiss(ATAdInfo atAdInfo, ATSplashAdExtraInfo splashAdExtraInfo) {
      AdLogger.debug("splash ad onAdDismiss");
      listener.onClose(AdViewUtils.getNetworkFirmId(atAdInfo));
      handler.removeCallbacks(closeRunnable);
    }

    @Override
    public void onDeeplinkCallback(ATAdInfo atAdInfo, boolean isSuccess) {
      AdLogger.debug("splash ad onDeeplinkCallback");
    }

    @Override
    public void onDownloadConfirm(Context context, ATAdInfo atAdInfo, ATNetworkConfirmInfo atNetworkConfirmInfo) {
      AdLogger.debug("splash ad onDownloadConfirm");
    }
  };

  public SplashAdView(@NonNull Context context) {
    super(context);
  }

  public SplashAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  public SplashAdView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public void setAdId(@NonNull String adId) {
    this.adId = adId;
  }

  @Override
  public void setAdListener(@NonNull AdListener listener) {
    this.listener = listener;
  }

  public final void setMaxJumpDelayed(long delayed) {
    this.maxJumpDelay = delayed;
  }

  private void showAd() {
    if (splashAd == null) {
      // Created once. The size passed in is this view's width and height when showAd runs, so a
      // view not yet laid out passes 0 for both.
      splashAd = new ATSplashAd(getContext(), adId, splashListener);
      HashMap<String, Object> localMap = new HashMap<>();
      localMap.put("key_width", getWidth());
      localMap.put("key_height", getHeight());
      localMap.put("ad_click_confirm_status", false);
      splashAd.setLocalExtra(localMap);
      AdLogger.debug("show " + getWidth() + " " + getHeight() + " ");
    }
    if (splashAd.isAdReady()) {
      // Without an Activity context a ready ad is not shown and no timer starts.
      if (getContext() instanceof Activity) {
        splashAd.show((Activity) getContext(), this);
      }
    } else {
      splashAd.loadAd();
      // The timer covers the load: if no callback shows the ad in time, onTimeout fires.
      scheduleClose();
    }
  }

  @Override
  public void show() {
    if (!AdSdk.isAdEnabled()) {
      listener.onLoadTimeout();
      return;
    }
    if (TextUtils.isEmpty(adId)) {
      AdLogger.error("adId is null");
      listener.onError("adId is null");
      return;
    }
    // Binding is required because showAfterResume depends on the resumed flag, which only
    // lifecycle callbacks set.
    if (!lifecycleBound) {
      AdLogger.error("pls execute setFragment() or setActivity()");
      listener.onError("pls execute setFragment() or setActivity()");
      return;
    }
    // Deferred through the view's message queue instead of running inline.
    post(this::showAd);
  }

  @Override
  public void onResume(@NonNull LifecycleOwner owner) {
    super.onResume(owner);
    // pendingShow is set when the load finished while paused, and serves one resume.
    if (pendingShow) {
      pendingShow = false;
      showAfterResume();
    }
  }

  @Override
  public void onDestroy(@NonNull LifecycleOwner owner) {
    super.onDestroy(owner);
    // Stops a pending timeout from reaching the listener after the owner is gone.
    handler.removeCallbacks(closeRunnable);
  }

  private void showAfterResume() {
    if (resumed) {
      // When the ad is not ready or there is no Activity, only the timer starts, which ends in
      // onTimeout.
      if (splashAd.isAdReady() && getContext() instanceof Activity) {
        splashAd.show((Activity) getContext(), this);
      } else {
        scheduleClose();
      }
    } else {
      pendingShow = true;
    }
  }

  private void scheduleClose() {
    // Removing first keeps at most one pending timeout, measured from the latest call.
    handler.removeCallbacks(closeRunnable);
    handler.postDelayed(closeRunnable, maxJumpDelay);
  }
}
