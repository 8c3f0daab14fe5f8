/*
 * Plain banner record with tips, title, image and router strings.
 */
package com.calbera.pocketfitness.model;

public class Banner {
    public String tips;
    public String title;
    public String img;
    public String router;
}
