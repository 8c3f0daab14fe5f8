/*
 * Gson-mapped captcha response holding a numeric code and an image URL.
 */
package com.calbera.pocketfitness.model;

import com.google.gson.annotations.SerializedName;

public class CaptchaModel{

    @SerializedName("code")
    public int code;

    @SerializedName("img")
    public String img;

}
