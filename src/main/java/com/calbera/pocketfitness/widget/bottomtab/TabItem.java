/*
 * Plain holder for one tab's view id, label text resource and icon resource; a text resource of -1
 * means no label.
 */
package com.calbera.pocketfitness.widget.bottomtab;

public class TabItem {
    public int textRes;
    public int iconRes;
    public int id;

    public TabItem(int id, int textRes, int iconRes) {
        this.id = id;
        this.textRes = textRes;
        this.iconRes = iconRes;
    }
}
