/*
 * Data for a "more lessons" page: a class title, a custom header block under "custom", and a
 * lesson list that reuses AllLessonModel.LessonModel.
 */
package com.calbera.pocketfitness.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LessonMoreModel {

    @SerializedName("class_title")
    public String classTitle;

    //自定义数据
    @SerializedName("custom")
    public LessonMoreCustom lessonMoreCustom;

    /**
     * Starts empty, so a missing "list" key leaves an empty list.
     */
    @SerializedName("list")
    public ArrayList<AllLessonModel.LessonModel> lessonList = new ArrayList<>();

    /**
     * Header content with a background image, title, content text and week text.
     */
    public static class LessonMoreCustom{

        public String bgImage;

        public String title;

        public String content;

        public String weekTxt;

        /**
         * Returns a header filled with fixed sample values.
         */
        public static LessonMoreCustom mockData(){

            LessonMoreCustom lessonMoreCustom = new LessonMoreCustom();
            lessonMoreCustom.bgImage = "http://ww1.sinaimg.cn/large/006tNc79ly1fi7z3aous1j30tq0duwff.jpg";
            lessonMoreCustom.title = "No idea what to start?";
            lessonMoreCustom.content = "Tailor courses scientifically and efficiently based";
            lessonMoreCustom.weekTxt = "1-4 Week Course Plan";

            return lessonMoreCustom;
        }
    }
}
