/*
 * Holds a widget's type, start and duration plus a mutable played flag, shared by all widget
 * subclasses. checkPlayable gives the state for an elapsed time, setPlayed marks the widget shown,
 * and reset clears the mark for a replay.
 */
package com.calbera.pocketfitness.model.playable;

import com.calbera.pocketfitness.model.IConstant;

import org.json.JSONObject;

/**
 * An on-screen element of an exercise: its type (IConstant.WIDGET_TYPE_*), when it starts
 * ("start_time", ms into the step) and how long it runs ("duration", ms).
 */
public class BaseWidget {

    private final String type;
    private final long startTime;
    private final long duration;
    /**
     * The only mutable state; VideoItem.resetAllPlayableStatue clears it through reset.
     */
    private boolean played;

    public BaseWidget(JSONObject obj) {
        type = obj.optString("type");
        startTime = obj.optLong("start_time");
        duration = obj.optLong("duration");
    }

    public String getType() {
        return type;
    }

    public long getDuration() {
        return duration;
    }

    public void setPlayed() {
        played = true;
    }

    public void reset() {
        played = false;
    }

    /** PLAYED once shown; else NON_PLAYED before its start time and PLAYABLE from then on. */
    public int checkPlayable(long elapsedMs) {
        if (played) {
            return IConstant.PLAYABLE_STATUS_PLAYED;
        }
        // Only the start time is used here, not the duration. For example, start 5000, duration
        // 10000 and elapsed 20000 still gives PLAYABLE until setPlayed is called.
        return elapsedMs < startTime ? IConstant.PLAYABLE_STATUS_NON_PLAYED : IConstant.PLAYABLE_STATUS_PLAYABLE;
    }
}
