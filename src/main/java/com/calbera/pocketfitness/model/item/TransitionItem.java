/*
 * Adds title text and a countdown length to a media step; these are read after MediaItem has
 * parsed the cues.
 */
package com.calbera.pocketfitness.model.item;

import org.json.JSONObject;

/** A title card ("title", "subTitle") with a countdown of "countDown" ms. */
public class TransitionItem extends MediaItem {

    private final String title;
    private final String subTitle;
    private final int countDown;

    public TransitionItem(JSONObject obj) {
        super(obj);
        title = obj.optString("title");
        subTitle = obj.optString("subTitle");
        // optInt gives 0 when "countDown" is missing or not a number, so such a card has a
        // zero-length countdown.
        countDown = obj.optInt("countDown");
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public int getCountDown() {
        return countDown;
    }
}
