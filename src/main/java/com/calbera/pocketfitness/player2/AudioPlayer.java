/*
 * Plays one Audio item from the local cache on a non-looping TXVodPlayer. play stores the item,
 * starts playback and then marks the item played. Playback starts only while the context is alive
 * and the cached file exists.
 */
package com.calbera.pocketfitness.player2;

import android.content.Context;
import android.net.Uri;

import com.calbera.pocketfitness.model.playable.Audio;
import com.calbera.pocketfitness.utils.AppUtils;
import com.tencent.rtmp.TXVodPlayer;

import java.io.File;

public class AudioPlayer extends BasePlayer {

    private Audio audio;

    public AudioPlayer(Context context) {
        super(context);
    }

    public static AudioPlayer create(Context context) {
        return new AudioPlayer(context);
    }

    /**
     * stopPlay(false) stops playback, but unlike release it keeps the player object for the next
     * play.
     */
    public void stop() {
        if (player != null) {
            player.stopPlay(false);
        }
    }

    public void play(Audio audio) {
        this.audio = audio;
        startPlayback();
        audio.setPlayed();
    }

    @Override
    protected void startPlayback() {
        super.startPlayback();

        Context context = contextRef.get();
        if (context == null) {
            return;
        }

        File file = AppUtils.getCacheFile(context, audio.getUrl());
        if (file == null || !file.exists()) {
            return;
        }

        Uri uri = Uri.parse(file.getAbsolutePath());

        try {

            // release() sets player to null, so it is recreated here on the next play.
            if (player == null) {
                player = new TXVodPlayer(context);
            }

            // Plays once; FilePlayer loops instead.
            player.setLoop(false);
            player.setAutoPlay(true);
            player.startVodPlay(uri.toString());
        } catch (Exception e) {
        }
    }
}
