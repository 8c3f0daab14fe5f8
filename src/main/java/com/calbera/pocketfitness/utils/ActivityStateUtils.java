/*
 * Gathers the null, finishing and destroyed checks into one static test. The null check comes
 * first, so a null activity never has a method called on it.
 */
package com.calbera.pocketfitness.utils;

import android.app.Activity;

public class ActivityStateUtils {

    /**
     * True for a missing, finishing or destroyed activity, which can no longer show anything.
     */
    public static boolean isDestroyed(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
