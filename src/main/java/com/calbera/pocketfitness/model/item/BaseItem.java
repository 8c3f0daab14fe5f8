/*
 * Reads the fields every step shares from a JSON object. optString and optLong give an empty
 * string and 0 for missing keys, so a step with absent fields still builds.
 */
package com.calbera.pocketfitness.model.item;

import org.json.JSONObject;

/** One step of a player script: its type (IConstant.ITEM_TYPE_*) and its length in ms ("duration"). */
public class BaseItem {

    private final String type;
    private final long duration;

    public BaseItem(JSONObject obj) {
        type = obj.optString("type");
        duration = obj.optLong("duration");
    }

    public String getType() {
        return type;
    }

    public long getDuration() {
        return duration;
    }
}
