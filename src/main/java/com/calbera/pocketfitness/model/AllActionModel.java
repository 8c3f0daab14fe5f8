/*
 * Describes the action library parsed from JSON: a list of tabs, each with a title and its
 * ActionModel entries.
 */
package com.calbera.pocketfitness.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AllActionModel {

    @SerializedName("actions")
    public ArrayList<ActionTab> actionTabs;

    /**
     * One action with its title, image, tips and video file; videoMd5 is paired with
     * actionVideoUri.
     */
    public static class ActionModel {

        @SerializedName("action_id")
        public int actionId;
        @SerializedName("action_title")
        public String actionTitle;
        public String image;
        public List<String> tips;
        @SerializedName("file")
        public String actionVideoUri;
        @SerializedName("md5")
        public String videoMd5;
        public String comment;
        /**
         * isExpend and listPosition carry no SerializedName, so Gson fills them only from keys
         * with these exact names.
         */
        public boolean isExpend;

        public int listPosition;
    }

    public static class ActionTab {
        @SerializedName("title")
        public String actionTabTitle;
        @SerializedName("list")
        public ArrayList<ActionModel> list;
    }
}
