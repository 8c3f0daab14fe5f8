/*
 * A titled lesson group with its id, ui_type string and router; lessons starts empty, so a missing
 * key yields no lessons rather than null.
 */
package com.calbera.pocketfitness.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Classification {
    @SerializedName("class_title")
    public String title;
    @SerializedName("class_id")
    public int id;
    @SerializedName("ui_type")
    public String type;
    public String router;
    public List<Lesson> lessons = new ArrayList<>();
}
