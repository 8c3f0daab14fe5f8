/*
 * Parsed response holding a success flag, user id, access token and the over_time number, mapped
 * from JSON keys.
 */
package com.calbera.pocketfitness.model;

import com.google.gson.annotations.SerializedName;

public class ActivationResult {
    public boolean success;
    @SerializedName("uid")
    public String userId;
    @SerializedName("access_token")
    public String token;
    @SerializedName("over_time")
    public long overtime;
}
