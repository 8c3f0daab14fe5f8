/*
 * Payment status with a success flag; overTime is a boxed Long, so it stays null when the key is
 * absent.
 */
package com.calbera.pocketfitness.model;

import com.google.gson.annotations.SerializedName;

public class PayStatus {
    public boolean success;

    @SerializedName("over_time")
    public Long overTime;
}
