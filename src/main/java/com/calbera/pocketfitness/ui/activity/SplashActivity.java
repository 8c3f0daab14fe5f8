/*
 * Runs the launch screen. On start it loads rating state, starts a sync, uploads invite data and
 * marks whether this is the first launch. If the privacy terms have not been accepted, a consent
 * dialog must be accepted before enterApp starts the SDKs, a 10-second timeout and the ad config
 * request. Every outcome of the ad path calls proceedToNext. The hasNavigated flag, shared with
 * TimeoutHandler, makes sure only one of the ad path and the timeout moves on, and isResumed holds
 * navigation back until the activity is in the foreground.
 */
package com.calbera.pocketfitness.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.calbera.pocketfitness.PocketApp;
import com.calbera.pocketfitness.R;
import com.calbera.pocketfitness.ad.AdConfigManager;
import com.calbera.pocketfitness.ad.AdEventListener;
import com.calbera.pocketfitness.analytics.UmengStatistics;
import com.calbera.pocketfitness.cache.SyncManager;
import com.calbera.pocketfitness.http.ApiClient;
import com.calbera.pocketfitness.http.ResultCallback;
import com.calbera.pocketfitness.model.AdConfigModel;
import com.calbera.pocketfitness.model.ConfigModel;
import com.calbera.pocketfitness.utils.AppRouter;
import com.calbera.pocketfitness.utils.GradeDialogManager;
import com.calbera.pocketfitness.utils.InviteLinkHelper;
import com.calbera.pocketfitness.utils.PreferenceUtils;
import com.calbera.pocketfitness.utils.UserPrefs;
import com.calbera.pocketfitness.utils.WeakHandler;
import com.calbera.pocketfitness.widget.dialog.DialogAbstract;
import com.calbera.pocketfitness.widget.dialog.PrivacyDialog;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.pelnenia.ad.library.ad.widget.SplashAdView;

/**
 * 欢迎页面
 */
public class SplashActivity extends FragmentActivity {

    /**
     * Delay before TimeoutHandler forces the move to the main screen when neither the ad config
     * nor the ad has finished.
     */
    private static final int TIMEOUT_MS = 10000;
    private static final int MSG_TIMEOUT = 16;
    private TimeoutHandler timeoutHandler;
    private SplashAdView splashAdView;

    private boolean isFirstOpen;

    /**
     * Set by whichever path navigates first, proceedToNext or TimeoutHandler; both check it, so
     * the app is only left once.
     */
    boolean hasNavigated = false;
    /**
     * Starts false, becomes true after the first onResume, and goes back to false on each pause.
     * proceedToNext also sets it to mark a navigation that is still waiting.
     */
    boolean isResumed = false;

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
        timeoutHandler = new TimeoutHandler(this);
        splashAdView = findViewById(R.id.splash_ad_view);
        splashAdView.setLifecycleOwner(this);
        GradeDialogManager.getInstance().loadGradeState(this);
        GradeDialogManager.getInstance().countAppRun(this);
        SyncManager.getInstance().sync(this);
        initLoginState();

        // The stored flag defaults to true and is flipped to false right away, so isFirstOpen is
        // true only on the very first launch.
        isFirstOpen = (boolean) PreferenceUtils.get(this, "FIRST_OPEN", true);
        if (isFirstOpen) {
            PreferenceUtils.put(this, "FIRST_OPEN", false);
        }

