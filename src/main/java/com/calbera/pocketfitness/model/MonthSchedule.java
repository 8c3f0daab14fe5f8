/*
 * Holds one month's schedule parsed by Gson, with annotations renaming the JSON keys; lessons uses
 * its own field name as its key.
 */
package com.calbera.pocketfitness.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MonthSchedule {

    @SerializedName("title")
    public String title;
    @SerializedName("h_image")
    public String image;
    @SerializedName("content")
    public String desc;
    @SerializedName("custom_end_time")
    public long customEndTime;
    public List<Lesson> lessons;
}
