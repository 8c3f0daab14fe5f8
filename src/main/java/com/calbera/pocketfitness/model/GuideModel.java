/*
 * Wraps a single Lesson.
 */
package com.calbera.pocketfitness.model;

public class GuideModel {

    public Lesson lesson;

}
