package com.calbera.pocketfitness.utils;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * Schedule a countdown until a time in the future, with regular notifications
 * on intervals along the way.
 * <p>
 * The calls to {@link #onTick(long)} are synchronized to this object so that one call to
 * {@link #onTick(long)} won't ever occur before the previous callback is complete. This is only
 * relevant when the implementation of {@link #onTick(long)} takes an amount of time to execute that
 * is significant compared to the countdown interval.
 */
public abstract class CountdownTimer {

  /**
   * Replaced with the pending time on each resume, while totalDuration keeps the value given to
   * the constructor.
   */
  private long duration;

  private final long totalDuration;

  private final long interval;

  private static final int MESSAGE_TICK = 1;

  /**
   * Holds the time left only while no countdown is scheduled. resume moves it into endTime and
   * zeroes it, so isPaused holds from start or pause until resume.
   */
  private long remaining;

  /**
   * Elapsed realtime when the countdown should stop.
   */
  private long endTime;

  private boolean autoStart;

  /**
   * @param duration
   *          The number of millis in the future from the call to {@link #start()} until the
   *          countdown is done and {@link #onFinish()} is called.
   * @param interval
   *          The interval along the way to receive {@link #onTick(long)} callbacks.
   */
  public CountdownTimer(long duration, long interval, boolean autoStart) {
    this.duration = duration;
    this.totalDuration = duration;
    this.interval = interval;
    this.autoStart = autoStart;
  }

  /**
   * Cancels the countdown.
   */
  public final synchronized void cancel() {
    // Removing queued ticks stops the loop; onStop is called even if nothing was scheduled.
    handler.removeMessages(MESSAGE_TICK);

    onStop();
  }

  /**
   * Start the countdown.
   */
  public final synchronized CountdownTimer start() {
    // A non-positive duration finishes at once and leaves remaining untouched. The total is used,
    // as a resume replaces duration with the time that was left.
    if (totalDuration <= 0) {
      onFinish();
    } else {
      remaining = totalDuration;
    }

    if (autoStart) {
      resume();
    }

    return this;
  }

  public synchronized void pause() {
    if (isRunning()) {
      remaining = getTimeLeft();
      cancel();
    }
  }

  public synchronized void resume() {
    if (isPaused()) {
      duration = remaining;
      endTime = SystemClock.elapsedRealtime() + duration;
      handler.sendMessage(handler.obtainMessage(MESSAGE_TICK));
      remaining = 0;
    }
  }

  public synchronized boolean isPaused() {
    return remaining > 0;
  }

  public synchronized boolean isRunning() {
    return !isPaused();
  }

  /**
   * While remaining is set it is returned as is. Otherwise the time left is derived from endTime
   * and clamped at 0.
   */
  public synchronized long getTimeLeft() {
    if (isPaused()) {
      return remaining;
    }

    long timeLeft = endTime - SystemClock.elapsedRealtime();
    return timeLeft >= 0 ? timeLeft : 0;
  }

  public long getTotalDuration() {
    return totalDuration;
  }

  public long getElapsedTime() {
    return totalDuration - getTimeLeft();
  }

  public boolean isReset() {
    return remaining <= duration;
  }


  /**
   * Callback fired on regular interval.
   * @param millisUntilFinished The remaining duration of the Alarm to elapse, in millis.
   */
  abstract public void onTick(long millisUntilFinished);

  /**
   * Callback fired when the countdown has elapsed.
   */
  abstract public void onFinish();

  /**
   * Callback fired when the countdown loop stopped
   */
  abstract public void onStop();

  /**
   * The no-argument Handler uses the Looper of the thread that constructs the timer, and all
   * callbacks run on that thread.
   */
  private Handler handler = new Handler() {

    @Override
    public void handleMessage(Message msg) {

      synchronized (CountdownTimer.this) {
        final long millisLeft = getTimeLeft();

        if (millisLeft <= 0) {
          // cancel runs first, so onStop is called before onFinish.
          cancel();
          onFinish();
        } else if (millisLeft < interval) {
          // no tick, just delay until done
          sendMessageDelayed(obtainMessage(MESSAGE_TICK), millisLeft);
        } else {
          final long lastTickStart = SystemClock.elapsedRealtime();
          onTick(millisLeft);

          // take into account user's onTick taking time to execute
          long delay = lastTickStart + interval - SystemClock.elapsedRealtime();

          // special case: user's onTick took more than interval to
          // complete, skip to next interval
          while (delay < 0)
            delay += interval;

          sendMessageDelayed(obtainMessage(MESSAGE_TICK), delay);
        }
      }
    }
  };
}
