package com.calbera.pocketfitness.model;

import com.calbera.pocketfitness.db.model.LessonHistoryModel;
import com.calbera.pocketfitness.utils.AppUtils;
import com.calbera.pocketfitness.utils.DateTimeUtils;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ScheduleModel implements Serializable{

    /**
     * Gson reads any of the alternate keys but always writes "plan_id".
     */
    @SerializedName(value = "plan_id", alternate = {"pid"})
    public String planId; // 计划ID

    @SerializedName(value = "image2", alternate = {"image", "h_image"})
    public String scheduleImage;  // 课程图片

    @SerializedName("title")
    public String scheduleTitle; // 课程题目

    @SerializedName("content")
    public String content; // 课程简介

    public ScheduleLesson todayScheduleLesson; // 今日课程
    public List<ScheduleLesson> lessons = new ArrayList<>(); // 课程列表
    public int finished; // 已完成课程数
    public int total; // 总课程数
    public int pasted; // 已过去课程数
    @SerializedName("custom_end_time")
    public long customEndTime;

    /**
     * True only when at least one lesson is present.
     */
    public boolean isVaild() {
        return lessons.size() > 0;
    }

    public int scheduleProgressFinish; // 计划进度中已完成课程数（包含今日之前的休息日）

    public int scheduleProgress; // 计划进度中的第一天到当天（今日）

    public int todayScheduleIndex; // 计划进度中的课表当前天索引


    /**
     * Derives today's lesson, progress and finished counts from the lessons and from today's play
     * history. planTime and updatedTime are seconds, hence the multiplication by 1000L.
     */
    public void calculateStatus (List<LessonHistoryModel> histories) {

        if (null == lessons || lessons.isEmpty()) {
            return;
        }

        long now = System.currentTimeMillis();

        // rest days before today
        int restDays = 0;
        // The loop stops at the first lesson dated today, so restDays counts only rest days before it.
        // If no lesson is dated today, every rest day is counted and the today fields keep their
        // previous values.
        for (int i = 0; i < lessons.size(); ++i) {
            ScheduleLesson lesson = lessons.get(i);

            if (AppUtils.isSameDay(now, lesson.planTime * 1000L)) {
                todayScheduleLesson = lesson;
                todayScheduleIndex = i;
                // A one-based count, e.g. today at index 2 gives pasted 3.
                pasted = todayScheduleIndex + 1;
                break;
            }

            if (lesson.isRestDay()) {
                restDays++;
            }
        }

        ScheduleLesson startDayLesson = lessons.get(0);

        if ( todayScheduleLesson != null ) {
            // The first lesson being today counts as day 1 of the plan.
            if (todayScheduleLesson.planTime == startDayLesson.planTime) {
                scheduleProgress = 1;
            } else {
                // Day 1 is the first lesson's, so the days between are counted from there.
                scheduleProgress = DateTimeUtils.countDaysBetween(startDayLesson.planTime * 1000L, todayScheduleLesson.planTime * 1000L) + 1;
            }
        }

        // Only the first history entry with a matching lessonId decides. It marks today's lesson
        // finished only if that entry was updated today.
        if (todayScheduleLesson != null && !todayScheduleLesson.isFinished() && histories != null) {

            for (LessonHistoryModel history : histories) {
                if (history.lessonId.equals(String.valueOf(todayScheduleLesson.lessonId))) {
                    if (AppUtils.isSameDay(now, history.updatedTime * 1000L)) {
                        todayScheduleLesson.lessonStatus = Lesson.STATUS_FINISH;
                    }
                    break;
                }
            }
        }


        // Counted after the history check, so a lesson played today is included in finished.
        total = lessons.size();
        finished = 0;
        for (ScheduleLesson lesson : lessons) {
            if (lesson.isFinished()) {
               finished++;
            }
        }

        // E.g. 4 finished lessons plus 2 earlier rest days gives 6.
        scheduleProgressFinish = finished + restDays;
    }


}
