/*
 * Holds the signed-in user's profile and session data as deserialized from JSON, with gender and
 * payment status kept as integer codes. genderTrans turns a gender code into display text.
 */
package com.calbera.pocketfitness.model;

import com.google.gson.annotations.SerializedName;

public class UserInfoModel {

    public static final int GENDER_UNKNOWN = 0;

    public static final int GENDER_MALE = 1;

    public static final int GENDER_FEMALE = 2;

    public static final int FORMAL_PAY = 1; // 课程付费

    public static final int FORMAL_NO_PAY = 0; // 课程未付费

    @SerializedName("formal") public int formal;

    @SerializedName("custom_end_time") public long customEndTime;

    @SerializedName("uid") public String userId;

    @SerializedName("openid") public String openid;

    public String name;

    @SerializedName("face") public String userFace;

    public int gender;

    @SerializedName("year") public int birthDateYear;

    @SerializedName("mobile") public String mobile;

    @SerializedName("email") public String email;

    @SerializedName("login_mode") public int loginMode;

    @SerializedName("access_token") public String token;

    public long overtime;

    /**
     * Female code 2 returns the Chinese word for female and male code 1 the word for male. Code 0
     * or any other value, including an unset -1, returns an empty string.
     */
    public static String genderTrans(int gender) {
        switch (gender) {
            case GENDER_FEMALE:
                return "女";
            case GENDER_MALE:
                return "男";
            case GENDER_UNKNOWN:
            default:
                return "";
        }
    }

}
