/*
 * Builds a lesson's playback description from a JSON object: the meta_info object supplies name,
 * background music, lesson id, duration and course size, the items array becomes a list of typed
 * item objects, and the resourcesMd5 array becomes a map from file name to MD5. Both constructors
 * go through init, which also keeps a JSON text copy. After construction the fields are only
 * exposed through getters, since the class has no setters.
 */
package com.calbera.pocketfitness.model;

import android.text.TextUtils;

import com.calbera.pocketfitness.model.item.BaseItem;
import com.calbera.pocketfitness.model.item.GapItem;
import com.calbera.pocketfitness.model.item.RestItem;
import com.calbera.pocketfitness.model.item.TransitionItem;
import com.calbera.pocketfitness.model.item.VideoItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerModel {
    /**
     * Raw JSON text of the model: the string constructor keeps the caller's exact text, while the
     * object constructor stores obj.toString() instead.
     */
    private String mJsonText;
    private String mName;
    private String mBGM;
    private String mLessonId;
    private long mDuration;
    private int mCourseSize;

    private List<BaseItem> mItems;
    private Map<String, String> mMd5Map;

    private void init(JSONObject obj) {
        // A null object leaves every field at its default, so the list and map getters then return
        // null rather than empty collections.
        if (obj == null) return;

        // Only filled when still empty, so the text set by the string constructor before calling
        // init is not overwritten.
        if (TextUtils.isEmpty(mJsonText)) mJsonText = obj.toString();

        JSONObject metaInfo = obj.optJSONObject("meta_info");
        // Without meta_info the metadata fields stay null or zero; inside it, missing keys give
        // empty strings and zeros through the opt getters.
        if (metaInfo != null) {
            mBGM = metaInfo.optString("bgm");
            mName = metaInfo.optString("name");
            mLessonId = metaInfo.optString("lessonId");
            mDuration = metaInfo.optLong("duration");
            mCourseSize = metaInfo.optInt("course_size");
        }
        mItems = parseItems(obj.optJSONArray("items"));
        mMd5Map = parseResources(obj.optJSONArray("resourcesMd5"));
    }

    public PlayerModel(JSONObject obj) {
        init(obj);
    }

    public PlayerModel(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        mJsonText = json;
        init(obj);
    }

    private List<BaseItem> parseItems(JSONArray array) {
        List<BaseItem> items = new ArrayList<>();

        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject jitem = array.optJSONObject(i);
                if (jitem != null) {
                    // Entries that are not objects, or whose type matches none of the four item
                    // constants, are dropped, so list indices need not match positions in the JSON
                    // array.
                    switch (jitem.optString("type")) {
                        case IConstant.ITEM_TYPE_VIDEO:
                            items.add(new VideoItem(jitem));
                            break;
                        case IConstant.ITEM_TYPE_REST:
                            items.add(new RestItem(jitem));
                            break;
                        case IConstant.ITEM_TYPE_GAP:
                            items.add(new GapItem(jitem));
                            break;
                        case IConstant.ITEM_TYPE_TRANSITION:
                            items.add(new TransitionItem(jitem));
                            break;
                    }
                }
            }
        }

        return items;
    }

    private Map<String, String> parseResources(JSONArray array) {
        Map<String, String> resources = new HashMap<>();

        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject jres = array.optJSONObject(i);
                if (jres != null) {
                    // A later entry with the same file name replaces an earlier one, and an entry
                    // without a file key is stored under the empty string.
                    resources.put(jres.optString("file"), jres.optString("md5"));
                }
            }
        }

        return resources;
    }


    public String getBGM() {
        return mBGM;
    }

    public String getName() {
        return mName;
    }

    public String getLessonId() {
        return mLessonId;
    }

    public long getDuration() {
        return mDuration;
    }

    public List<BaseItem> getItems() {
        return mItems;
    }

    public Map<String, String> getResources() {
        return mMd5Map;
    }

    public String getJsonText() {
        return mJsonText;
    }

    public int getCourseSize() {
        return mCourseSize;
    }
}
