/*
 * Serializable lesson record parsed from JSON, plus a local type tag and helpers for display.
 * getDuration turns the stored seconds into rounded minutes, and getCalorieAndDuration uses it to
 * pick and fill one of three string resources depending on which values are present. lessonStatus
 * holds the day status codes STATUS_MISS, STATUS_FINISH and STATUS_REST.
 */
package com.calbera.pocketfitness.model;

import android.content.Context;

import com.calbera.pocketfitness.R;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Lesson implements Serializable{


    public static final int STATUS_MISS = 0;

    public static final int STATUS_FINISH = 1;

    //休息日
    public static final int STATUS_REST = 2;

    /**
     * Set by the constructors or setType; distinguishes TYPE_NORMAL lessons from TYPE_HOLDER
     * entries.
     */
    public int type = TYPE_NORMAL;


    public static final int TYPE_NORMAL = 0;

    public static final int TYPE_HOLDER = 1;

    @SerializedName("lesson_id")
    public int lessonId;

    @SerializedName("lesson_title")
    public String lessonTitle;

    public int calorie;

    public String title;

    public String description;

    public String keywords;

    public int duration;

    public int  intensity;

    /**
     * Accepts either "lesson_clips" or "clips" from the JSON.
     */
    @SerializedName(value = "lesson_clips", alternate = {"clips"})
    public String clip;

    @SerializedName("clipsmd5")
    public String clipMd5;

    @SerializedName("router")
    public String router;

    //日课程状态0已错过，1已完成，2休息日，默认是 0
    @SerializedName("lesson_status")
    public int lessonStatus;

    @SerializedName("image")
    public String image;

    /**
     * Chooses the resource by which values are non-zero: both, calorie only, or duration only.
     * Example: duration 150 and calorie 80 fill the combined string with "3" and "80". When both
     * are zero it returns an empty string.
     */
    public String getCalorieAndDuration(Context context){
        if (duration != 0 && calorie != 0){
            return context.getString(R.string.lesson_duration_calorie, String.valueOf(getDuration()), String.valueOf(calorie));
        }
        if (calorie != 0){
            return context.getString(R.string.lesson_duration_calorie_cal, String.valueOf(calorie));
        }
        if (duration!=0){
            return context.getString(R.string.lesson_duration_calorie_dur, String.valueOf(getDuration()));
        }
        return "";
    }

    @SerializedName("plan_date")
    public String planDate;

    @SerializedName("plan_time")
    public long planTime;

    public boolean trysee;

    public boolean locked;

    public void setType(int type) {
        this.type = type;
    }

    public Lesson(int type) {
        this.type = type;
    }

    /**
     * The no-argument constructor also leaves type at TYPE_NORMAL, so parsed lessons default to
     * normal.
     */
    public Lesson() {
        this.type = TYPE_NORMAL;
    }

    /**
     * Seconds to whole minutes, rounding half up: 89 gives 1, 90 gives 2.
     */
    public int getDuration() {
        return duration != 0 ?
                Math.round(1.0f * duration / 60) : 0;
    }

}
