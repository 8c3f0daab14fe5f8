/*
 * Loops a cached file on TXVodPlayer. playPath resolves the URL to its cache file and starts
 * playback only when the context is alive and that file exists. startPlayback then reads the
 * stored file, so it must not run before playPath has set one.
 */
package com.calbera.pocketfitness.player2;

import android.content.Context;
import android.net.Uri;

import com.calbera.pocketfitness.utils.AppUtils;
import com.tencent.rtmp.TXVodPlayer;

import java.io.File;

public class FilePlayer extends BasePlayer {

    private File file;

    public FilePlayer(Context context) {
        super(context);
    }

    public static FilePlayer create(Context context) {
        return new FilePlayer(context);
    }

    public void playPath(String url) {
        Context context = contextRef.get();

        if (context == null) {
            return;
        }

        // Each call replaces the stored file, so the latest path is the one played.
        file = AppUtils.getCacheFile(context, url);
        if (file == null || !file.exists()) {
            return;
        }
        startPlayback();
    }

    @Override
    protected void startPlayback() {
        super.startPlayback();

        Context context = contextRef.get();
        if (context == null) {
            return;
        }

        Uri uri = Uri.parse(file.getAbsolutePath());

        try {

            // Recreated when release() has cleared it.
            if (player == null) {
                player = new TXVodPlayer(context);
            }

            // Keeps looping until pause or release is called.
            player.setLoop(true);
            player.setAutoPlay(true);
            player.startVodPlay(uri.toString());
        } catch (Exception e) {
        }
    }
}
