/*
 * Shows an overlay between workout items: a blank gap screen, a rest screen with a draining ring
 * and the next item's name, or a transition screen with titles and a final countdown. Each play
 * method fades the overlay in and records the item and a FinishCallback. For rest and transition
 * it also starts a CountdownTimer whose finish calls the callback, while a gap finishes as soon as
 * its fade-in ends. The state field links the steps: show() only acts from STATE_NONE, stopTimer()
 * turns a playing state back into STATE_SHOWING, and hide() sets STATE_NONE and posts a delayed
 * message that starts the fade-out.
 */
package com.calbera.pocketfitness.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbera.pocketfitness.R;
import com.calbera.pocketfitness.model.item.BaseItem;
import com.calbera.pocketfitness.model.item.GapItem;
import com.calbera.pocketfitness.model.item.RestItem;
import com.calbera.pocketfitness.model.item.TransitionItem;
import com.calbera.pocketfitness.player2.SoundPlayer;
import com.calbera.pocketfitness.utils.AppUtils;
import com.calbera.pocketfitness.utils.CountdownTimer;

import java.io.File;

public class PlayerTransitionView extends RelativeLayout {
    public static final int STATE_NONE = -1;
    public static final int STATE_SHOWING = 0;
    public static final int STATE_GAP = 1;
    public static final int STATE_REST = 2;
    public static final int STATE_TRANSITION = 3;

    private static final int FADE_DURATION = 400; //ms
    private static final int HIDE_DELAY = 800; //ms

    /**
     * Holds one of the STATE_ constants. GAP, REST and TRANSITION mean an item is playing, and
     * only REST and TRANSITION start a timer.
     */
    private int state;
    private CountdownTimer countDownTimer;
    private BaseItem currentItem;
    private FinishCallback finishCallback;

    private View restLayout;
    private ImageView restBgImage;
    private TextView restNextName;
    private DonutProgress restProgress;
    private View transitionLayout;
    private TextView transitionTitle;
    private TextView transitionSubTitle;
    private TextView transitionTime;

    private ObjectAnimator showAnimator;
    private ObjectAnimator hideAnimator;

    /**
     * Makes the countdown sound play once per transition; it is reset when that timer finishes or
     * stops.
     */
    private boolean countDownTriggered;

