/*
 * Plain holder of an id plus image, title, content, two button labels, event and router strings.
 */
package com.calbera.pocketfitness.model;

public class TableScreenModel {
    public int id;
    public String img;
    public String title;
    public String content;
    public String btn_ok;
    public String btn_cancel;
    public String event;

    public String router;
}
