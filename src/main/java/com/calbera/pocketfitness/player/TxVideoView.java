/*
 * Owns at most one TXVodPlayer. setVideoURI creates it lazily and stop drops it, so the control
 * methods do nothing before a URI is set and again after stop. The player reports back through
 * onPlayEvent, which forwards the prepared event and every negative event code to the listeners.
 * It also turns progress and end events into a played fraction from 0 to 1, which onDraw uses to
 * size the bottom bar. Calling setVideoURI after stop builds a fresh player.
 */
package com.calbera.pocketfitness.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXVodPlayer;

/**
 * Video view over a TXVodPlayer: setVideoURI starts playback of the file, the player's prepared
 * event and error events go to the listeners, pause/resume/stop/setLoop pass through. Draws a
 * dark frame with a thin bar for the position within the clip.
 */
public class TxVideoView extends View implements ITXVodPlayListener {

    public interface OnPreparedListener {
        void onPrepared(TXVodPlayer player);
    }

    public interface OnErrorListener {
        boolean onError(TXVodPlayer player, int what, int extra);
    }

    /**
     * Reused across draws, so onDraw does not allocate.
     */
    private final Paint paint = new Paint();
    private TXVodPlayer player;
    private OnPreparedListener onPreparedListener;
    private OnErrorListener onErrorListener;
    /**
     * Played fraction of the clip, normally 0 to 1. It is reset to 0 for each new URI and changed
     * only by progress and end events.
     */
    private float position;

    public TxVideoView(Context context) {
        this(context, null);
    }

    public TxVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        onPreparedListener = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        onErrorListener = l;
    }

    public void setVideoURI(Uri uri) {
        // A second URI reuses the current player, so the view stays registered as that player's
        // only listener.
        if (player == null) {
            player = new TXVodPlayer(getContext());
            player.setVodListener(this);
        }
        // Clearing the fraction before the new clip starts keeps the old clip's bar from showing
        // over it.
        position = 0;
        // With auto-play on, playback begins once the clip is ready, with no separate start call.
        player.setAutoPlay(true);
        player.startVodPlay(uri.toString());
        invalidate();
    }

    public void setLoop(boolean loop) {
        if (player != null) {
            player.setLoop(loop);
        }
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    public void resume() {
        if (player != null) {
            player.resume();
        }
    }

    public void stop() {
        if (player != null) {
            // The listener is detached and the reference dropped. After this, late events are
            // ignored, onDraw stops drawing the bar, and the next setVideoURI creates a new
            // player.
            player.stopPlay(true);
            player.setVodListener(null);
            player = null;
        }
    }

    @Override
    public void onPlayEvent(TXVodPlayer p, int event, Bundle param) {
        // Events from a player other than the current one are ignored, so a replaced player cannot
        // call the listeners.
        if (p != player) {
            return;
        }
        if (event == TXLiveConstants.PLAY_EVT_VOD_PLAY_PREPARED) {
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(p);
            }
        } else if (event < 0) {
            if (onErrorListener != null) {
                onErrorListener.onError(p, event, 0);
            }
        } else if (event == TXLiveConstants.PLAY_EVT_PLAY_PROGRESS || event == TXLiveConstants.PLAY_EVT_PLAY_END) {
            // Both event kinds carry the clip length and position in ms. For example, 15000 of
            // 60000 gives 0.25. A zero length gives 0, avoiding a division by zero.
            int duration = param.getInt(TXLiveConstants.EVT_PLAY_DURATION_MS);
            position = duration > 0 ? (float) param.getInt(TXLiveConstants.EVT_PLAY_PROGRESS_MS) / duration : 0;
            invalidate();
        }
    }

    @Override
    public void onNetStatus(TXVodPlayer p, Bundle status) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bar is drawn only while a player exists; otherwise only the black background shows.
        if (player != null) {
            paint.setColor(0xFF2FC99B);
            // The bar is 3 dp tall along the bottom edge and as wide as the played fraction of the
            // view. For example, at density 2 and position 0.5 on a 1080 px wide view, it is 6 px
            // tall and 540 px wide.
            float h = 3 * getResources().getDisplayMetrics().density;
            canvas.drawRect(0, getHeight() - h, getWidth() * position, getHeight(), paint);
        }
    }
}
