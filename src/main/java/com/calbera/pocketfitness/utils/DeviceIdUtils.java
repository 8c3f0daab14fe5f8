/*
 * Produces an MD5-hashed device identifier and caches it for the process, trying the OAID from
 * PushHelper first and the Android ID second. getTelephonyId is separate: it returns an unhashed
 * telephony identifier and never touches the cache.
 */
package com.calbera.pocketfitness.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DeviceIdUtils {

    private static String cachedDeviceId = "";

    /**
     * An empty result is not cached, so later calls retry both sources; once a nonempty value is
     * set, it never changes for the process.
     */
    public static String getDeviceId(Context context) {
        if (!TextUtils.isEmpty(cachedDeviceId)) {
            return cachedDeviceId;
        }

        // try oaid
        String deviceId = PushHelper.getOaid(context);
        if (!TextUtils.isEmpty(deviceId)) {
            cachedDeviceId = md5(deviceId);
        }

        if (TextUtils.isEmpty(cachedDeviceId)) {
            // try android id
            deviceId = getAndroidId(context);
            if (!TextUtils.isEmpty(deviceId)) {
                cachedDeviceId = md5(deviceId);
            }
        }

        return cachedDeviceId;
    }

    /**
     * Gives the same digest as AppUtils.md5(String): 32 lowercase hex characters, or "" when MD5
     * is unavailable.
     */
    private static String md5(String value) {
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            instance.update(value.getBytes());
            byte[] digest = instance.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            value = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            value = "";
        }
        return value;
    }

    @SuppressLint("HardwareIds")
    private static String getAndroidId(Context context) {
        if (context == null) return "";
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * On API 28 and above returns the MEID, or the Android ID when the MEID is empty. Below that
     * it tries the IMEI on API 26 and above, then getDeviceId. Any exception, such as a
     * SecurityException from a missing permission or one from a null context, gives "".
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getTelephonyId(final Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                String meid = telephonyManager.getMeid();
                if (meid != null && !meid.isEmpty()) {
                    return meid;
                }
                // try other way
                return getAndroidId(context);
            }
            String imei = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                imei = telephonyManager.getImei();
            }
            if (imei != null && !imei.isEmpty()) {
                return imei;
            }
            return telephonyManager.getDeviceId();
        } catch (Exception e) {
            return "";
        }
    }
}
