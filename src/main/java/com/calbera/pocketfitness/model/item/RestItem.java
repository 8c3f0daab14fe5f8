/*
 * Adds the rest screen's image and video URLs to a media step. Both are read with optString, so a
 * missing key gives an empty string, and the voice cues come from MediaItem.
 */
package com.calbera.pocketfitness.model.item;

import org.json.JSONObject;

/** A rest between exercises: a background image and the next exercise's clip. */
public class RestItem extends MediaItem {

    private final String imageUrl;
    private final String videoUrl;

    public RestItem(JSONObject obj) {
        super(obj);
        imageUrl = obj.optString("imageUrl");
        videoUrl = obj.optString("videoUrl");
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
