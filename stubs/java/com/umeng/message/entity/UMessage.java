// Stand-in for Umeng push (com.umeng.message.entity.UMessage), written for this project: one push message.
// The message is its JSON body; the "extra" object holds the custom key/value pairs.
package com.umeng.message.entity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UMessage {
    private final JSONObject raw;

    public UMessage(JSONObject raw) {
        this.raw = raw;
    }

    public JSONObject getRaw() {
        return raw;
    }

    public Map<String, String> getExtra() {
        Map<String, String> extra = new HashMap<>();
        JSONObject object = raw.optJSONObject("extra");
        if (object != null) {
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                extra.put(key, object.optString(key));
            }
        }
        return extra;
    }
}
