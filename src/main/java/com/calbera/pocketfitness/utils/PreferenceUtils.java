/*
 * Wraps one private SharedPreferences file, named by prefsName, behind static helpers and a set of
 * key constants. Every helper opens that same file, so keys from all features share one namespace.
 * put() and get() pick the typed accessor from the runtime type of the value or default, and
 * writes go through apply(). isProtocolAgreed() adds a static, process-wide cache over the stored
 * agreement flag.
 */
package com.calbera.pocketfitness.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 给SharedPreferences定义一些常用的key
 */
public class PreferenceUtils {


    /**
     * fcm的token
     */
    public static final String userFcmToken = "KEY_USER_FCM_TOKEN";
    /**
     * 用户的推送开关
     */
    public static final String userPushSwitch = "KEY_USER_PUSH_SWITCH";
    public static final String userLoginMode = "KEY_USER_LOGIN_MODE";
    public static final String userPushDate = "KEY_USER_PUSH_DATE";
    /**
     * 用户活跃度的上报数据
     */
    public static final String lastActiveUserSentTime = "LAST_ACTIVE_USER_SENT_TIME";
    public static final String userActiveSendStat = "USER_ACTIVE_SEND_STAT";

    public static final String isUnlockInMainPopped = "IS_UNLOCK_IN_MAIN_POPED";
    public static final String isUnlockInPayPopped = "IS_UNLOCK_IN_PAY_POPED";


    /**
     * 运营信息的时间的前缀
     */
    public static final String marketingTimeKeyPrefix = "MARKETING_TIME_KEY_PREFIX_";
    public static final String marketingBannerPrefix = "MARKETING_BANNER_PREFIX_";



    /**
     * 是否申请过推送权限
     */
    public static final String requestPushPermission = "REQUEST_PUSH_PERMISSION";
    public static final String gradeDialogWeight = "GRADE_DIALOG_WEIGHT";
    public static final String gradeDialogNew = "GRADE_DIALOG_NEW";
    /**
     * 当前应用程序运行次数
     */
    public static final String appRunCount = "APP_RUN_COUNT";

    /**
     * 是否完成了第一次的课程练习
     */
    public static final String firstPlayLessonDone = "FIRST_PLAY_LESSON_DONE";
    public static final String gradeDialogShowTime = "GRADE_DIALOG_SHOW_TIME";
    public static final String keyEnableProxy = "KEY_ENABLE_PROXY";
    /**
     * 用户是否同意过协议
     */
    public static final String agreeProtocolKey = "AGREE_PROTOCOL";
    /** OAID key */
    public static final String oaid = "OAID";
    /**
     * 推送的token
     */
    public static final String appPushToken = "APP_PUSH_TOKEN";
    public static final String persionaliseService = "PERSIONALISE_SERVICE";
    public static final String persionaliseNotification = "PERSIONALISE_NOTIFICATION";
    public static final String firstOpen = "FIRST_OPEN";
    public static final String adConfig = "AD_CONFIG";
    /**
     * Set to true once the stored flag is read as true, and never reset, so later changes to the
     * stored value in this process do not affect isProtocolAgreed().
     */
    private static boolean protocolAgreed = false;

    /**
     * Name of the file every helper here opens; renaming it would hide previously stored values
     * from these helpers.
     */
    public static final String prefsName = "mySharedPreferences";

    /**
     * 打点，是否新用户
     */
    public static final String statNewUser = "STAT_NEW_USER";

    public static final String userInfoName = "USERINFO_NAME";
    public static final String userInfoEmail = "USERINFO_EMAIL";
    public static final String userInfoUid = "USERINFO_UID";
    public static final String userInfoFace = "USERINFO_FACE";
    public static final String userInfoBirthDate = "USERINFO_BIRTH_DATE";
    public static final String userInfoOpenid = "USERINFO_OPENID";
    /**
     * 用户自定义训练计划的结束时间
     */
    public static final String userInfoCustomEndTime = "USERINFO_CUSTOM_END_TIME";
    public static final String userInfoVipOverTime = "USERINFO_VIP_OVER_TIME";
    public static final String userInfoToken = "USERINFO_TOKEN";
    public static final String userInfoGender = "USERINFO_GENDER";
    public static final String userInfoGoogleUid = "USERINFO_GOOGLE_UID";
    public static final String userInfoFormal = "USERINFO_FORMAL";


    public static final String userInfoMobile = "USERINFO_MOBILE";
    public static final String userInfoIsLogin = "USERINFO_IS_LOGIN";
    public static final String firstLogin = "FIRST_LOGIN";
    public static final String isCommentBefore = "KEY_IS_COMMENT_BEFORE";
    /**
     * OnlineConfigManager stores its whole configuration JSON under this key.
     */
    public static final String onlineConfigKey = "KEY_ONLINE_CONFIG";