        // Neither the SDKs nor the timeout nor the ad request starts until the terms are accepted.
        boolean protocolAgreed = PreferenceUtils.isProtocolAgreed(this);
        if (!protocolAgreed) {
            showPrivacyDialog();
        } else {
            enterApp();
        }
    }

    /**
     * A first launch goes to the pre-sign-in screen, any later launch to the main screen; both
     * close the splash.
     */
    private void navigateToMain(boolean firstOpen) {
        if (firstOpen) {
            AppRouter.navigateToPreSignin(this);
        } else {
            AppRouter.navigateToMain(this);
        }
        finish();
    }

    private void initLoginState() {
        InviteLinkHelper.newInstance().tryUploadInvitor(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        UmengStatistics.getInstance().onPageStart("STAT_PAGE_START", this.getClass().getSimpleName());
        // The first onResume only arms the flag. A later resume finds it set, either from an
        // earlier resume or from a proceedToNext call that had to wait, and replays the
        // navigation.
        if (isResumed) {
            proceedToNext();
        }
        isResumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        UmengStatistics.getInstance().onPageEnd("STAT_PAGE_END", this.getClass().getSimpleName());
        isResumed = false;
    }

    /**
     * Starts the timeout before the ad request, so a request that never answers still ends after
     * TIMEOUT_MS.
     */
    private void enterApp() {
        PocketApp application = (PocketApp) this.getApplication();
        application.initSdks(this.getApplication());

        startTimeoutListener();
        loadAdConfig();
    }

    /**
     * Accepting stores the consent and enters the app; refusing opens a second, refusal-state
     * dialog instead of leaving at once.
     */
    private void showPrivacyDialog() {
        PrivacyDialog privacyDialog = new PrivacyDialog();
        privacyDialog.setListeners(
                new DialogAbstract.ActionListener() {
                    @Override
                    public void action() {
                        PreferenceUtils.put(SplashActivity.this, "AGREE_PROTOCOL", true);
                        enterApp();
                    }
                },
                new DialogAbstract.ActionListener() {
                    @Override
                    public void action() {
                        showExitDialog();
                    }
                }
        );
        privacyDialog.showInActivity(this);
    }

    /**
     * This dialog gives a second chance to accept; refusing here closes the splash without
     * entering the app.
     */
    private void showExitDialog() {
        PrivacyDialog privacyDialog = new PrivacyDialog();
        privacyDialog.refused = true;
        privacyDialog.setListeners(
                new DialogAbstract.ActionListener() {
                    @Override
                    public void action() {
                        PreferenceUtils.put(SplashActivity.this, "AGREE_PROTOCOL", true);
                        enterApp();
                    }
                },
                new DialogAbstract.ActionListener() {
                    @Override
                    public void action() {
                        finish();
                    }
                }
        );
        privacyDialog.showInActivity(this);
    }

    /**
     * Stores the fetched config as JSON under "AD_CONFIG", hands it to AdConfigManager, and then
     * decides from the config it reads back whether to show a splash ad.
     */
    private void loadAdConfig() {
        ApiClient.getInstance().fetchAdConfig(new ResultCallback<AdConfigModel>() {
            @Override
            public void onSuccess(AdConfigModel data) {
                Log.d("adlog", data.toString());
                PreferenceUtils.put(
                        SplashActivity.this,
                        "AD_CONFIG",
                        new Gson().toJson(data));
                AdConfigManager.setConfig(data);

                AdConfigModel adConfig = AdConfigManager.getConfig(SplashActivity.this);

                // With no splash ad configured the app moves on at once; the timeout is left
                // running, and hasNavigated later makes it do nothing.
                if (adConfig == null || adConfig.screenAd == null || adConfig.screenAd.getFirst() == null) {
                    proceedToNext();
                } else {
                    AdConfigModel.Ad ad = adConfig.screenAd.getFirst();
                    if (ad == null || !ad.isAvailable()) {
                        proceedToNext();
                    } else {
                        // The ad view gets the ad's id and is shown; the listener set next decides
                        // when to leave.
                        splashAdView.setAdId(ad.data.addata);
                        Log.d("adlog", "screenAd id : " + ad.data.addata);
                        splashAdView.show();
                        splashAdView.setAdListener(new AdEventListener(ad) {
                            @Override
                            public void onError(String errorMsg) {
                                // Each ad outcome (error, close, no ad for VIP users, timeout)
                                // cancels the 10-second timer first, so the handler cannot fire
                                // while proceedToNext runs.
                                stopTimeoutListener();
                                proceedToNext();
                                Log.d("adlog", "mSplashAdListener error " + errorMsg);
                            }

                            @Override
                            public void onClose(int closeType) {
                                stopTimeoutListener();
                                proceedToNext();
                                Log.d("adlog", "mSplashAdListener close");
                            }

                            @Override
                            public void onVipNoAd() {
                                Log.d("adlog", "mSplashAdListener isVipNoAd");
                                stopTimeoutListener();
                                proceedToNext();
                            }

                            @Override
                            public void onTimeout() {
                                stopTimeoutListener();
                                proceedToNext();
                                Log.d("adlog", "mSplashAdListener timeout");
                            }
                        });
                    }
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // A failed config request moves on without an ad.
                super.onError(throwable);
                proceedToNext();
            }
        });
    }

    /**
     * If the activity is paused, this only marks the navigation as pending; the next onResume
     * calls it again. For example, an ad closing while the app is in the background sets isResumed
     * to true and returns, and returning to the app triggers the navigation.
     */
    private void proceedToNext() {
        if (!isResumed) {
            isResumed = true;
            return;
        }
        if (hasNavigated) {
            return;
        }
        hasNavigated = true;

        // The first launch skips the permission request and goes straight to pre-sign-in.
        if (isFirstOpen) {
            navigateToMain(true);
        } else {
            UserPrefs.requestPermissions(this, this::onPermissionResult);
            // The push config is only logged here; navigation waits on the permission callback,
            // not on this request.
            ApiClient.getInstance().fetchPushConfig(this, new ResultCallback<ConfigModel>() {
                @Override
                public void onSuccess(ConfigModel data) {
                    Log.e("devlog", "getNotificationConfig: " + data.getPush());
                }

                @Override
                public void onError(Throwable throwable) {
                    super.onError(throwable);
                    Log.e("devlog", String.valueOf(throwable.getMessage()));
                }
            });

        }
    }

    /**
     * The main screen opens whether or not the permissions were granted.
     */
    private void onPermissionResult(boolean isPermissionsGranted) {
        navigateToMain(false);
    }

    private void startTimeoutListener() {
        Log.d("devlog", "startTimeoutListener...");
        if (timeoutHandler != null) {
            timeoutHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, TIMEOUT_MS);
        }
    }

    private void stopTimeoutListener() {
        Log.d("devlog", "stopTimeoutListener...");
        if (timeoutHandler != null) {
            // Passing null removes every pending message and callback, which includes MSG_TIMEOUT.
            timeoutHandler.removeCallbacksAndMessages(null);
        }
    }


    /**
     * Reaches the activity through the reference kept by WeakHandler rather than holding it
     * directly.
     */
    private static class TimeoutHandler extends WeakHandler<SplashActivity> {

        TimeoutHandler(SplashActivity owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            // A cleared reference means the activity is gone, so the timeout does nothing.
            if (this.reference.get() == null) {
                return;
            }

            SplashActivity activity = this.reference.get();
            switch (msg.what) {
                // On timeout the app goes straight to the main screen, without the permission step
                // or the first-open route; not when the splash has already navigated.
                case MSG_TIMEOUT:
                    Log.d("devlog", "TimeoutHandler msg : MSG_TIMEOUT .");
                    if (activity.hasNavigated) {
                        break;
                    }
                    activity.hasNavigated = true;
                    activity.navigateToMain(false);
                default:

            }
        }
    }
}
