/*
 * Shared base for the TXVodPlayer wrappers. It holds the context weakly so a player does not keep
 * an activity alive, creates the player up front, and tracks a playing flag that startPlayback,
 * pause, resume and release update. Subclasses override startPlayback and must call super.
 */
package com.calbera.pocketfitness.player2;

import android.content.Context;

import androidx.annotation.CallSuper;

import com.tencent.rtmp.TXVodPlayer;

import java.lang.ref.WeakReference;

public abstract class BasePlayer {

    protected WeakReference<Context> contextRef;
    protected TXVodPlayer player;

    protected boolean playing;

    public BasePlayer(Context context) {
        contextRef = new WeakReference<>(context);
        player = new TXVodPlayer(context);
    }

    public boolean isPlaying() {
        return playing;
    }

    @CallSuper
    protected void startPlayback() {
        playing = true;
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
        playing = false;
    }

    public void resume() {
        if (player != null) {
            player.resume();
        }
        playing = true;
    }

    /**
     * Sets player to null; subclasses create a new one on their next startPlayback.
     */
    public void release() {
        if (player != null) {
            player.stopPlay(false);
            player = null;
        }
        playing = false;
    }
}
