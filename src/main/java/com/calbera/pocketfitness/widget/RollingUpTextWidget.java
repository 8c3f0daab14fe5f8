/*
 * Shows a list of tip lines one at a time: each new line slides up into place while the previous
 * one slides and fades out, and the whole view fades out after the last line. start posts
 * fadeInRunnable, which waits until setupAnimations has built the animations for a measured size
 * and then fades the view in; the end of the fade-in schedules the first switch. Each switch is a
 * what-0 message to scrollHandler that reschedules itself every SWITCH_INTERVAL_MS, so pause and
 * resume work by removing or resending that message. state records whether the sequence is idle,
 * running or paused.
 */
package com.calbera.pocketfitness.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.calbera.pocketfitness.R;
import com.lovesport.lc.AutoRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class RollingUpTextWidget extends AutoRelativeLayout {

    private static final int SWITCH_INTERVAL_MS = 3000;
    private static final int ANIM_DURATION_MS = 800;

    private static final int STATE_IDLE = 0;
    private static final int STATE_RUNNING = 1;
    private static final int STATE_PAUSED = 2;

    private TextView focusTextView;
    private TextView nonFocusTextView;
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    /**
     * A private copy filled by setTextList, so later changes to the caller's list do not affect
     * the sequence.
     */
    private List<String> texts = new ArrayList<>();

    private int state = STATE_IDLE;
    /**
     * Index of the line currently in front; it can run one past the last index, which tells the
     * handler that the final line has already gone out.
     */
    private int currentIndex;
    private AnimationSet focusInSet;
    private AnimationSet nonFocusOutSet;
    /**
     * Set only once the animations were built with a positive height; until then fadeInRunnable
     * keeps polling.
     */
    private boolean hasSize;
    private int textTop;
    /**
     * setupAnimations waits for a layout pass because the slide distances depend on the text
     * view's position.
     */
    private boolean laidOut;
    private int measuredHeight = 0;
    private Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (currentIndex + 1 < texts.size()) {
                focusTextView.setText(texts.get(currentIndex + 1));
                nonFocusTextView.setVisibility(VISIBLE);
                nonFocusTextView.setAlpha(1f);
                nonFocusTextView.setText(texts.get(currentIndex));
                focusTextView.startAnimation(focusInSet);
                nonFocusTextView.startAnimation(nonFocusOutSet);
                currentIndex++;
                sendEmptyMessageDelayed(0, SWITCH_INTERVAL_MS);
            } else if (currentIndex == texts.size() - 1) {
                //最后一条文本，只动一次
                focusTextView.clearAnimation();
                focusTextView.setVisibility(INVISIBLE);
                nonFocusTextView.setVisibility(VISIBLE);
                nonFocusTextView.clearAnimation();
                nonFocusTextView.setText(texts.get(currentIndex));
                nonFocusTextView.startAnimation(nonFocusOutSet);
                sendEmptyMessageDelayed(0, SWITCH_INTERVAL_MS);
                currentIndex++;
            } else {
                //最后一个文本切换结束，淡出隐藏整个view
                startAnimation(fadeOutAnimation);
            }
        }
    };

    public RollingUpTextWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.rolling_up_text_widget_layout, this);
        focusTextView = findViewById(R.id.focus_textview);
        nonFocusTextView = findViewById(R.id.non_focus_textview);
    }

    public RollingUpTextWidget(Context context) {
        this(context, null);
    }

    public RollingUpTextWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The front text's top offset within this view gives the slide distances for both
        // animation sets.
        textTop = (int) focusTextView.getY();
        laidOut = true;
        setupAnimations();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredHeight = getMeasuredHeight();
        setupAnimations();
    }

    private void setupAnimations() {
        // Builds the animations once per instance after a layout with a positive height; a zero
        // height still builds them but leaves hasSize false, so the next measure or layout builds
        // them again.
        if (hasSize || !laidOut) {
            return;
        }
        if (measuredHeight > 0) {
            hasSize = true;
        }
        fadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_alpha_in);
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (texts.size() > 0) {
                    focusTextView.setVisibility(VISIBLE);
                    focusTextView.setText(texts.get(0));
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A single line gets no switch, so it stays shown until reset or the next start.
                if (texts.size() >= 2) {
                    scrollHandler.sendEmptyMessageDelayed(0, SWITCH_INTERVAL_MS);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        fadeOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_alpha_out);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The end of the whole-view fade leaves everything invisible and idle, ready for
                // the next start.
                nonFocusTextView.setAlpha(0f);
                nonFocusTextView.setVisibility(INVISIBLE);
                setVisibility(INVISIBLE);
                state = STATE_IDLE;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        DecelerateInterpolator interpolator = new DecelerateInterpolator();
        fadeOutAnimation.setInterpolator(interpolator);
        Animation alphaAnimationIn = AnimationUtils.loadAnimation(getContext(), R.anim.anim_alpha_in);
        Animation alphaAnimationOut = AnimationUtils.loadAnimation(getContext(), R.anim.anim_alpha_out_50);
        // The incoming line starts offset down by the distance from its top to the bottom of this
        // view, so it rises from the bottom edge into place.
        TranslateAnimation translateAnimationIn = new TranslateAnimation(0, 0,
                measuredHeight - textTop, 0);
        // The outgoing line starts shifted down by textTop and moves back to its laid-out position
        // while fading.
        TranslateAnimation translateAnimationOut = new TranslateAnimation(0, 0, textTop, 0);

        focusInSet = new AnimationSet(true);
        focusInSet.addAnimation(alphaAnimationIn);
        focusInSet.addAnimation(translateAnimationIn);
        // fillAfter keeps each set's end position and alpha after it finishes, until
        // clearAnimation in reset or in the last-line branch.
        focusInSet.setFillAfter(true);
        focusInSet.setDuration(ANIM_DURATION_MS);
        focusInSet.setInterpolator(interpolator);

        nonFocusOutSet = new AnimationSet(true);
        nonFocusOutSet.addAnimation(alphaAnimationOut);
        nonFocusOutSet.addAnimation(translateAnimationOut);
        nonFocusOutSet.setDuration(ANIM_DURATION_MS);
        nonFocusOutSet.setFillAfter(true);
        nonFocusOutSet.setInterpolator(interpolator);
    }

    /**
     * Copies the list and cancels queued steps. A pending fadeInRunnable is not removed.
     */
    public void setTextList(List<String> texts) {
        this.texts.clear();
        this.texts.addAll(texts);
        currentIndex = 0;
        scrollHandler.removeMessages(0);
    }

    /**
     * fadeInRunnable waits for a measured size before fading in, so start may be called before the
     * first layout.
     */
    public void start() {
        scrollHandler.post(fadeInRunnable);
        state = STATE_RUNNING;
    }

    /**
     * 继续动画
     */
    public void resume() {
        if (state == STATE_PAUSED) {
            // Resuming sends the next switch at once instead of waiting out the rest of the
            // interval, and does nothing unless the state is paused.
            scrollHandler.sendEmptyMessage(0);
            state = STATE_RUNNING;
        }
    }

    /**
     * 暂停动画
     */
    public void pause() {
        // Removes the queued switch; an animation already playing runs to its end.
        scrollHandler.removeMessages(0);
        state = STATE_PAUSED;
    }


    /**
     * 重置
     */
    public void reset() {
        // pause removes the queued switch, then the state is forced back to idle and both lines
        // are hidden with their animations cleared.
        pause();
        texts.clear();
        currentIndex = 0;
        state = STATE_IDLE;
        nonFocusTextView.clearAnimation();
        focusTextView.clearAnimation();
        nonFocusTextView.setVisibility(INVISIBLE);
        focusTextView.setVisibility(INVISIBLE);
    }

    private Runnable fadeInRunnable = new Runnable() {
        @Override
        public void run() {
            // The back view is hidden so only the first line appears during the fade-in.
            nonFocusTextView.setVisibility(GONE);
            if (hasSize) {
                setVisibility(VISIBLE);
                startAnimation(fadeInAnimation);
            } else {
                // Polls every 200 ms until setupAnimations has set hasSize.
                scrollHandler.postDelayed(fadeInRunnable, 200);
            }
        }
    };

}
