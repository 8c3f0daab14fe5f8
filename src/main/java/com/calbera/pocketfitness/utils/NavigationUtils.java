package com.calbera.pocketfitness.utils;

import android.app.Activity;
import android.content.Intent;

import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;

public class NavigationUtils {

    /**
     * Rebuilds a back stack with the parent when this activity is the task root or belongs to
     * another task; otherwise it just finishes.
     */
    public static void navigateUp(Activity activity) {
        Intent upIntent = NavUtils.getParentActivityIntent(activity);
        if (upIntent != null) {
            if (NavUtils.shouldUpRecreateTask(activity, upIntent) || activity.isTaskRoot()) {
                // This activity is not part of this app's task or is the task root,
                // so create a new task when navigating up.
                TaskStackBuilder.create(activity)
                        // Add the parent activity to the back stack
                        .addNextIntent(upIntent)
                        // Navigate up to the parent
                        .startActivities();
            } else {
                // This activity is part of this app's task, so simply
                // navigate up to the logical parent activity.
                activity.finish();
            }
        } else {
            // With no parent declared, up behaves like back.
            activity.finish();
        }
    }
}
