/*
 * Reads and writes the signed-in user's fields through PreferenceUtils, using typed helpers that
 * map a missing value to "", 0, 0L or false. VIP has two sources, the server's formal value with
 * its expiry and a local flag, and isFormalUser combines them. saveUserInfo stores a whole server
 * answer and always clears the local flag, while clearUserInfo removes every user key. checkAuth
 * fetches the user and saves the answer only when its uid still matches. requestPermissions asks
 * once at start-up, and a headless fragment receives the answer.
 */
package com.calbera.pocketfitness.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.calbera.pocketfitness.http.ApiClient;
import com.calbera.pocketfitness.http.ResultCallback;
import com.calbera.pocketfitness.model.UserInfoModel;

/**
 * The signed-in user's data and VIP state, kept in PreferenceUtils under its USERINFO_* and push
 * keys.
 */
public class UserPrefs {

    /** VIP granted by the comment unlock (GradeDialogManager), apart from the server's formal value. */
    private static final String KEY_FORMAL_FLAG = "USERINFO_FORMAL_FLAG";
    /** The start-up permission request is made once. */
    private static final String KEY_PERMISSIONS_REQUESTED = "KEY_PERMISSIONS_REQUESTED";
    /**
     * Every entry must be granted for the request to count as granted.
     */
    private static final String[] START_PERMISSIONS = {Manifest.permission.READ_PHONE_STATE};

    public interface AuthCallback {
        void authDone(boolean success);
    }

    public interface PermissionCallback {
        void onResult(boolean granted);
    }

    /**
     * The default passed in has the type the cast expects. The key must hold a String, and a null
     * result becomes an empty string.
     */
    private static String getString(Context ctx, String key) {
        Object value = PreferenceUtils.get(ctx, key, "");
        return value == null ? "" : (String) value;
    }

    private static int getInt(Context ctx, String key) {
        Object value = PreferenceUtils.get(ctx, key, 0);
        // The value is cast to Integer and unboxed; null becomes 0 before unboxing, which avoids a
        // NullPointerException.
        return value == null ? 0 : (Integer) value;
    }

    private static long getLong(Context ctx, String key) {
        Object value = PreferenceUtils.get(ctx, key, 0L);
        // Same as getInt for long values; the default 0L keeps the stored type a Long.
        return value == null ? 0L : (Long) value;
    }

    private static boolean getBoolean(Context ctx, String key) {
        // Boolean.TRUE.equals turns null or any non-Boolean value into false without a cast.
        return Boolean.TRUE.equals(PreferenceUtils.get(ctx, key, false));
    }

    private static void putString(Context ctx, String key, String value) {
        // A null value is written as an empty string, so null is never passed to PreferenceUtils
        // from here.
        PreferenceUtils.put(ctx, key, value == null ? "" : value);
    }

    public static boolean isLoggedIn(Context ctx) {
        // The login flag alone is not enough: an empty uid counts as logged out even when the flag
        // is true.
        return getBoolean(ctx, PreferenceUtils.userInfoIsLogin) && !TextUtils.isEmpty(getUid(ctx));
    }

    /**
     * VIP: the server's formal value while its expiry (seconds; 0 = none given) lies ahead, or the
     * comment unlock of a user with a uid (the server answers it; a login replaces it).
     */
    public static boolean isFormalUser(Context ctx) {
        // The local flag counts only together with a uid, so it grants nothing while the uid is
        // empty.
        if (getBoolean(ctx, KEY_FORMAL_FLAG) && !TextUtils.isEmpty(getUid(ctx))) {
            return true;
        }
        // The expiry is stored in seconds and compared in ms.
        long overTime = getVipOverTime(ctx);
        // For example, FORMAL_PAY with overTime 100 means 100000 ms after the epoch, long past, so
        // the result is false. An overTime of 0 or less skips the expiry test, so FORMAL_PAY alone
        // is enough.
        return getFormal(ctx) == UserInfoModel.FORMAL_PAY
                && (overTime <= 0 || overTime * 1000L > System.currentTimeMillis());
    }

    public static boolean isMember(Context ctx) {
        // Applies the same test as isFormalUser, so a member and a VIP are the same here.
        return isFormalUser(ctx);
    }

    public static String getUid(Context ctx) {
        return getString(ctx, PreferenceUtils.userInfoUid);
    }

    public static void setUid(Context ctx, String uid) {
        putString(ctx, PreferenceUtils.userInfoUid, uid);
    }

    public static void setToken(Context ctx, String token) {
        putString(ctx, PreferenceUtils.userInfoToken, token);
    }

