/*
 * Holds the lessons of one tag as a list of read-only rows. Neither the outer class nor ListModel
 * has setters, so their values are filled from outside.
 */
package com.calbera.pocketfitness.model;

import java.util.ArrayList;
import java.util.List;

/** The lessons of one tag; fields map from JSON keys of the same name. */
public class TagModel {

    /**
     * The list starts empty, so getList returns an empty list instead of null until something
     * replaces the field.
     */
    private List<ListModel> list = new ArrayList<>();

    public List<ListModel> getList() {
        return list;
    }

    /**
     * One lesson row. Like the outer class, it exposes getters only.
     */
    public static class ListModel {
        private String lesson_id;
        private String title;
        private String image;
        private String desc;
        private String router;
        private int duration;
        private int calorie;
        private boolean locked;
        private boolean trysee;

        public String getLesson_id() {
            return lesson_id;
        }

        public String getTitle() {
            return title;
        }

        public String getImage() {
            return image;
        }

        public String getDesc() {
            return desc;
        }

        public String getRouter() {
            return router;
        }

        /** Length in seconds. */
        public int getDuration() {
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
