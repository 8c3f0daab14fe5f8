/*
 * Shows a full-screen wake-up splash ad and closes itself when the ad ends, whether it is
 * dismissed, skipped, fails or times out. With no configured ad it finishes at once. Every ad end
 * goes through finishAfterAd, which uses pageActive and finishRequested so the activity finishes
 * only while in the foreground and only once.
 */
package com.calbera.pocketfitness.ui.activity;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.calbera.pocketfitness.R;
import com.calbera.pocketfitness.ad.AdConfigManager;
import com.calbera.pocketfitness.ad.AdEventListener;
import com.calbera.pocketfitness.analytics.UmengStatistics;
import com.calbera.pocketfitness.model.AdConfigModel;
import com.gyf.immersionbar.ImmersionBar;
import com.pelnenia.ad.library.ad.widget.SplashAdView;

public class WakeUpAdActivity extends FragmentActivity {

    /**
     * Set once finish has been called, so repeated ad callbacks do not finish twice.
     */
    boolean finishRequested = false;
    /**
     * True between onResume and onPause. finishAfterAd also sets it to record an ad end that
     * arrived while the page was paused.
     */
    boolean pageActive = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this)
                .transparentStatusBar()
                .fitsSystemWindows(false)
                .statusBarColor(android.R.color.transparent)
                .statusBarDarkFont(true, 0.2f)
                .init();
        setContentView(R.layout.splash_layout);
        SplashAdView adView = findViewById(R.id.splash_ad_view);
        adView.setLifecycleOwner(this);
        AdConfigModel.Ad wakeUpAd = AdConfigManager.getWakeUpAd(this);
        if (wakeUpAd != null) {
            Log.d("jdoe","wakeup ad : " + wakeUpAd.data.addata);
            adView.setAdId(wakeUpAd.data.addata);
            adView.setAdListener(new AdEventListener(wakeUpAd) {
                @Override
                public void onAdDismissed() {
                    super.onAdDismissed();
                    finishAfterAd();
                }

                @Override
                public void onAdFailed(String err) {
                    super.onAdFailed(err);
                    finishAfterAd();
                }

                @Override
                public void onAdSkipped() {
                    super.onAdSkipped();
                    finishAfterAd();
                }

                @Override
                public void onAdTimeout(int timeout) {
                    super.onAdTimeout(timeout);
                    finishAfterAd();
                }
            });
            adView.show();
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        UmengStatistics.getInstance().onPageStart("STAT_PAGE_START",getClass().getSimpleName());
        // A pending ad end recorded while paused is acted on here. For example, if the ad is
        // skipped in the background, finishAfterAd sets pageActive to true and returns, and this
        // resume then sees true and finishes.
        if (pageActive) {
            finishAfterAd();
        }
        pageActive = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        UmengStatistics.getInstance().onPageEnd("STAT_PAGE_END",getClass().getSimpleName());
        pageActive = false;
    }

    private void finishAfterAd() {
        // When called while paused, this only records the request by setting pageActive, and the
        // next onResume completes it.
        if (!pageActive) {
            pageActive = true;
            return;
        }
        if (finishRequested) {
            return;
        }
        finishRequested = true;
        finish();
    }

    @Override
    public void onBackPressed() {

    }
}
