/*
 * Holds one plan entry's id, title, description and image as decoded; each is a string and null
 * when its key is absent.
 */
package com.calbera.pocketfitness.model;

/** A plan in the plan list; fields map from JSON keys of the same name. */
public class PlanModel {

    /**
     * Snake_case name matches the JSON key, so renaming it breaks decoding.
     */
    private String plan_id;
    private String title;
    private String desc;
    private String img;

    public String getPlan_id() {
        return plan_id;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getImg() {
        return img;
    }
}
