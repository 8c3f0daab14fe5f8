/*
 * Describes the workout page from JSON: a single-course card, a schedule card, a header clip with
 * its lesson id, history images and a lesson list. isClipPlayed is filled locally by
 * calculateClipPlayStatue from lesson history.
 */
package com.calbera.pocketfitness.model;

import com.calbera.pocketfitness.db.model.LessonHistoryModel;
import com.calbera.pocketfitness.utils.AppUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class WorkoutModel {

    @SerializedName("single_course2") public SingleCourse singleCourse;

    @SerializedName("schedule2") public Schedule schedule;

    public Header header;

    public History history;

    public List<Lesson> lessons = new ArrayList<>();

    // 本地数据
    public boolean isClipPlayed; // 今日是否已经播放过推荐课程

    /**
     * Sets isClipPlayed when any history entry for the header's lesson id was updated today, with
     * updatedTime scaled from seconds to milliseconds. It never resets the flag to false, and
     * header must be set whenever the list is non-empty.
     */
    public void calculateClipPlayStatue(List<LessonHistoryModel> historys) {
        if (null == historys || historys.size() == 0) {
            return;
        }

        for (LessonHistoryModel history : historys) {

            // The header's int lesson id is turned into a string so it can be matched against the
            // string ids in history.
            if (history.lessonId.equals(String.valueOf(header.lessonId))) {

                if (AppUtils.isSameDay(
                        System.currentTimeMillis(),
                        history.updatedTime * 1000L)) {
                    this.isClipPlayed = true;
                }
            }
        }
    }

    public static class SingleCourse {
        public String title;

        public String image;

        @SerializedName("btn_desc") public String btnDesc;
    }

    public static class Schedule {
        public String title;

        public String image;

        @SerializedName("btn_desc") public String btnDesc;
    }

    public static class Header {
        @SerializedName(value = "lesson_clips", alternate = {"clips"}) public String videoUrl;

        @SerializedName("clipsmd5") public String videoMd5;

        @SerializedName("lesson_title") public String courseTitle;

        @SerializedName("start_title") public String title;

        @SerializedName("finish_title") public String finishTitle;

        @SerializedName("lesson_id") public int lessonId;
    }

    public static class History {
        public String image_morning;

        public String image_afternoon;

        public String image_evening;
    }
}
