// Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent), written for this project.
// Nothing is sent anywhere: each page and event is kept in memory (newest last, at most MAX_RECORDS) and logged.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class MobclickAgent {
    private static final String TAG = "UmengStandIn";
    private static final int MAX_RECORDS = 1000;
    private static final List<String> records = new ArrayList<>();

    private MobclickAgent() {
    }

    public static void onPageStart(String page) {
        record("pageStart " + page);
    }

    public static void onPageEnd(String page) {
        record("pageEnd " + page);
    }

    public static void onEvent(Context context, String eventId) {
        record("event " + eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        record("event " + eventId + " label=" + label);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> values) {
        record("event " + eventId + " " + (values == null ? "{}" : new TreeMap<>(values)));
    }

    /** What was recorded so far, e.g. "event NAME", "event NAME label=L", "pageStart P". */
    public static synchronized List<String> getRecords() {
        return new ArrayList<>(records);
    }

    private static synchronized void record(String line) {
        if (records.size() >= MAX_RECORDS) {
            records.remove(0);
        }
        records.add(line);
        Log.i(TAG, line);
    }
}
