/*
 * Wraps an Android Pair of strings; both getters turn null or empty into an empty string, so
 * callers never get null.
 */
package com.calbera.pocketfitness.http.responsehandler;

import android.text.TextUtils;
import android.util.Pair;

public class StringPair {
    private Pair<String, String> pair;

    public StringPair(String first, String second) {
        this.pair = new Pair<>(first, second);
    }

    public String getFirst() {
        return TextUtils.isEmpty(pair.first)?"":pair.first;
    }

    public String getSecond() {
        return TextUtils.isEmpty(pair.second)?"":pair.second;
    }
}
