/*
 * Watches activity lifecycle and memory-trim callbacks to report one leave-app event whenever the
 * app's UI goes to the background, labelled with the screen that was in front. onActivityResumed
 * records the latest resumed activity. onTrimMemory with TRIM_MEMORY_UI_HIDDEN turns that activity
 * into a name and sends STAT_LEAVE_APP through the UmengStatistics singleton. The object must be
 * registered both as activity lifecycle callbacks and as component callbacks for both halves to
 * run.
 */
package com.calbera.pocketfitness.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.calbera.pocketfitness.ui.activity.MainActivity;

public class StatQuitCallbacks implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {
    /**
     * Set only in onActivityResumed; it is null until the first resume, which getActivityName
     * reports as "unknown".
     */
    private Activity currentActivity;
    private static final String TAG = "StatQuitCallbacks";

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {

    }

    /**
     * For MainActivity this returns the simple class name, a slash, then the current tab name,
     * e.g. "MainActivity/" plus the tab. Any other activity gives just its simple class name.
     */
    private String getActivityName(Activity activity) {
        if (activity instanceof MainActivity) {

            return activity.getClass().getSimpleName() + "/" + ((MainActivity) activity).getCurrentTabName();

        } else if (activity != null) {
            return activity.getClass().getSimpleName();
        } else {
            return "unknown";
        }
    }

    @Override
    public void onLowMemory() {

    }

    @Override
    public void onTrimMemory(int level) {
        // TRIM_MEMORY_UI_HIDDEN arrives when all of the app's UI becomes hidden, so switching
        // between the app's own activities does not trigger this branch.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            // 程序进入后台
            Log.d(TAG, "Leave Pocket at : " + getActivityName(currentActivity));
            UmengStatistics.getInstance().logEventWithLabel(AbstractStatistics.STAT_LEAVE_APP,
                    getActivityName(currentActivity));
        }

    }
}