    public static int getFormal(Context ctx) {
        return getInt(ctx, PreferenceUtils.userInfoFormal);
    }

    public static void setFormal(Context ctx, int formal) {
        PreferenceUtils.put(ctx, PreferenceUtils.userInfoFormal, formal);
    }

    public static void setFormalFlag(Context ctx, boolean flag) {
        // Only saveUserInfo (reset to false) and clearUserInfo (removal) undo this flag.
        PreferenceUtils.put(ctx, KEY_FORMAL_FLAG, flag);
    }

    /** Seconds since the epoch; null (not sent) is kept as 0. */
    public static void setVipOverTime(Context ctx, Long overTime) {
        PreferenceUtils.put(ctx, PreferenceUtils.userInfoVipOverTime, overTime == null ? 0L : overTime);
    }

    public static long getVipOverTime(Context ctx) {
        return getLong(ctx, PreferenceUtils.userInfoVipOverTime);
    }

    public static void saveUserInfo(Context ctx, UserInfoModel info) {
        // A null answer changes nothing that is stored.
        if (info == null) {
            return;
        }
        setUid(ctx, info.userId);
        // An answer with an empty token leaves the stored token as it was; every other field is
        // overwritten.
        if (!TextUtils.isEmpty(info.token)) {
            setToken(ctx, info.token);
        }
        setFormal(ctx, info.formal);
        // Any server answer drops the comment-unlock flag, so VIP then rests on the server's
        // formal value and expiry alone.
        setFormalFlag(ctx, false);
        // A null overtime is stored as 0, which isFormalUser treats as no expiry.
        setVipOverTime(ctx, info.overtime);
        PreferenceUtils.put(ctx, PreferenceUtils.userInfoCustomEndTime, info.customEndTime);
        putString(ctx, PreferenceUtils.userInfoOpenid, info.openid);
        setName(ctx, info.name);
        putString(ctx, PreferenceUtils.userInfoFace, info.userFace);
        setGender(ctx, info.gender);
        setBirthDate(ctx, info.birthDateYear);
        putString(ctx, PreferenceUtils.userInfoMobile, info.mobile);
        putString(ctx, PreferenceUtils.userInfoEmail, info.email);
        PreferenceUtils.put(ctx, PreferenceUtils.userLoginMode, info.loginMode);
        // The login flag follows the uid: an answer without a userId stores a logged-out state,
        // even though its other fields are written.
        PreferenceUtils.put(ctx, PreferenceUtils.userInfoIsLogin, !TextUtils.isEmpty(info.userId));
    }

    public static void clearUserInfo(Context ctx) {
        // Removes every key saveUserInfo writes, plus the Google uid and the local VIP flag. The
        // push date, the push switch and the once-only permission flag are kept.
        String[] keys = {PreferenceUtils.userInfoName, PreferenceUtils.userInfoEmail,
                PreferenceUtils.userInfoUid, PreferenceUtils.userInfoFace,
                PreferenceUtils.userInfoBirthDate, PreferenceUtils.userInfoOpenid,
                PreferenceUtils.userInfoCustomEndTime, PreferenceUtils.userInfoVipOverTime,
                PreferenceUtils.userInfoToken, PreferenceUtils.userInfoGender,
                PreferenceUtils.userInfoGoogleUid, PreferenceUtils.userInfoFormal,
                PreferenceUtils.userInfoMobile, PreferenceUtils.userInfoIsLogin,
                PreferenceUtils.userLoginMode, KEY_FORMAL_FLAG};
        for (String key : keys) {
            PreferenceUtils.remove(ctx, key);
        }
    }

    public static String getName(Context ctx) {
        return getString(ctx, PreferenceUtils.userInfoName);
    }

    public static void setName(Context ctx, String name) {
        putString(ctx, PreferenceUtils.userInfoName, name);
    }

    public static String getEmail(Context ctx) {
        return getString(ctx, PreferenceUtils.userInfoEmail);
    }

    public static String getMobile(Context ctx) {
        return getString(ctx, PreferenceUtils.userInfoMobile);
    }

    public static String getOpenid(Context ctx) {
        return getString(ctx, PreferenceUtils.userInfoOpenid);
    }

    public static String getFace(Context ctx) {
        return getString(ctx, PreferenceUtils.userInfoFace);
    }

    public static int getGender(Context ctx) {
        return getInt(ctx, PreferenceUtils.userInfoGender);
    }

    public static void setGender(Context ctx, int gender) {
        PreferenceUtils.put(ctx, PreferenceUtils.userInfoGender, gender);
    }

