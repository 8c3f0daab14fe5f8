/*
 * Holds one cue's URL and start time plus a mutable played flag. checkPlayable turns the elapsed
 * time into one of three states. setPlayed fixes the cue at PLAYED until reset clears it again.
 */
package com.calbera.pocketfitness.model.playable;

import com.calbera.pocketfitness.model.IConstant;

import org.json.JSONObject;

/** A voice cue of a step: the file ("url") and when it is due ("start_time", ms into the step). */
public class Audio {

    private final String url;
    private final long startTime;
    private boolean played;

    public Audio(JSONObject obj) {
        url = obj.optString("url");
        startTime = obj.optLong("start_time");
    }

    public String getUrl() {
        return url;
    }

    public void setPlayed() {
        played = true;
    }

    public void reset() {
        played = false;
    }

    /** PLAYED once played; else NON_PLAYED before its start time and PLAYABLE from then on. */
    public int checkPlayable(long elapsedMs) {
        if (played) {
            return IConstant.PLAYABLE_STATUS_PLAYED;
        }
        // The start bound is inclusive. For example, with start_time 3000, elapsed 2999 gives
        // NON_PLAYED and elapsed 3000 gives PLAYABLE.
        return elapsedMs < startTime ? IConstant.PLAYABLE_STATUS_NON_PLAYED : IConstant.PLAYABLE_STATUS_PLAYABLE;
    }
}
