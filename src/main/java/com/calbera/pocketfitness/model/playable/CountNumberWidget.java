/*
 * Reads the beat list into a boxed Long array, next to the timing it inherits from BaseWidget.
 */
package com.calbera.pocketfitness.model.playable;

import org.json.JSONArray;
import org.json.JSONObject;

/** A repetition counter; "count_rhythm" holds the beat times (ms into the widget, ascending). */
public class CountNumberWidget extends BaseWidget {

    private final Long[] countRhythm;

    public CountNumberWidget(JSONObject obj) {
        super(obj);
        JSONArray array = obj.optJSONArray("count_rhythm");
        // A missing "count_rhythm" gives a zero-length array, so the loop never reads the null
        // array.
        countRhythm = new Long[array == null ? 0 : array.length()];
        for (int i = 0; i < countRhythm.length; i++) {
            // optLong stores 0 for an entry that is not a number, so the array keeps the same
            // length as the JSON array.
            countRhythm[i] = array.optLong(i);
        }
    }

    public Long[] getCountRhythm() {
        return countRhythm;
    }
}
