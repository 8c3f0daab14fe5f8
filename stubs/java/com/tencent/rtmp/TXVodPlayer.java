// Stand-in for the Tencent LiteAV VOD player (com.tencent.rtmp.TXVodPlayer), written for this project.
// A player that decodes and renders nothing: startVodPlay(path) records the path and keeps the play state
// (playing/paused/stopped, loop, auto-play). With a listener set it reports, on the main looper, prepared and
// begin when the file exists (error otherwise), progress every second and end after DURATION_MS; when looping
// it starts over after each end (without a second begin).
package com.tencent.rtmp;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;

public class TXVodPlayer {
    /** Length every media file is played for; nothing is decoded to learn the real one. */
    public static final long DURATION_MS = 10_000;
    private static final long PROGRESS_INTERVAL_MS = 1_000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Only onPlayEvent is ever called, while the LiteAV player also calls onNetStatus at intervals
     * with network and buffer figures.
     */
    private ITXVodPlayListener listener;
    private boolean loop;
    private boolean autoPlay = true;
    private String path;
    private boolean playing;
    private boolean begun;
    /** Position in ms reached when playback last paused; with startedAt it gives the current position. */
    private long positionMs;
    private long startedAt;

    private final Runnable tick = this::onTick;

    public TXVodPlayer(Context context) {
    }

    public void setVodListener(ITXVodPlayListener listener) {
        this.listener = listener;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /** Returns 0 when the file exists and playback is set up, -1 otherwise. */
    public int startVodPlay(String playPath) {
        stopPlay(false);
        path = playPath;
        String filePath = playPath == null ? null
                : playPath.startsWith("file:") ? Uri.parse(playPath).getPath() : playPath;
        // Only a local path or a file: URI passes this check, so an http or https address, which
        // the LiteAV player streams, gets PLAY_ERR_FILE_NOT_FOUND here.
        if (filePath == null || !new File(filePath).isFile()) {
            post(TXLiveConstants.PLAY_ERR_FILE_NOT_FOUND, "file not found: " + playPath);
            path = null;
            return -1;
        }
        post(TXLiveConstants.PLAY_EVT_VOD_PLAY_PREPARED, "prepared");
        if (autoPlay) {
            resume();
        }
        return 0;
    }

    public void pause() {
        if (playing) {
            positionMs = currentPositionMs();
            playing = false;
            handler.removeCallbacks(tick);
        }
    }

    public void resume() {
        if (path == null || playing) {
            return;
        }
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        if (!begun) {
            begun = true;
            post(TXLiveConstants.PLAY_EVT_PLAY_BEGIN, "begin");
        }
        scheduleTick();
    }

    /** Stops playback; events not yet delivered are dropped. */
    public int stopPlay(boolean clearLastFrame) {
        // clearLastFrame is ignored because no frame is ever drawn; the LiteAV player blanks its
        // video view when it is true.
        handler.removeCallbacksAndMessages(null);
        playing = false;
        begun = false;
        positionMs = 0;
        path = null;
        return 0;
    }

    private long currentPositionMs() {
        return playing ? positionMs + SystemClock.uptimeMillis() - startedAt : positionMs;
    }

    private void scheduleTick() {
        if (listener != null) {
            long left = DURATION_MS - currentPositionMs();
            handler.postDelayed(tick, Math.max(0, Math.min(PROGRESS_INTERVAL_MS, left)));
        }
    }

    private void onTick() {
        if (!playing || listener == null) {
            return;
        }
        long position = currentPositionMs();
        if (position < DURATION_MS) {
            post(TXLiveConstants.PLAY_EVT_PLAY_PROGRESS, "progress");
            scheduleTick();
            return;
        }
        positionMs = DURATION_MS;
        playing = false;
        post(TXLiveConstants.PLAY_EVT_PLAY_END, "end");
        if (loop) {
            positionMs = 0;
            resume();
        }
    }

    private void post(int event, String description) {
        if (listener == null) {
            return;
        }
        Bundle param = new Bundle();
        long position = Math.min(currentPositionMs(), DURATION_MS);
        param.putInt(TXLiveConstants.EVT_PLAY_PROGRESS, (int) (position / 1000));
        param.putInt(TXLiveConstants.EVT_PLAY_DURATION, (int) (DURATION_MS / 1000));
        param.putInt(TXLiveConstants.EVT_PLAY_PROGRESS_MS, (int) position);
        param.putInt(TXLiveConstants.EVT_PLAY_DURATION_MS, (int) DURATION_MS);
        param.putString(TXLiveConstants.EVT_DESCRIPTION, description);
        ITXVodPlayListener target = listener;
        handler.post(() -> target.onPlayEvent(this, event, param));
    }
}
