/*
 * Describes the lesson catalogue parsed from JSON: lessons grouped into titled tabs, each holding
 * LessonModel entries.
 */
package com.calbera.pocketfitness.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AllLessonModel {

    @SerializedName("lessons")
    public ArrayList<AllLessonModel.LessonTab> lessonTabs;

    public static class LessonTab {

        @SerializedName("title")
        public String lessonTabTitle;

        @SerializedName("list")
        public ArrayList<LessonModel> list;

    }

    /**
     * One catalogue lesson; the locked and trysee flags and jumpRouter come straight from the
     * server response.
     */
    public static class LessonModel {
        public int id;
        @SerializedName("lesson_id")
        public int lessonId;
        @SerializedName("lesson_title")
        public String lessonTitle;
        @SerializedName("image")
        public String lessonImage;
        /**
         * Kept as a String, so a count arrives as text and is not parsed here.
         */
        @SerializedName("finish_user")
        public String lessonFinishCount;
        @SerializedName("locked")
        public boolean locked;
        @SerializedName("router")
        public String jumpRouter;
        public int calorie;
        public int duration;
        public boolean trysee;
    }
}
