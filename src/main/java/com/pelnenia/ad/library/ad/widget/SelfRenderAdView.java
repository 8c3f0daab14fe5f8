/*
 * Loads an AnyThink native ad for one ad id and shows it inside a host layout. The layout comes
 * from setAdLayoutId or setAdLayout and is wrapped in a fresh ATNativeAdView, and bindViews looks
 * up its child views by fixed ids. show() creates the loader once, then either renders a ready ad
 * or requests one; the load callback renders it once it arrives. renderAd fills the layout from
 * the ad's material, or hands the whole container over to an express ad. It then registers click,
 * close and logo views through ATNativePrepareExInfo. Impression, click, close and load-failure
 * events are forwarded to the AdListener.
 */
package com.pelnenia.ad.library.ad.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeDislikeListener;
import com.anythink.nativead.api.ATNativeEventExListener;
import com.anythink.nativead.api.ATNativeMaterial;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.nativead.api.ATNativePrepareExInfo;
import com.anythink.nativead.api.NativeAd;
import com.pelnenia.ad.library.AdSdk;
import com.pelnenia.ad.library.R;
import com.pelnenia.ad.library.logging.AdLogger;
import com.pelnenia.ad.library.logging.AdViewUtils;
import com.pelnenia.ad.library.interfaces.AdController;
import com.pelnenia.ad.library.interfaces.DefaultAdListener;
import com.pelnenia.ad.library.interfaces.AdListener;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class SelfRenderAdView extends AdFrameLayout implements AdController {

  private String adId;
  private @DrawableRes int imagePlaceHolder;
  /**
   * -1 is the "no layout yet" value, so the first setAdLayoutId call with a real resource id
   * always inflates.
   */
  private @LayoutRes int adLayoutId = -1;
  /**
   * Starts as a default listener, so events that arrive before setAdListener still have a
   * receiver.
   */
  private AdListener listener = new DefaultAdListener();
  private View adLayout;
  private ATNativeAdView adView;
  private ViewGroup mediaContainer;
  private ImageView mainImage;
  private TextView titleView;
  private TextView descView;
  private View closeView;
  private TextView ctaView;
  private ImageView logoView;
  private View infoLayout;
  // Ad object used for loading ad.
  private ATNative nativeAdLoader;
  // Ad object used for various capabilities of native ad.
  private NativeAd nativeAd;
  // Layout params for the AdChoices icon
  private LayoutParams choiceViewLayoutParams;

  public SelfRenderAdView(@NonNull Context context) {
    super(context);
  }

  public SelfRenderAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  public SelfRenderAdView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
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

  public final void setImagePlaceHolder(@DrawableRes int imagePlaceHolder) {
    this.imagePlaceHolder = imagePlaceHolder;
  }

  /**
   * Does nothing unless the context is an Activity, and it skips a re-inflate when the same id is
   * passed again.
   */
  public final void setAdLayoutId(@LayoutRes int layoutId) {
    if (getContext() instanceof Activity) {
      if (adLayoutId != layoutId) {
        View view =
            (((Activity) getContext()).getLayoutInflater()).inflate(layoutId, this, false);
        adLayoutId = layoutId;
        setAdLayout(view);
        AdLogger.debug("setAdLayout : " + layoutId);
      }
    }
  }

  /**
   * Replaces every child with a new ATNativeAdView that holds only the given layout, then
   * re-resolves the child views used by renderAd.
   */
  public final void setAdLayout(@NotNull  View layout) {
    removeAllViews();
    adView = new ATNativeAdView(getContext());
    addView(adView);
    adLayout = layout;
    adView.removeAllViews();
    adView.addView(layout);
    bindViews(layout);
  }

  public final void setChoiceViewLayout(LayoutParams params) {
    this.choiceViewLayoutParams = params;
  }

  /**
   * Calls AdViewUtils.hide on this container until renderAd shows it. Each id missing from the
   * layout leaves its field null, and renderAd then skips that part.
   */
  private void bindViews(View layout) {
    AdViewUtils.hide(this);
    mediaContainer = layout.findViewById(R.id.ad_img_layout);
    mainImage = layout.findViewById(R.id.ad_img);
    titleView = layout.findViewById(R.id.ad_title);
    descView = layout.findViewById(R.id.ad_desc);
    closeView = layout.findViewById(R.id.ad_close);
    ctaView = layout.findViewById(R.id.ad_btn);
    logoView = layout.findViewById(R.id.ad_logo);
    infoLayout = layout.findViewById(R.id.ad_info_layout);
  }

  /**
   * A disabled SDK is reported through onLoadTimeout, while a missing id is reported through
   * onError.
   */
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
    // The loader is built only once, with the adId current at that time, so a later setAdId does
    // not change the loader.
    if (nativeAdLoader == null) {
      createNativeAd();
    }
    // A ready ad is rendered at once; otherwise the request's onNativeAdLoaded callback calls
    // renderAd.
    if (nativeAdLoader.checkAdStatus().isReady()) {
      renderAd();
    } else {
      nativeAdLoader.makeAdRequest();
    }
  }

  private void createNativeAd() {
    nativeAdLoader = new ATNative(getContext(), adId, null);
    nativeAdLoader.setAdListener(new ATNativeNetworkListener() {
      @Override
      public void onNativeAdLoaded() {
        AdLogger.debug("onNativeAdLoaded");
        renderAd();
      }

      @Override
      public void onNativeAdLoadFail(AdError adError) {
        AdLogger.debug("onNativeAdLoadFail:" + adError.getFullErrorInfo());
        listener.onError(adError.getFullErrorInfo());
      }
    });
  }

  private void renderAd() {
    // Readiness is checked again because this also runs from the load callback.
    if (nativeAdLoader.checkAdStatus().isReady()) {
      AdViewUtils.show(this);
      // The ad shown before is destroyed before the loader's next ad takes its place.
      if (nativeAd != null) {
        nativeAd.destory();
      }
      NativeAd ad = nativeAdLoader.getNativeAd();
      if (ad != null) {
        nativeAd = ad;
        ad.setDislikeCallbackListener(new ATNativeDislikeListener() {
          @Override
          public void onAdCloseButtonClick(ATNativeAdView view, ATAdInfo atAdInfo) {
            AdLogger.debug("native ad onAdCloseButtonClick");
            // Listener events carry the network firm id taken from the ad info, not the ad info
            // itself.
            listener.onClose(AdViewUtils.getNetworkFirmId(atAdInfo));
          }
        });
        ad.setNativeEventListener(new ATNativeEventExListener() {
          @Override
          public void onDeeplinkCallback(ATNativeAdView atNativeAdView, ATAdInfo atAdInfo, boolean isSuccess) {
            AdLogger.debug("onDeeplinkCallback " + atAdInfo);
          }

          @Override
          public void onAdImpressed(ATNativeAdView view, ATAdInfo atAdInfo) {
            AdLogger.debug("onAdImpressed ");
            listener.onShow(AdViewUtils.getNetworkFirmId(atAdInfo));
          }

          @Override
          public void onAdClicked(ATNativeAdView view, ATAdInfo atAdInfo) {
            AdLogger.debug("onAdClicked " + atAdInfo);
            listener.onClick(AdViewUtils.getNetworkFirmId(atAdInfo));
          }

          @Override
          public void onAdVideoStart(ATNativeAdView view) {
            AdLogger.debug("onAdVideoStart");
          }

          @Override
          public void onAdVideoEnd(ATNativeAdView view) {
            AdLogger.debug("onAdVideoEnd");
          }

          @Override
          public void onAdVideoProgress(ATNativeAdView view, int progress) {
            AdLogger.debug("onAdVideoProgress " + progress);
          }
        });

        ATNativePrepareExInfo nativePrepareExInfo = new ATNativePrepareExInfo();
        AdLogger.debug("ad.isNativeExpress " + ad.isNativeExpress());
        // Self-rendered ads are filled from their material. Express ads render themselves into
        // adView with no host layout.
        if (!ad.isNativeExpress()) {
          ATNativeMaterial material = ad.getAdMaterial();
          if (material != null) {
            String title = material.getTitle();
            String desc = material.getDescriptionText();
            material.getIconImageUrl();
            material.getAdIconView();
            String cta = material.getCallToActionText();
            String img = material.getMainImageUrl();
            material.getMainImageHeight();
            material.getMainImageWidth();
            String logoUrl = material.getAdChoiceIconUrl();
            Bitmap logoBitmap = material.getAdLogo();
            material.getAdFrom();
            material.getDomain();
            AdLogger.debug("img " + img);
            AdLogger.debug("logoUrl " + logoUrl);
            // A view is added here only when it received content, so empty fields are not
            // registered as click targets.
            ArrayList<View> clickViews = new ArrayList<>();
            // infoLayout stays hidden unless a title or description is present. For example, title
            // "X" with an empty description shows titleView and infoLayout, hides descView, and
            // clickViews holds only titleView.
            AdViewUtils.hide(infoLayout);
            if (titleView != null) {
              AdViewUtils.show(titleView);
              if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
                clickViews.add(titleView);
                AdViewUtils.show(infoLayout);
              } else {
                AdViewUtils.hide(titleView);
              }
            }
            if (descView != null) {
              AdViewUtils.show(descView);
              if (!TextUtils.isEmpty(desc)) {
                descView.setText(desc);
                clickViews.add(descView);
                AdViewUtils.show(infoLayout);
              } else {
                AdViewUtils.hide(descView);
              }
            }
            if (ctaView != null) {
              AdViewUtils.show(ctaView);
              if (!TextUtils.isEmpty(cta)) {
                ctaView.setText(cta);
                clickViews.add(ctaView);
              } else {
                AdViewUtils.hide(ctaView);
              }
            }
            if (logoView != null) {
              AdViewUtils.show(logoView);
              nativePrepareExInfo.setAdLogoView(logoView);
              // A logo URL is preferred over the logo bitmap; with neither, the logo view is
              // hidden.
              if (!TextUtils.isEmpty(logoUrl)) {
                AdSdk.loadImage(logoView, logoUrl, 0);
                clickViews.add(logoView);
              } else if (logoBitmap != null) {
                logoView.setImageBitmap(logoBitmap);
                clickViews.add(logoView);
              } else {
                AdViewUtils.hide(logoView);
              }
            }
            AdViewUtils.hide(mainImage);
            AdViewUtils.hide(mediaContainer);
            // A main image URL is loaded into mainImage with the placeholder. Only when there is
            // no URL is the material's media view put into mediaContainer, replacing its old
            // children.
            if (!TextUtils.isEmpty(img)) {
              if (mainImage != null) {
                AdSdk.loadImage(mainImage, img, imagePlaceHolder);
                AdViewUtils.show(mainImage);
                clickViews.add(mainImage);
              }
            } else if (mediaContainer != null) {
              View mediaView = material.getAdMediaView(mediaContainer);
              if (mediaView != null) {
                mediaContainer.removeAllViews();
                mediaContainer.addView(mediaView);
                AdViewUtils.show(mediaContainer);
                clickViews.add(mediaContainer);
              }
            }
            if (closeView != null) {
              nativePrepareExInfo.setCloseView(closeView);
            }
            nativePrepareExInfo.setCreativeClickViewList(clickViews);
            // The default is wrap-content with left and bottom margins of 10 pixels and gravity
            // TOP. It is stored in the field, so later renders reuse it.
            if (choiceViewLayoutParams == null) {
              LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                  LayoutParams.WRAP_CONTENT);

              params.leftMargin = 10;
              params.bottomMargin = 10;
              params.gravity = Gravity.TOP;

              choiceViewLayoutParams = params;
            }
            nativePrepareExInfo.setChoiceViewLayoutParams(choiceViewLayoutParams);
          }
          AdViewUtils.show(adLayout);
          ad.renderAdContainer(adView, adLayout);
        } else {
          AdViewUtils.hide(adLayout);
          ad.renderAdContainer(adView, null);
        }
        // prepare runs on both branches, but for an express ad the info object carries no views.
        ad.prepare(adView, nativePrepareExInfo);
      }
    }
  }

  // Returns the material of a self-rendered (non-express) native ad, or null.
  public ATNativeMaterial getNativeAdInfo() {
    if (nativeAd != null) {
      if (!nativeAd.isNativeExpress()) {
        return nativeAd.getAdMaterial();
      }
    }
    return null;
  }

  /**
   * Returns an empty string, not null, when there is no ad or the ad is express.
   */
  public String getAdTitle() {
    ATNativeMaterial nativeAdInfo = getNativeAdInfo();
    if(nativeAdInfo != null) {
      return nativeAdInfo.getTitle();
    }
    return "";
  }
}
