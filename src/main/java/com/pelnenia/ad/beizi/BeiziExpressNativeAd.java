/*
 * Wraps a Beizi express native ad as an AnyThink CustomNativeAd whose media view is the rendered
 * View it receives. The constructor computes the screen width in dp, creates an n with an
 * anonymous o listener, then calls nativeAd.a(dpWidth, 0). The listener's a(View) stores the view,
 * stretches it and any ImageView matching the screen width to MATCH_PARENT, then reports through
 * LoadCallback. The other listener methods call notifyAdClicked, notifyAdImpression or
 * notifyAdDislikeClick, and onResume and destroy pass through to nativeAd.
 */
package com.pelnenia.ad.beizi;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.anythink.nativead.unitgroup.api.CustomNativeAd;
import com.beizi.fusion.n;
import com.beizi.fusion.o;

public class BeiziExpressNativeAd extends CustomNativeAd {

    private n nativeAd;

    private View view;

    public BeiziExpressNativeAd(final Context context, String pid, LoadCallback callback) {
        // Computed once so the width passed to nativeAd.a and the ImageView search use the same
        // value.
        float dpWidth = dpWidth(context);
        nativeAd = new n(context, pid, new o() {
            @Override
            public void a(View view) {
                BeiziExpressNativeAd.this.view = view;
                // Only a ViewGroup can contain the image to stretch; any other view is just sized
                // below.
                if (BeiziExpressNativeAd.this.view instanceof ViewGroup) {
                    ViewGroup viewGroup = (ViewGroup) BeiziExpressNativeAd.this.view;
                    // The target width is the dp width converted back to pixels: 1080 px at
                    // density 3 gives 360.5 dp, and (int)(3 × 360.5 + 0.5) gives 1082 px.
                    ImageView media = findImageView(viewGroup, dpToPx(view.getContext(), dpWidth));
                    if (media != null) {
                        media.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                        media.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                    }
                }
                // The outer view is always made to fill its parent, whether or not an image was
                // found.
                BeiziExpressNativeAd.this.view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                Log.d("anythink", "BeiZiExpressNativeAd onAdLoaded " + nativeAd.b());
                if (callback != null) {
                    // The callback receives the n instance, not this wrapper.
                    callback.onAdLoaded(nativeAd);
                }
            }

            @Override
            public void a(int errorCode) {
                Log.d("anythink", "BeiZiExpressNativeAd onAdFailed " + errorCode);
                if (callback != null) {
                    callback.onAdFailed(errorCode);
                }
            }

            @Override
            public void c() {
                notifyAdClicked();
            }

            @Override
            public void b() {
                notifyAdDislikeClick();
            }

            @Override
            public void a() {
                notifyAdImpression();
            }

            @Override
            public void b(View view) {
                notifyAdDislikeClick();
            }
        }, 5000, 1);
        nativeAd.a(dpWidth, 0);
    }

    @Override
    public View getAdMediaView(Object... object) {
        // Null until a(View) has stored the rendered view.
        if (view != null)
            return view;
        return null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (nativeAd != null) {
            nativeAd.a();
        }
    }

    // Screen width in dp.
    private float dpWidth(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // A density of zero or less is treated as 1, and 0.5 is added to the result, so 1080 px at
        // density 3 gives 360.5.
        return context.getResources().getDisplayMetrics().widthPixels / (density <= 0.0f ? 1.0f : density) + 0.5f;
    }

    private int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds the pixel count to the nearest whole number for
        // positive values.
        return (int) ((context.getResources().getDisplayMetrics().density * dp) + 0.5f);
    }

    // Looks for an ImageView whose layout width equals the given pixel width.
    private ImageView findImageView(ViewGroup viewGroup, int width) {
        int childCount = viewGroup.getChildCount();
        if (childCount > 0) {
            // Depth-first: a match in an earlier child's subtree wins over later siblings; a group
            // with no children returns null.
            for (int i = 0; i < childCount; i++) {
                View child = viewGroup.getChildAt(i);
                if (child instanceof ImageView && child.getLayoutParams().width == width) {
                    return (ImageView) child;
                }
                if (child instanceof ViewGroup) {
                    ImageView found = findImageView((ViewGroup) child, width);
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void destroy() {
        super.destroy();
        // Guarded because destroy can run on a wrapper whose nativeAd is null.
        if (nativeAd != null) {
            nativeAd.c();
        }
    }

    /**
     * Carries the result of the request to the adapter: onAdLoaded gets the n instance, onAdFailed
     * the raw error code.
     */
    public interface LoadCallback {

        void onAdLoaded(n beiziNativeAd);

        void onAdFailed(int code);
    }
}