    /**
     * Its only message, code 0, is posted by hide() and starts the fade-out after HIDE_DELAY.
     * show() removes it to cancel a pending hide.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            PlayerTransitionView.this.clearAnimation();
            hideAnimator.start();
        }
    };

    public PlayerTransitionView(Context context) {
        this(context, null);
    }

    public PlayerTransitionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerTransitionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        state = STATE_NONE;
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.layout_transition_view, this);
        // Starts hidden with state STATE_NONE, so the first show() fades it in.
        setVisibility(INVISIBLE);
        setFocusable(false);
        setFocusableInTouchMode(false);

        restLayout = findViewById(R.id.rest_layout);
        restBgImage = findViewById(R.id.rest_bg_imageview);
        restNextName = findViewById(R.id.rest_title_next_name);
        restProgress = findViewById(R.id.rest_progress);

        transitionLayout = findViewById(R.id.transition_layout);
        transitionTitle = findViewById(R.id.transition_title_textview);
        transitionSubTitle = findViewById(R.id.transition_sub_title_textview);
        transitionTime = findViewById(R.id.transition_time_textview);

        showAnimator = ObjectAnimator.ofFloat(this, "alpha", 0, 1);
        showAnimator.setDuration(FADE_DURATION);
        showAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // a GapItem has no timer and finishes once shown
                if (currentItem instanceof GapItem) {
                    PlayerTransitionView.this.hide();
                    if (finishCallback != null) {
                        finishCallback.onFinished();
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        hideAnimator = ObjectAnimator.ofFloat(this, "alpha", 1, 0);
        hideAnimator.setDuration(FADE_DURATION);
        hideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The view is hidden and returns to STATE_NONE only once the fade-out completes.
                PlayerTransitionView.this.setVisibility(INVISIBLE);
                state = STATE_NONE;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    public void playGap(GapItem item, FinishCallback callback) {
        // initialize view
        transitionLayout.setVisibility(INVISIBLE);
        restLayout.setVisibility(INVISIBLE);
        // show() runs before the state is set, so it only fades in when nothing was on screen. If
        // another item is showing, the overlay stays visible and only its content changes.
        show();

        // update data
        state = STATE_GAP;
        currentItem = item;
        finishCallback = callback;
        // Gaps get a white background, while rest and transition screens use mask_bg.
        setBackgroundColor(getContext().getResources().getColor(android.R.color.white));
    }

    public void playRest(RestItem item, String nextName, FinishCallback callback) {
        Log.e("TransitionDebug", "playRest: " + item.getVideoUrl() + "  , " + nextName);
        // initialize view
        transitionLayout.setVisibility(INVISIBLE);
        restLayout.setVisibility(VISIBLE);
        show();

        // update data
        state = STATE_REST;
        currentItem = item;
        finishCallback = callback;
        setBackgroundColor(getContext().getResources().getColor(R.color.mask_bg));
        // Uses the cached copy of the item's image when it exists, otherwise the default rest
        // background.
        File file = AppUtils.getCacheFile(getContext(), item.getImageUrl());
        if (file != null && file.exists()) {
            restBgImage.setImageDrawable(android.graphics.drawable.Drawable.createFromPath(file.getPath()));
        } else {
            restBgImage.setImageResource(R.drawable.bg_rest_default);
        }
        // The ring starts full and each tick sets it to the remaining millis, so it drains to 0 by
        // the finish.
        restProgress.setMax((int) item.getDuration());
        restProgress.setProgress((int) item.getDuration());
        restProgress.setText("0");
        if (TextUtils.isEmpty(nextName)) {
            restNextName.setVisibility(View.GONE);
        } else {
            restNextName.setVisibility(View.VISIBLE);
            restNextName.setText(nextName);
        }

        // initialize timer
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        countDownTimer = new CountdownTimer(item.getDuration(), 50, true) {
            @Override
            public void onTick(long millisUntilFinished) {
                // millis => sec
                restProgress.setText(String.valueOf(millisUntilFinished/1000 + 1));
                restProgress.setProgress(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                restProgress.setProgress(0);
                restProgress.setText("0");
                // onFinish does not hide the view itself.
                if (finishCallback != null) {
                    finishCallback.onFinished();
                }
            }

            @Override
            public void onStop() {

            }
        };
        countDownTimer.start();
    }

    public void playTransition(final TransitionItem item, SoundPlayer soundPlayer, FinishCallback callback) {
        Log.e("TransitionDebug", "playTransition: " + item.getTitle() + "  ,  " + item.getSubTitle() + "   ,   " + item.getCountDown());
        // initialize view
        restLayout.setVisibility(INVISIBLE);
        transitionLayout.setVisibility(VISIBLE);
        show();

        // update data
        state = STATE_TRANSITION;
        currentItem = item;
        finishCallback = callback;
        setBackgroundColor(getContext().getResources().getColor(R.color.mask_bg));
        if (!TextUtils.isEmpty(item.getTitle())) {
            transitionTitle.setVisibility(View.VISIBLE);
            transitionTitle.setText(item.getTitle());
        } else {
            transitionTitle.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(item.getSubTitle())) {
            transitionSubTitle.setVisibility(View.VISIBLE);
            transitionSubTitle.setText(item.getSubTitle());
        } else {
            transitionSubTitle.setVisibility(View.GONE);
        }
        transitionTime.setVisibility(GONE);

        // initialize timer
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        countDownTimer = new CountdownTimer(item.getDuration(), 200, true) {
            @Override
            public void onTick(long millisUntilFinished) {
                // getCountDown() is compared directly with the remaining millis, so both use the
                // same unit, and a value of 0 or less turns the countdown display off.
                int countDown = item.getCountDown();
                if (countDown > 0 && millisUntilFinished <= countDown) {
                    if (!countDownTriggered) {
                        // play countdown sound
                        soundPlayer.playCountDown();
                        countDownTriggered = true;
                    }
                    // Once the window is reached, the titles are replaced by the remaining-seconds
                    // number for the rest of the item.
                    transitionTitle.setVisibility(GONE);
                    transitionSubTitle.setVisibility(GONE);
                    transitionTime.setVisibility(VISIBLE);
                    // millis => sec
                    transitionTime.setText(String.valueOf(millisUntilFinished/1000 + 1));
                }
            }

            @Override
            public void onFinish() {
                if (finishCallback != null) {
                    finishCallback.onFinished();
                }
                countDownTriggered = false;
            }

            @Override
            public void onStop() {
                countDownTriggered = false;
            }
        };
        countDownTimer.start();
    }

    public void show() {
        // Only a fully hidden view is faded in; a call while it is visible does nothing.
        if (state == PlayerTransitionView.STATE_NONE) {
            // Stops a fade-out already running from an earlier hide(); its end sets NONE, so it
            // goes before SHOWING.
            hideAnimator.cancel();
            state = STATE_SHOWING;
            handler.removeMessages(0);
            clearAnimation();
            setVisibility(View.VISIBLE);
            showAnimator.start();
        }
    }

    public void hide() {
        // STATE_NONE is set before the fade, so a show() during the HIDE_DELAY wait removes the
        // pending message and fades straight back in.
        stopTimer();
        if (state != STATE_NONE) {
            state = STATE_NONE;
            handler.removeMessages(0);
            // Waits 800 ms before the 400 ms fade-out starts, so hiding takes about 1.2 s in
            // total.
            handler.sendEmptyMessageDelayed(0, HIDE_DELAY);
        }
    }

    public void pauseTimer() {
        // Only REST and TRANSITION start a timer, and stopTimer() leaves any playing state. So
        // countDownTimer is set whenever this check passes.
        if (state == STATE_TRANSITION || state == STATE_REST) {
            countDownTimer.pause();
        }
    }

    public void resumeTimer() {
        if (state == STATE_TRANSITION || state == STATE_REST) {
            countDownTimer.resume();
        }
    }

    public void stopTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // A visible overlay is left in STATE_SHOWING with no item, ready for the next play call or
        // for hide().
        if (state != STATE_NONE) {
            state = STATE_SHOWING;
        }
        currentItem = null;
    }

    /**
     * Cancels the timer, then drops the view references. The play methods dereference these
     * fields, so they cannot be used afterwards.
     */
    public void release() {
        stopTimer();
        restLayout = null;
        restBgImage = null;
        restNextName = null;
        restProgress = null;
        transitionLayout = null;
        transitionTitle = null;
        transitionSubTitle = null;
        transitionTime = null;
    }

    /**
     * Called when a played item ends: after a gap's fade-in, or when a rest or transition timer
     * finishes.
     */
    public interface FinishCallback {
        void onFinished();
    }
}
