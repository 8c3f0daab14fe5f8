/*
 * Holds ad configuration parsed from JSON: five named ad slots, each an AdType wrapping a list of
 * Ad entries. Callers usually take a slot's first entry with getFirst and then ask isAvailable
 * before using it.
 */
package com.calbera.pocketfitness.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AdConfigModel {

    @SerializedName("relian_juhe_wake_ad")
    public AdType wakeUpAd;
    @SerializedName("relian_juhe_screen_ad")
    public AdType screenAd;

    @SerializedName("relian_juhe_hotlesson_ad")
    public AdType hotLessonAd;

    @SerializedName("relian_juhe_hotplan_ad")
    public AdType hotPlanAd;

    @SerializedName("relian_juhe_excellent_class_ad")
    public AdType excellentClassAd;

    public static class AdType {
        @SerializedName("ad")
        public List<Ad> adList = new ArrayList<>();

        /**
         * Returns the first ad, or null when the list is empty; adList starts as an empty list, so
         * a slot without an "ad" key also gives null.
         */
        public Ad getFirst() {
            if (adList.size()>0){
                return adList.get(0);
            }
            return null;
        }
    }

    public static class Ad {

        @SerializedName("data")
        public Data data;
        @SerializedName("name")
        public String name;
        @SerializedName("type")
        public String type;

        /**
         * Only the payload matters here: an entry counts as usable when data exists and addata is
         * non-empty, whatever its name, type or img.
         */
        public boolean isAvailable(){
            return data != null && !TextUtils.isEmpty(data.addata);
        }
    }
    public static class Data {

        @SerializedName("img")
        public String img;
        @SerializedName("addata")
        public String addata;
    }

}