    public static final String tableScreenShowId = "TABLE_SCREEN_SHOW_ID";

    /**
     * 该用户确认的训练的周期
     */
    public static final String trainingCycles = "TRANING_CYCLES";
    /**
     * 训练的总天数
     */
    public static final String trainingDays = "TRANING_DAYS";
    /**
     * 训练的计划，总共消耗的热量
     */
    public static final String trainingCals = "TRANING_CALS";

    /**
     * 训练的计划，包括的训练日
     */
    public static final String trainingContainsDay = "TRANING_CONTAINS_DAY";
    public static final String preSignInSkip = "KEY_PRE_SIGN_IN_SKIP";
    /**
     * 邀请关系是否上传
     */
    public static final String invitorUploaded = "KEY_INVITOR_UPLOADED";


    /**
     * 是否有这个key
     * @param key KEY
     */
    public static boolean hasKey(@NonNull Context context, @NonNull String key){
        // An empty key is reported as absent without opening the file. Otherwise the result is
        // whether any value of any type is stored under key.
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        SharedPreferences sp = context.getSharedPreferences(prefsName,Context.MODE_PRIVATE);
        return sp.contains(key);
    }

    /**
     * 移除key
     * @param key KEY
     */
    public static void remove(@NonNull Context context, @NonNull String key){
        if (TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(prefsName,Context.MODE_PRIVATE);
        // The edit is made only when the key is present, so removing a missing key writes nothing.
        if (sp.contains(key)) {
            sp.edit().remove(key).apply();
        }
    }

    /**
     * 根据key获取存储的Value
     * @param key KEY
     * @param defValue 默认值 如果key不存在
     * @return 存储的值，类型与默认值相同；不支持的类型或出错时为null
     */
    @Nullable
    public static <T> Object get(@NonNull Context context, @NonNull String key, @NonNull T defValue){
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        SharedPreferences sp = context.getSharedPreferences(prefsName,Context.MODE_PRIVATE);
        try{
            // The branch follows defValue's runtime type, so get(ctx, k, 0) reads an Integer and
            // get(ctx, k, 0L) reads a Long. If the stored value has another type, the typed getter
            // throws ClassCastException, which is caught and returns null.
            if(defValue instanceof  String){
                return sp.getString(key, (String) defValue);
            }else if(defValue instanceof  Integer){
                return sp.getInt(key, (Integer) defValue);
            }else if(defValue instanceof Boolean){
                return sp.getBoolean(key,(Boolean) defValue);
            }else if(defValue instanceof Float){
                return sp.getFloat(key,(Float) defValue);
            }else if(defValue instanceof Long){
                return sp.getLong(key,(Long) defValue);
            }

        }catch (Exception ex){
            return null;
        }
        // Any other default type, such as Double, falls through to null.
        return null;
    }

    /**
     * 设置值
     * @param key KEY
     * @param value 设置的值
     */
    public static void put(@NonNull Context context, @NonNull String key, @NonNull Object value){
        if (TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(prefsName,Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        try{
            // A value of an unsupported type, such as Double, matches no branch, so apply()
            // commits an empty edit and the old value stays.
            if(value instanceof String){
                ed.putString(key,(String) value);
            }else if(value instanceof Integer){
                ed.putInt(key,(Integer) value);
            }else if(value instanceof Boolean){
                ed.putBoolean(key,(boolean) value);
            }else if(value instanceof Float){
                ed.putFloat(key,(float)value);
            }else if (value instanceof Long){
                ed.putLong(key,(long) value);
            }
        }catch (Exception ex){
            // On an exception the edit removes the key instead of writing it, and the removal is
            // still applied below.
            ed.remove(key);
        }
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // following get() already sees the new value.
        ed.apply();
    }

    public static void clear(@NonNull Context context) {
        try {
            SharedPreferences sp = context.getSharedPreferences(prefsName,Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = sp.edit();
            // Removes every key in the file, the agreement flag included, but a protocolAgreed
            // cache that is already true stays true.
            ed.clear();
            ed.apply();
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Synchronized on the class. Once the cache is true it returns true without reading storage. A
     * null context returns false, and a stored false is read again on every call.
     */
    public synchronized static boolean isProtocolAgreed(Context context) {
        if (protocolAgreed) {
            return true;
        }

        if (context ==null) {
            return false;
        }
        // The false default makes a missing key read as not agreed.
        boolean agreed = (Boolean) PreferenceUtils.get(context, PreferenceUtils.agreeProtocolKey,false);
        if (!agreed) {
            return false;
        }

        protocolAgreed = true;
        return true;
    }
}
