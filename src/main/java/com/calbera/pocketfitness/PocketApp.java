/*
 * Runs process-wide setup in a fixed order: the API client's context first, so later getInstance
 * calls do not throw, then the ARouter index cache before the router is initialised, then the
 * database. Two lifecycle observers are registered for the whole process. WakeUpAdCallbacks reads
 * sdksStarted, so the wake-up ad never appears before the SDKs have been started. initSdks is
 * public and returns at once after its first run, so the splash screen and onCreate can both call
 * it on the same instance.
 */
package com.calbera.pocketfitness;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.alibaba.android.arouter.utils.Consts;
import com.bumptech.glide.Glide;
import com.calbera.pocketfitness.ad.AdConfigManager;
import com.calbera.pocketfitness.analytics.StatQuitCallbacks;
import com.calbera.pocketfitness.analytics.UmengStatistics;
import com.calbera.pocketfitness.db.SugarDbCheckUtils;
import com.calbera.pocketfitness.http.ApiClient;
import com.calbera.pocketfitness.ui.activity.SplashActivity;
import com.calbera.pocketfitness.ui.activity.WakeUpAdActivity;
import com.calbera.pocketfitness.utils.AppRouter;
import com.calbera.pocketfitness.utils.ChannelUtils;
import com.calbera.pocketfitness.utils.OnlineConfigManager;
import com.calbera.pocketfitness.utils.PreferenceUtils;
import com.pelnenia.ad.library.AdSdk;

import java.util.Arrays;
import java.util.HashSet;

/**
 * The application: at start it sets up the backend client, the router and the database, and
 * tracks the activities (leave statistics, wake-up ad). The SDKs (statistics, ads, online config)
 * start only after privacy consent: from SplashActivity, or here when consent was given before.
 */
public class PocketApp extends Application {

    private static final String TAG = "PocketApp";

    /** Keys of the statistics and ad accounts; placeholders, like WxApiHelper's WeChat ids. */
    private static final String UMENG_APP_KEY = "YOUR_UMENG_APP_KEY";
    private static final String AD_APP_ID = "YOUR_AD_APP_ID";
    private static final String AD_APP_KEY = "YOUR_AD_APP_KEY";

    /** A return to the app after at least this long in the background shows the wake-up ad. */
    private static final long WAKE_UP_AFTER_MS = 30_000;

    /**
     * The index classes that ARouter's register plugin would name at build time: the app's route
     * root and interceptors, and ARouter's own root and providers (autowired and interceptor
     * services).
     */
    private static final String[] ROUTE_INDEX = {
            "com.alibaba.android.arouter.routes.ARouter$$Root$$app",
            "com.alibaba.android.arouter.routes.ARouter$$Interceptors$$app",
            "com.alibaba.android.arouter.routes.ARouter$$Root$$arouterapi",
            "com.alibaba.android.arouter.routes.ARouter$$Providers$$arouterapi"};

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set by the first initSdks call and never cleared.
     */
    private boolean sdksStarted;

    @Override
    public void onCreate() {
        super.onCreate();
        ApiClient.init(this);
        registerRoutes();
        AppRouter.initRouter(this);
        SugarDbCheckUtils.openDb(this);

        // One object serves both as activity callbacks and as component callbacks.
        StatQuitCallbacks statQuitCallbacks = new StatQuitCallbacks();
        registerActivityLifecycleCallbacks(statQuitCallbacks);
        registerComponentCallbacks(statQuitCallbacks);
        registerActivityLifecycleCallbacks(new WakeUpAdCallbacks());

        if (PreferenceUtils.isProtocolAgreed(this)) {
            initSdks(this);
        }
    }

    /**
     * ARouter finds its index classes by scanning the APK's dex files, unless its register plugin
     * has named them at build time; neither works on a host without dex files. ARouter keeps the
     * result of its scan per app version (SP_AROUTER_CACHE) and loads from it when the version is
     * unchanged, so the index is written there for this version.
     */
    private void registerRoutes() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            // commit writes synchronously, so the entries are stored before AppRouter.initRouter
            // runs in onCreate.
            getSharedPreferences(Consts.AROUTER_SP_CACHE_KEY, MODE_PRIVATE).edit()
                    .putStringSet(Consts.AROUTER_SP_KEY_MAP, new HashSet<>(Arrays.asList(ROUTE_INDEX)))
                    .putString(Consts.LAST_VERSION_NAME, info.versionName)
                    .putInt(Consts.LAST_VERSION_CODE, info.versionCode)
                    .commit();
        } catch (PackageManager.NameNotFoundException e) {
            // Nothing is written then, and a cache from an earlier run stays as it was.
            Log.e(TAG, "no package info, routes are left to ARouter's scan", e);
        }
    }

    /** Starts the SDKs that need consent; later calls do nothing. */
    public void initSdks(Application application) {
        if (sdksStarted) {
            return;
        }
        // The flag is set before any SDK starts, so if one of the inits throws, later calls still
        // return at once.
        sdksStarted = true;
        UmengStatistics.getInstance().init(application, ChannelUtils.getChannel(application), UMENG_APP_KEY);
        try {
            // Throwable is caught so that a failing ad SDK still leaves the image loader and the
            // online config set up.
            AdSdk.init(application, AD_APP_ID, AD_APP_KEY);
        } catch (Throwable e) {
            Log.e(TAG, "ad sdk init failed", e);
        }
        AdSdk.setImageLoader((imageView, url, placeholderResId) ->
                Glide.with(imageView.getContext().getApplicationContext())
                        .load(url)
                        .placeholder(placeholderResId)
                        .into(imageView));
        OnlineConfigManager.getInstance().load(application);
    }

    /** Shows the wake-up ad when the app comes back from the background with that slot configured. */
    private final class WakeUpAdCallbacks implements ActivityLifecycleCallbacks {
        /**
         * Activities between onStart and onStop; the app is in the foreground while this is above
         * 0.
         */
        private int startedCount;
        /**
         * elapsedRealtime when the last activity stopped; 0 while in the foreground or before the
         * app first went to the background.
         */
        private long backgroundSince;

        @Override
        public void onActivityStarted(Activity activity) {
            startedCount++;
            // Only the start that takes the count from 0 to 1 after a recorded background period
            // is measured.
            if (startedCount != 1 || backgroundSince == 0) {
                return;
            }
            long away = SystemClock.elapsedRealtime() - backgroundSince;
            // Cleared at once, so the same absence is measured only once, even when no ad is
            // shown.
            backgroundSince = 0;
            // E.g. a return after 45,000 ms with 30,000 as the limit shows the ad, while one after
            // 10,000 ms does not; the splash and the ad screen itself never trigger it.
            if (sdksStarted && away >= WAKE_UP_AFTER_MS
                    && !(activity instanceof SplashActivity) && !(activity instanceof WakeUpAdActivity)
                    && AdConfigManager.getWakeUpAd(activity) != null) {
                activity.startActivity(new Intent(activity, WakeUpAdActivity.class));
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Clamped so that the count never goes below 0.
            startedCount = Math.max(0, startedCount - 1);
            // A stop during a configuration change such as a rotation is followed by a new start,
            // so it does not count as leaving.
            if (startedCount == 0 && !activity.isChangingConfigurations()) {
                backgroundSince = SystemClock.elapsedRealtime();
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
