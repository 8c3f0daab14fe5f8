/*
 * Extends the base step with voice cues parsed in array order. Each Audio keeps its own played
 * flag, and resetAllPlayableStatue clears all of them, so a replayed step starts its cues again.
 */
package com.calbera.pocketfitness.model.item;

import com.calbera.pocketfitness.model.playable.Audio;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A step with voice cues ("audios", in order of their start_time). */
public class MediaItem extends BaseItem {

    private final List<Audio> audios = new ArrayList<>();

    public MediaItem(JSONObject obj) {
        super(obj);
        JSONArray array = obj.optJSONArray("audios");
        // A missing or non-array "audios" key gives null, and the loop condition then leaves the
        // list empty.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject a = array.optJSONObject(i);
            // Entries that are not JSON objects are skipped, so the list can be shorter than the
            // array.
            if (a != null) {
                audios.add(new Audio(a));
            }
        }
    }

    public List<Audio> getAudios() {
        return audios;
    }

    /** Marks every cue as not played, so the step plays them again from its start. */
    public void resetAllPlayableStatue() {
        for (Audio audio : audios) {
            audio.reset();
        }
    }
}
