/*
 * Adds no fields: start, duration and played state all come from BaseWidget, and its type alone
 * sets it apart.
 */
package com.calbera.pocketfitness.model.playable;

import org.json.JSONObject;

/** A ring counting the seconds of its duration. */
public class CountDownTimeWidget extends BaseWidget {

    public CountDownTimeWidget(JSONObject obj) {
        super(obj);
    }
}
