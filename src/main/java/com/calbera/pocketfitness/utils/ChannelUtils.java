/*
 * Resolves a distribution channel name and caches it in static fields. getChannel(Context) checks
 * the in-memory value first, then the stored preference, then the channel read from the APK, which
 * is cached separately and saved to preferences once found. If none is found, it returns the
 * default. setChannel replaces the in-memory value, and resetChannel clears both the in-memory and
 * the stored value.
 */
package com.calbera.pocketfitness.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.apkchannel.reader.helper.ChannelReader;

public class ChannelUtils {

    private static String currentChannel;
    private static String deviceChannel;
    private static final String CHANNEL_KEY = "channel";

    private static final String DEFAULT_CHANNEL = "ymm";

    public static void setChannel(String channel) {
        currentChannel = channel;
    }

    /**
     * Does no lookup: until setChannel or getChannel(Context) has filled currentChannel, this
     * returns the default.
     */
    public static String getChannel() {
        return TextUtils.isEmpty(currentChannel) ? DEFAULT_CHANNEL : currentChannel;
    }

    public static String getChannel(Context context) {
        if (context == null) return DEFAULT_CHANNEL;
        return resolveChannel(context, DEFAULT_CHANNEL);
    }

    private static String readChannelFromApk(Context context) {
        String channel = ChannelReader.getChannel(context.getApplicationContext());
        // Turns a null result from the reader into "", so callers only need an emptiness check.
        return TextUtils.isEmpty(channel) ? "" : channel;
    }

    /**
     * When both the preference and the APK give nothing, currentChannel stays empty, so the next
     * call repeats the lookup; the default is returned without being stored.
     */
    private static String resolveChannel(Context context, String defaultChannel) {
        if (context == null) return DEFAULT_CHANNEL;

        if (!TextUtils.isEmpty(currentChannel)) {
            return currentChannel;
        }

        // current channel is empty
        currentChannel = readChannelFromPrefs(context);

        if (!TextUtils.isEmpty(currentChannel)) {
            return currentChannel;
        }

        currentChannel = getDeviceChannel(context);
        if (!TextUtils.isEmpty(currentChannel)) {
            // write device channel to shared preference
            saveChannel(context, currentChannel);
            return currentChannel;
        }

        return defaultChannel;
    }

    /**
     * deviceChannel is null only before the first read; since readChannelFromApk turns null into
     * "", an empty result is cached too and the APK is read at most once.
     */
    public static String getDeviceChannel(Context context) {
        if (deviceChannel != null) {
            return deviceChannel;
        } else {
            deviceChannel = readChannelFromApk(context);
            return deviceChannel;
        }
    }

    /**
     * Stores "" rather than leaving the old value, so the next getChannel(Context) skips the
     * preference and falls through to the APK channel.
     */
    public static void resetChannel(Context context) {
        currentChannel = null;
        saveChannel(context, "");
    }

    private static void saveChannel(Context context, String channel) {
        if (context == null) return;

        PreferenceUtils.put(context, CHANNEL_KEY, channel);
    }

    private static String readChannelFromPrefs(Context context) {
        if (context == null) return "";

        SharedPreferences preferences = context.getSharedPreferences(PreferenceUtils.prefsName, Context.MODE_PRIVATE);
        return preferences.getString(CHANNEL_KEY, "");
    }
}
