/*
 * Holds one flag, read from the JSON key "pound", for the weight unit.
 */
package com.calbera.pocketfitness.model;

import com.google.gson.annotations.SerializedName;

public class WeightUnitModel {
    @SerializedName("pound")
    public boolean isPound;
}
