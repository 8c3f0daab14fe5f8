// Stand-in for Umeng push (com.umeng.message.UmengNotifyClick), written for this project.
// Reads a clicked vendor-push notification from the intent's "body" extra (the message JSON) and hands it to onMessage.
package com.umeng.message;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UmengNotifyClick {
    public static final String EXTRA_BODY = "body";

    public void onCreate(Activity activity, Intent intent) {
        handle(intent);
    }

    public void onNewIntent(Intent intent) {
        handle(intent);
    }

    public abstract void onMessage(UMessage message);

    private void handle(Intent intent) {
        String body = intent == null ? null : intent.getStringExtra(EXTRA_BODY);
        if (TextUtils.isEmpty(body)) {
            return;
        }
        try {
            onMessage(new UMessage(new JSONObject(body)));
        } catch (JSONException e) {
            Log.w("UmengStandIn", "push body is not JSON: " + body, e);
        }
    }
}
