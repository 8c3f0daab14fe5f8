/*
 * Adds a title and a whole-number count to a widget. A missing "count" reads as 0 and a missing
 * "title" as an empty string; timing and played state come from BaseWidget.
 */
package com.calbera.pocketfitness.model.playable;

import org.json.JSONObject;

/** A big centred countdown before an exercise: its "title" and the "count" shown. */
public class CountDownTimeCenterWidget extends BaseWidget {

    private final String title;
    private final int count;

    public CountDownTimeCenterWidget(JSONObject obj) {
        super(obj);
        title = obj.optString("title");
        count = obj.optInt("count");
    }

    public String getTitle() {
        return title;
    }

    public int getCount() {
        return count;
    }
}
