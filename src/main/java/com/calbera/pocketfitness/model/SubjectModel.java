/*
 * Holds one subject's id, title and image as read-only values. There is no constructor or setter,
 * so the fields are filled from outside the class.
 */
package com.calbera.pocketfitness.model;

/** A subject in the subject list; fields map from JSON keys of the same name. */
public class SubjectModel {

    private String subject_id;
    private String title;
    private String img;

    public String getSubject_id() {
        return subject_id;
    }

    public String getTitle() {
        return title;
    }

    public String getImg() {
        return img;
    }
}
