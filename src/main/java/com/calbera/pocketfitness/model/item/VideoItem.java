/*
 * Parses an exercise step. After MediaItem reads its cues, it reads the name, calorie, action id
 * and clip URL, then the widgets, each built as the subclass its "type" names. Widgets and cues
 * both carry a played flag. resetAllPlayableStatue clears both, so the step can play again from
 * its start.
 */
package com.calbera.pocketfitness.model.item;

import com.calbera.pocketfitness.model.IConstant;
import com.calbera.pocketfitness.model.playable.BaseWidget;
import com.calbera.pocketfitness.model.playable.CountDownTimeCenterWidget;
import com.calbera.pocketfitness.model.playable.CountDownTimeWidget;
import com.calbera.pocketfitness.model.playable.CountNumberWidget;
import com.calbera.pocketfitness.model.playable.TextWidget;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** An exercise: its clip ("video": {url}), name, calorie, action id and on-screen widgets. */
public class VideoItem extends MediaItem {

    /**
     * Wraps the clip object. Its constructor is package-private, so only code in this package can
     * build one.
     */
    public static class Video {
        private final String url;

        Video(JSONObject obj) {
            // A missing "video" object gives an empty URL instead of a null Video, so getVideo()
            // never returns null.
            url = obj == null ? "" : obj.optString("url");
        }

        public String getUrl() {
            return url;
        }
    }

    private final String name;
    private final int calorie;
    private final String teActionId;
    private final Video video;
    /**
     * Holds only the widgets whose type is recognised, in the order they appear in the array.
     */
    private final List<BaseWidget> widgets = new ArrayList<>();

    public VideoItem(JSONObject obj) {
        super(obj);
        name = obj.optString("name");
        calorie = obj.optInt("calorie");
        teActionId = obj.optString("teActionId");
        // optJSONObject returns null for a missing or non-object key, and the Video constructor
        // handles that null.
        video = new Video(obj.optJSONObject("video"));
        JSONArray array = obj.optJSONArray("widgets");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject w = array.optJSONObject(i);
            // Non-object entries are skipped instead of reaching the switch.
            if (w == null) {
                continue;
            }
            // A missing type reads as an empty string. Widgets whose type matches none of the four
            // cases are dropped without an error.
            switch (w.optString("type")) {
                case IConstant.WIDGET_TYPE_COUNT_DOWN_TIME:
                    widgets.add(new CountDownTimeWidget(w));
                    break;
                case IConstant.WIDGET_TYPE_COUNT_NUMBER:
                    widgets.add(new CountNumberWidget(w));
                    break;
                case IConstant.WIDGET_TYPE_COUNT_DOWN_TIME_CENTER:
                    widgets.add(new CountDownTimeCenterWidget(w));
                    break;
                case IConstant.WIDGET_TYPE_TEXT:
                    widgets.add(new TextWidget(w));
                    break;
            }
        }
    }

    public String getName() {
        return name;
    }

    public int getCalorie() {
        return calorie;
    }

    public String getTeActionId() {
        return teActionId;
    }

    public Video getVideo() {
        return video;
    }

    public List<BaseWidget> getWidgets() {
        return widgets;
    }

    /**
     * Runs the MediaItem reset first to clear the cues, then clears each widget's played flag.
     * Without the super call, cues would stay marked played on a replay.
     */
    @Override
    public void resetAllPlayableStatue() {
        super.resetAllPlayableStatue();
        for (BaseWidget widget : widgets) {
            widget.reset();
        }
    }
}
