/*
 * Holds one decoded plan: its cover image, title, description and its lessons in list order.
 */
package com.calbera.pocketfitness.model;

import java.util.ArrayList;
import java.util.List;

/** One plan with its lessons (one per day); fields map from JSON keys of the same name. */
public class PlanItemModel {

    private String img;
    private String title;
    private String desc;
    /**
     * Starts empty, so a reply without a lessons key gives a plan with no days instead of null.
     */
    private List<Lesson> lessons = new ArrayList<>();

    public String getImg() {
        return img;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public List<Lesson> getLessons() {
        return lessons;
    }
}
