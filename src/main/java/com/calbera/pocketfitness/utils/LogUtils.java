/*
 * Sends app log messages to android.util.Log at info level, with a fixed tag for each area so each
 * area can be filtered by its tag.
 */
package com.calbera.pocketfitness.utils;

import android.util.Log;

public class LogUtils {

    public static final String tagLesson = "tag_lesson";
    public static final String tagPlay = "tag_play";
    public static final String tagUser = "tag_user";
    public static final String tagOther = "tag_other";
    public static final String tagStat = "tag_stat";
    public static final String tagPush = "tag_push";

    /**
     * Every helper below calls this method, so all app logging shares this one level.
     */
    public static void info(String tag, String text) {
        Log.i(tag, text);
    }

    public static void logLesson(String text) {
        info(tagLesson, text);
    }

    public static void logPlay(String text) {
        info(tagPlay, text);
    }

    public static void logOther(String text) {
        info(tagOther, text);
    }

    public static void logUser(String text) {
        info(tagUser, text);
    }

    public static void logStat(String text) {
        info(tagStat, text);
    }
    public static void logPush(String text) {
        info(tagPush, text);
    }
}
