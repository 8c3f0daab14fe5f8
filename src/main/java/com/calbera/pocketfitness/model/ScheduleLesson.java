/*
 * Adds an optional tip to Lesson and checks the inherited lessonStatus against the finish and rest
 * codes.
 */
package com.calbera.pocketfitness.model;

import android.text.TextUtils;

import java.io.Serializable;

public class ScheduleLesson extends Lesson implements Serializable{
    public ScheduleTip tip;

    public boolean isFinished() {
        return this.lessonStatus == STATUS_FINISH;
    }

    public boolean isRestDay() {
        return this.lessonStatus == STATUS_REST;
    }

    /**
     * A tip with null or empty content counts as no tip, whatever its router holds.
     */
    public boolean hasTip() {
        return null != tip && !TextUtils.isEmpty(tip.content);
    }

    public static class ScheduleTip {
        public String content;
        public String router;
    }
}
