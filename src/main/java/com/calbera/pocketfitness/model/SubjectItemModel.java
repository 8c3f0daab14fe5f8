/*
 * Holds one subject page as decoded: a banner image and its lesson list, where each lesson carries
 * an id, title, image, description, length, calories and two lock flags.
 */
package com.calbera.pocketfitness.model;

import java.util.ArrayList;
import java.util.List;

/** One subject: its banner image and lessons; fields map from JSON keys of the same name. */
public class SubjectItemModel {

    private String img;
    /**
     * Starts empty, so a missing list key gives no lessons rather than null.
     */
    private List<ListModel> list = new ArrayList<>();

    public String getImg() {
        return img;
    }

    public List<ListModel> getList() {
        return list;
    }

    public static class ListModel {
        private String lesson_id;
        /**
         * Named lesson_title to match this reply's key, unlike the title key of the discovery
         * lessons.
         */
        private String lesson_title;
        private String image;
        private String desc;
        private int duration;
        private int calorie;
        /**
         * Both flags read false when their keys are absent.
         */
        private boolean locked;
        private boolean trysee;

        public String getLesson_id() {
            return lesson_id;
        }

        public String getLesson_title() {
            return lesson_title;
        }

        public String getImage() {
            return image;
        }

        public String getDesc() {
            return desc;
        }

        /** Length in seconds. */
        public int getDuration() {
            // Example: 2700 means 45 minutes, and an absent key gives 0.
            return duration;
        }

        public int getCalorie() {
            return calorie;
        }

        public boolean isLocked() {
            return locked;
        }

        public boolean isTrysee() {
            return trysee;
        }
    }
}
