/*
 * Lesson detail page data parsed from JSON: a banner describing the lesson and a list of
 * exercises, each with media files paired with their md5 values.
 */
package com.calbera.pocketfitness.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DetailsModel {

    @SerializedName("banner_lesson")
    public Banner bannerLesson;

    public List<Exercise> exercises = new ArrayList<>();

    public static class Banner {
        public String image;
        @SerializedName("lesson_name")
        public String lessonName;
        public int duration;
        public int calorie;
        @SerializedName("lesson_id")
        public String lessonId;
        public String video;
        @SerializedName("video_md5")
        public String videoMd5;
        public String desc;
        public boolean locked;

        /**
         * Converts seconds to whole minutes, rounding half up: 45 gives 1, 29 gives 0, 90 gives 2.
         */
        public int getDuration() {
            return duration != 0 ?
                    Math.round(1.0f * duration / 60) : 0;
        }
    }

    /**
     * One exercise step; video and bgm each pair with their own md5 field.
     */
    public static class Exercise {

        @SerializedName("action_id")
        public String actionId;
        @SerializedName("action_image")
        public String actionImage;
        public String title;
        public String subtitle;
        public List<String> tips = new ArrayList<>();

        public String video;
        @SerializedName("video_md5")
        public String videoMd5;

        public String bgm;
        @SerializedName("bgm_md5")
        public String bgmMd5;

    }

}
