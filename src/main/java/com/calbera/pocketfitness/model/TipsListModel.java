/*
 * Wraps the tip list read from the JSON key list, and can produce placeholder tips for display
 * without a server response.
 */
package com.calbera.pocketfitness.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TipsListModel {

    @SerializedName("list")
    public List<TipsModel> list;

    /**
     * Builds ten separate tips with identical placeholder text and image; tipsId stays 0 and
     * router stays null on each one.
     */
    public static List<TipsModel> mockData () {
        List<TipsModel> data = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            TipsModel model = new TipsModel();
            model.title = "Should we finish strength training in slow or fast pace ?";
            model.tipsTag = "http://";
            model.tipsImage = "http://ww2.sinaimg.cn/large/006tNc79ly1ff7bghe9puj30sc0k0n0n.jpg";
            model.tipsContent = "You may heard of some fake health";
            data.add(model);
        }
        return data;
    }

    /**
     * One tip, with the JSON keys id, tag, img and description mapped to differently named fields.
     */
    public static class TipsModel {
        @SerializedName("id")
        public int tipsId;

        @SerializedName("tag")
        public String tipsTag;


        @SerializedName("img")
        public String tipsImage;

        @SerializedName("description")
        public String tipsContent;

        public String title;

        public String router;
    }
}
