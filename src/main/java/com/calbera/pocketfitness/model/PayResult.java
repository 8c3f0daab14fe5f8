/*
 * Payment reply carrying user id, access token, the over_time number and a formal flag as an int.
 */
package com.calbera.pocketfitness.model;

import com.google.gson.annotations.SerializedName;

public class PayResult {
    @SerializedName("uid")
    public String userId;

    @SerializedName("access_token")
    public String token;

    @SerializedName("over_time")
    public long overtime;

    @SerializedName("formal")
    public int formal;
}
