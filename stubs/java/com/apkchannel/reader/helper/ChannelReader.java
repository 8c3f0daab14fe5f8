// Stand-in for the APK channel reader (com.apkchannel.reader.helper.ChannelReader), written for this project.
// The channel would be read from data written into the signed APK; this build writes none, so there is no channel
// and the caller's default applies.
package com.apkchannel.reader.helper;

import android.content.Context;

public final class ChannelReader {
    private ChannelReader() {
    }

    /** The channel written into the installed APK, or null when none is written (always, in this build). */
    public static String getChannel(Context context) {
        return null;
    }
}
