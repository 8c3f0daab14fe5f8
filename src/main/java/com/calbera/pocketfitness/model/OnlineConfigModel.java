/*
 * Online configuration parsed from JSON: payment retry texts, preview switches and icon, pre-login
 * introductions, statistics channel, share content, ad image and a welcome setting. Field
 * initialisers act as defaults when a key is absent.
 */
package com.calbera.pocketfitness.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class OnlineConfigModel {

    @SerializedName("payment_retry_content")
    public String paymentRetryContent;
    @SerializedName("payment_retry_title")
    public String paymentRetryTitle;
    @SerializedName("trysee")
    public boolean allowWorkoutPreview;
    @SerializedName("trysee_icon")
    public String previewIcon;
    @SerializedName("custom_trysee")
    public boolean allowSchedulePreview;
    @SerializedName("pre_login_introduce")
    public List<Introduction> introductions = new ArrayList<>();
    /**
     * The default is a comma-separated list of channel names kept in a single string.
     */
    @SerializedName("stat_channel")
    public String statChannel = "oppo_rlb,vivo_rlb,xxnjdlys_rlb";
    @SerializedName("market_weight_total")
    public int marketWeightTotal = 0;
    @SerializedName("share_content")
    public String shareContent = "";

    @SerializedName("share_url")
    public String shareUrl = "";
    @SerializedName("advip_img")
    public String adVipImg;

    /**
     * Compared with WELCOME_PAGE (1) or WELCOME_HOME (2); the default 0 matches neither.
     */
    @SerializedName("welcome")
    public int welcome = 0;


    /**
     * One pre-login introduction page with a title and content.
     */
    public static class Introduction {
        public String title;
        public String content;
    }

    public static final int WELCOME_PAGE = 1;

    public static final int WELCOME_HOME = 2;
}
