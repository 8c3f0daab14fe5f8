/*
 * Decides whether locked content may be previewed by combining an item's trysee flag with switches
 * from the online configuration; schedule preview depends on the configuration alone. Results
 * follow whatever config is current, which is the default model until OnlineConfigManager has
 * cached or fetched one.
 */
package com.calbera.pocketfitness.utils;

import androidx.annotation.Nullable;

import com.calbera.pocketfitness.model.AllLessonModel;
import com.calbera.pocketfitness.model.Lesson;

public class PreviewPermission {

    public static final int previewCode = 4;

    public static boolean canPreviewSchedule() {
        return  OnlineConfigManager.getConfig().allowSchedulePreview;
    }

    public static boolean canPreviewLesson(Lesson lesson) {
        return lesson.trysee && OnlineConfigManager.getConfig().allowWorkoutPreview;
    }

    public static boolean canPreviewWorkout(boolean trysee) {
        return trysee && OnlineConfigManager.getConfig().allowWorkoutPreview;
    }

    public static boolean canPreviewLessonModel(AllLessonModel.LessonModel lesson) {
        return lesson.trysee && OnlineConfigManager.getConfig().allowWorkoutPreview;
    }

    @Nullable
    public static String getPreviewIcon() {
        return OnlineConfigManager.getConfig().previewIcon;
    }
}
