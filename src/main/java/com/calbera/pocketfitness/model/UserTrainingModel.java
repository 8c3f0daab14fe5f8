/*
 * Holds a user's training totals from JSON and formats each one as display text through string
 * resources that take the number as a string argument.
 */
package com.calbera.pocketfitness.model;

import android.content.Context;

import com.calbera.pocketfitness.R;
import com.google.gson.annotations.SerializedName;

public class UserTrainingModel {

    /**
     * The JSON key duration lands in cycles, which getCycles formats with the duration resource.
     */
    @SerializedName("duration") public long cycles;

    @SerializedName("days") public int days;

    @SerializedName("calorie") public long cals;

    @SerializedName("cday") public boolean isContainsDay;

    /**
     * Sets the three totals directly, leaving isContainsDay false.
     */
    public UserTrainingModel(long cycles, int days, long cals) {
        this.cycles = cycles;
        this.days = days;
        this.cals = cals;
    }

    public UserTrainingModel() {
    }

    public String getCycles(Context context) {
        return context.getString(R.string.lesson_duration_calorie_dur, String.valueOf(cycles));
    }

    public String getDays(Context context) {
        return context.getString(R.string.traning_days_format, String.valueOf(days));
    }

    public String getCals(Context context) {
        return context.getString(R.string.lesson_duration_calorie_cal, String.valueOf(cals));
    }
}
