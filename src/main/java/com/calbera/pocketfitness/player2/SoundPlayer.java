/*
 * Process-wide singleton that preloads three short raw sounds into a SoundPool and plays them on
 * demand. The constructor loads the tick, feedback and count-down clips. The play methods pass
 * their stored id to SoundPool.play, and autoPause and autoResume pause and resume every active
 * stream in the pool.
 */
package com.calbera.pocketfitness.player2;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.calbera.pocketfitness.R;

public class SoundPlayer {

    private static SoundPlayer instance;
    private SoundPool soundPool;

    private static final int INVALID_SOUND = -1;
    private int tickSoundId = INVALID_SOUND;
    private int feedbackSoundId = INVALID_SOUND;
    private int countDownSoundId = INVALID_SOUND;

    private SoundPlayer(Context context) {
        // SoundPool.Builder needs API 21; older devices use the legacy constructor, allowing 3
        // simultaneous streams on the music stream.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            soundPool = new SoundPool.Builder().build();
        } else {
            soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 5);
        }

        try {
            // SoundPool.load returns an id at once but decodes asynchronously, so a play call
            // right after construction can be silent.
            tickSoundId = soundPool.load(context, R.raw.voice_tick, 1);
            feedbackSoundId = soundPool.load(context, R.raw.voice_feedback, 1);
            countDownSoundId = soundPool.load(context, R.raw.voice_count_down, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first caller's context is used to load the sounds; later arguments are ignored.
     */
    public static SoundPlayer getInstance(Context context) {
        if (instance == null) {
            synchronized (SoundPlayer.class) {
                if (instance == null) {
                    instance = new SoundPlayer(context);
                }
            }
        }
        return instance;
    }

    public void playTick() {
        play(tickSoundId);
    }

    public void playFeedback() {
        play(feedbackSoundId);
    }

    public void playCountDown() {
        play(countDownSoundId);
    }

    public void autoPause() {
        soundPool.autoPause();
    }

    public void autoResume() {
        soundPool.autoResume();
    }

    private void play(int soundId) {
        // Only the tick id is checked. An exception at the first load leaves it at INVALID_SOUND,
        // which silences every sound.
        if (tickSoundId == INVALID_SOUND) {
            return;
        }

        // Left and right volume 1.0, priority 0, loop 0 so the clip plays once, and rate 1.0 for
        // normal speed.
        soundPool.play(soundId, 1.0f, 1.0f, 0, 0, 1.0f);
    }
}
