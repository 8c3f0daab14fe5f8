/*
 * A distinct subclass of BaseItem with no fields of its own; all its data comes from the base
 * constructor.
 */
package com.calbera.pocketfitness.model.item;

import org.json.JSONObject;

/** A short pause between steps; only type and duration. */
public class GapItem extends BaseItem {

    public GapItem(JSONObject obj) {
        super(obj);
    }
}