    /** The server's "year" value, which the screens show and edit as the age. */
    public static int getBirthDate(Context ctx) {
        return getInt(ctx, PreferenceUtils.userInfoBirthDate);
    }

    public static void setBirthDate(Context ctx, int birthDate) {
        PreferenceUtils.put(ctx, PreferenceUtils.userInfoBirthDate, birthDate);
    }

    public static String getPushDate(Context ctx) {
        return getString(ctx, PreferenceUtils.userPushDate);
    }

    public static void setPushDate(Context ctx, String date) {
        putString(ctx, PreferenceUtils.userPushDate, date);
    }

    public static boolean getPushSwitch(Context ctx) {
        return getBoolean(ctx, PreferenceUtils.userPushSwitch);
    }

    public static void setPushSwitch(Context ctx, boolean on) {
        PreferenceUtils.put(ctx, PreferenceUtils.userPushSwitch, on);
    }

    /** customEndTime is in seconds. */
    public static boolean isEndTimeInFuture(long customEndTime) {
        // For example, 1 second becomes 1000 ms and is compared with now; values of 0 or less are
        // never in the future.
        return customEndTime * 1000L > System.currentTimeMillis();
    }

    /**
     * Refreshes the stored user (and so the VIP state) from the server; success is false when
     * logged out or when the request fails.
     */
    public static void checkAuth(Activity activity, AuthCallback callback) {
        // Only the application context is used once the request is made, so the writes in the
        // reply do not touch the activity.
        final Context ctx = activity.getApplicationContext();
        if (!isLoggedIn(ctx)) {
            // A logged-out user is answered synchronously, before any request is sent.
            callback.authDone(false);
            return;
        }
        ApiClient.getInstance().fetchUserInfo(getUid(ctx), new ResultCallback<UserInfoModel>() {
            @Override
            public void onSuccess(UserInfoModel data) {
                // The uid is read again when the reply arrives. A reply for another user, for
                // example after a logout or account switch during the request, is not saved and is
                // reported as failure.
                if (data != null && TextUtils.equals(data.userId, getUid(ctx))) {
                    saveUserInfo(ctx, data);
                    callback.authDone(true);
                } else {
                    callback.authDone(false);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // A failed request leaves the stored user as it was and only reports false.
                callback.authDone(false);
            }
        });
    }

    /**
     * Asks once for the phone-state permission (device id for orders and activation reports) and
     * reports whether it is granted; later calls report the current state at once.
     */
    public static void requestPermissions(Activity activity, PermissionCallback callback) {
        // Starts from true and ANDs in each permission, so one denied permission makes the whole
        // result false.
        boolean granted = true;
        for (String permission : START_PERMISSIONS) {
            granted &= ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
        }
        // If the permission is already granted, was asked for before, or the host cannot hold a
        // support fragment, the current state is reported at once with no dialog.
        if (granted || getBoolean(activity, KEY_PERMISSIONS_REQUESTED)
                || !(activity instanceof FragmentActivity)) {
            callback.onResult(granted);
            return;
        }
        // The flag is written before the dialog opens, so the request is not repeated even if no
        // answer ever arrives.
        PreferenceUtils.put(activity, KEY_PERMISSIONS_REQUESTED, true);
        PermissionFragment fragment = new PermissionFragment();
        // The callback is set before the fragment is added, so it is in place when the answer
        // comes back.
        fragment.callback = callback;
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(fragment, PermissionFragment.class.getName()).commitNowAllowingStateLoss();
        // commitNowAllowingStateLoss attached the fragment synchronously, which it must be before
        // requestPermissions is called on it here.
        fragment.requestPermissions(START_PERMISSIONS, PermissionFragment.REQUEST_CODE);
    }

    /** Receives the permission answer for requestPermissions and removes itself. */
    public static class PermissionFragment extends Fragment {
        /**
         * Answers with any other request code are ignored.
         */
        static final int REQUEST_CODE = 4301;
        /**
         * A plain field that is not saved with the fragment's state; onRequestPermissionsResult
         * checks it for null.
         */
        PermissionCallback callback;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            // An empty result array, as when the request is interrupted, counts as not granted.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            FragmentManager manager = getFragmentManager();
            if (manager != null) {
                // The fragment removes itself before reporting, and allows state loss, so the
                // removal does not throw after the host has saved its state.
                manager.beginTransaction().remove(this).commitAllowingStateLoss();
            }
            if (callback != null) {
                callback.onResult(granted);
            }
        }
    }
}
