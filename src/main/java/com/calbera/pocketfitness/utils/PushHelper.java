/*
 * Wraps small platform tasks around PreferenceUtils values: reading the stored OAID and push
 * token, deciding whether the notification prompt is due, opening the notification settings, and
 * copying text to the clipboard. The prompt check combines the system notification state with a
 * stored time stamp that this class only reads.
 */
package com.calbera.pocketfitness.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

/**
 * Push token and OAID as stored under APP_PUSH_TOKEN and OAID, the notification prompt and the
 * clipboard.
 */
public class PushHelper {

    /** The notification prompt comes back at most once a week. */
    private static final long PROMPT_INTERVAL_MS = 7L * 24 * 60 * 60 * 1000;

    public static String getOaid(Context ctx) {
        Object value = PreferenceUtils.get(ctx, PreferenceUtils.oaid, "");
        // The stored value must be a String or the cast throws; a null result becomes an empty
        // string.
        return value == null ? "" : (String) value;
    }

    public static String getPushToken(Context ctx) {
        Object value = PreferenceUtils.get(ctx, PreferenceUtils.appPushToken, "");
        // Same rule as getOaid: String or nothing, with null mapped to an empty string.
        return value == null ? "" : (String) value;
    }

    /**
     * True while notifications are off and the prompt was last answered (REQUEST_PUSH_PERMISSION,
     * written by MainActivity) more than a week ago, or never.
     */
    public static boolean shouldRequestPushPermission(Activity activity) {
        // Enabled notifications end the check at once, whatever the stored time says.
        if (NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
            return false;
        }
        Object last = PreferenceUtils.get(activity, PreferenceUtils.requestPushPermission, 0L);
        // A prompt that was never answered reads as 0, so the difference is the whole epoch time
        // and the prompt is due.
        long lastTime = last == null ? 0L : (Long) last;
        // For example, an answer 6 days ago gives about 518400000 ms. That is below the 604800000
        // ms interval, so the result is false. The comparison is strict, so exactly one week is
        // not yet enough.
        return System.currentTimeMillis() - lastTime > PROMPT_INTERVAL_MS;
    }

    /** Opens the app's notification settings, or its details page where those are missing. */
    public static void openNotificationSettings(Activity activity) {
        Intent intent;
        // Android O introduced a per-app notification settings screen; earlier versions go to the
        // app details page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
        }
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            // If the first screen cannot be opened, the details page is tried instead. An
            // exception from this second attempt is not caught here.
            activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null)));
        }
    }

    public static void copyToClipboard(Context ctx, String text) {
        copyToClipboardWithLabel(ctx, text, "text");
    }

    public static void copyToClipboardWithLabel(Context ctx, String text, String label) {
        ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        // Without a clipboard service, nothing is copied and no error is raised.
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
        }
    }
}
