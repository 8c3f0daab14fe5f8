/*
 * Copies the "tips" array, in order, into a list of strings on top of the timing it inherits from
 * BaseWidget.
 */
package com.calbera.pocketfitness.model.playable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Rolling tips ("tips") shown during an exercise. */
public class TextWidget extends BaseWidget {

    private final List<String> tips = new ArrayList<>();

    public TextWidget(JSONObject obj) {
        super(obj);
        JSONArray array = obj.optJSONArray("tips");
        // A missing array leaves the list empty instead of null. Non-string entries are converted
        // by optString.
        for (int i = 0; array != null && i < array.length(); i++) {
            tips.add(array.optString(i));
        }
    }

    public List<String> getTips() {
        return tips;
    }
}
