/*
 * Plays a video through a MediaPlayer that draws into this TextureView's surface. openVideo needs
 * both a URI and a surface, so it runs from both setVideoURI and onSurfaceTextureAvailable and
 * only the later of the two actually creates the player. Until the player reports it is prepared,
 * start and seekTo only record what to do; onPrepared then seeks, calls the user's listener, and
 * starts. Destroying the surface texture releases both the player and the surface.
 */
package com.calbera.pocketfitness.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

/**
 * A VideoView-like player drawn on a TextureView (so it can be animated, scaled and scrolled).
 * The MediaPlayer is opened once both a URI and the surface exist; start/seekTo before it is
 * prepared are remembered and applied when it is. The listeners are read when the player reports,
 * so they may be set before or after setVideoURI.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    private MediaPlayer player;
    private Surface surface;
    private Uri uri;
    private boolean prepared;
    /**
     * Set by start() before preparation and acted on in onPrepared.
     */
    private boolean startWhenPrepared;
    /**
     * A pending seek position in ms; -1 means no seek is pending.
     */
    private int seekWhenPrepared = -1;
    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnErrorListener onErrorListener;
    private MediaPlayer.OnInfoListener onInfoListener;
    private MediaPlayer.OnCompletionListener onCompletionListener;

    public TextureVideoView(Context context) {
        this(context, null);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setVideoURI(Uri uri) {
        this.uri = uri;
        // Pending start and seek belong to the previous video, so they are cleared; start() must
        // therefore be called after setVideoURI.
        startWhenPrepared = false;
        seekWhenPrepared = -1;
        openVideo();
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        onPreparedListener = l;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        onErrorListener = l;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
        onInfoListener = l;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        onCompletionListener = l;
    }

    public void start() {
        if (prepared) {
            player.start();
        } else {
            startWhenPrepared = true;
        }
    }

    public void seekTo(int msec) {
        if (prepared) {
            player.seekTo(msec);
        } else {
            seekWhenPrepared = msec;
        }
    }

    /** Stops and releases the player; the view stays blank until a new setVideoURI. */
    public void stopPlayback() {
        // Clearing the URI keeps a later onSurfaceTextureAvailable from reopening the video.
        uri = null;
        release();
    }

    private void openVideo() {
        // Any earlier player is reset and released first, so only one player is alive at a time.
        release();
        if (uri == null || surface == null) {
            return;
        }
        final MediaPlayer mp = new MediaPlayer();
        player = mp;
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer p) {
                // The order of the calls below matters: the seek is issued first, then the user's
                // listener sees a prepared player, and playback starts only after that.
                prepared = true;
                if (seekWhenPrepared >= 0) {
                    p.seekTo(seekWhenPrepared);
                }
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(p);
                }
                if (startWhenPrepared) {
                    p.start();
                }
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer p, int what, int extra) {
                // After an error, start and seekTo go back to being recorded rather than sent to
                // the player.
                prepared = false;
                // Returning true tells MediaPlayer the error was handled; false (including when no
                // listener is set) lets it go on to report completion.
                return onErrorListener != null && onErrorListener.onError(p, what, extra);
            }
        });
        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer p, int what, int extra) {
                return onInfoListener != null && onInfoListener.onInfo(p, what, extra);
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer p) {
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(p);
                }
            }
        });
        try {
            mp.setDataSource(getContext(), uri);
            mp.setSurface(surface);
            // Preparation is asynchronous; the prepared callback set above runs when the player is
            // ready.
            mp.prepareAsync();
        } catch (Exception e) {
            // If the source or surface cannot be set, the player is dropped and the failure is
            // reported to the user's listener as an unknown media error.
            release();
            if (onErrorListener != null) {
                onErrorListener.onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    private void release() {
        // Cleared before releasing, so start and seekTo become deferred again.
        prepared = false;
        if (player != null) {
            player.reset();
            player.release();
            player = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // The surface wraps the texture the view now has, and opening is retried in case the URI
        // was set before the surface existed.
        surface = new Surface(texture);
        openVideo();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        release();
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true lets the view release the SurfaceTexture itself once this callback
        // returns.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
