/*
 * Drives the overlays of a workout player: course title, calorie count, a seek bar of items, a
 * timed hint for the next action, and the widgets dispatched by playWidget. The time countdown and
 * the beat count share the ring view and the single countTimer, so starting either cancels the
 * other, while the large centre countdown has its own centerTimer and can run alongside them.
 * Timers report through onTick and onFinish callbacks that update views and play sounds through
 * the supplied SoundPlayer. pauseTimers, resumeTimers and stopTimers act on both timers and the
 * rolling text together, and release calls stopTimers before dropping the view references.
 */
package com.calbera.pocketfitness.widget;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbera.pocketfitness.R;
import com.calbera.pocketfitness.model.item.BaseItem;
import com.calbera.pocketfitness.model.playable.BaseWidget;
import com.calbera.pocketfitness.model.playable.CountDownTimeCenterWidget;
import com.calbera.pocketfitness.model.playable.CountDownTimeWidget;
import com.calbera.pocketfitness.model.playable.CountNumberWidget;
import com.calbera.pocketfitness.model.playable.TextWidget;
import com.calbera.pocketfitness.player2.SoundPlayer;
import com.calbera.pocketfitness.utils.CountdownTimer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlayerWidgetView extends RelativeLayout {

    private static final int NEXT_TITLE_DELAY = 5000;   //下一个action-title展示时长
    /**
     * A beat is only noticed on one of these ticks, so it can be counted up to 400 ms after its
     * offset.
     */
    private static final int RHYTHM_TICK_MS = 400;      //节奏更新时间间隔
    /**
     * Ring refresh interval for the time countdown; the ring is also drawn this far ahead of the
     * elapsed time.
     */
    private static final int PROGRESS_TICK_MS = 50;     //圆环更新时间间隔
    private Animation fadeInAnimation;  //底部提示淡入效果动画
    private Animation fadeOutAnimation; //底部提示淡出效果动画
    private Handler handler;
    private TextView courseTitleView;
    private TextView calorieView;
    private View calorieLayout;
    private View nextActionTitleLayout;
    private TextView nextActionTitleView;
    private PlayerProgressBar seekBar;
    private TextView centerTextView;
    private DonutProgress donutProgress;
    private View widgetProgressShadow;
    private RollingUpTextWidget rollingTextWidget;
    private TextView widgetProgressText;
    private View widgetTitleLayout;
    /**
     * Shared by the time countdown and the beat count; each cancels it before replacing it, so
     * only one of the two runs at a time.
     */
    private CountdownTimer countTimer;
    /**
     * Kept apart from countTimer so that starting a ring widget does not cancel the centre
     * countdown.
     */
    private CountdownTimer centerTimer;
    /**
     * Only the head is ever compared and removed, so the offsets are expected in ascending order,
     * and what is left is the beats still to come.
     */
    private List<Long> beatTimes = new ArrayList<>();    //节拍时间列表
    private int beatCount;  //节拍计数
    /**
     * Second last announced with a tick sound by the time countdown; 0 means none yet, so the
     * first tick at second 1 always sounds.
     */
    private int lastSecond; //记录最后时间


    public PlayerWidgetView(Context context) {
        super(context);
        initViews(context);
    }

    public PlayerWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PlayerWidgetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        // Views are looked up once here and stay set until release clears them.
        inflate(context, R.layout.view_player_widget, this);
        setFocusable(false);
        // A Handler built with no arguments binds to the constructing thread's looper, normally
        // the main thread, so hideNextTitleTask runs where views may be changed.
        handler = new Handler();
        courseTitleView = findViewById(R.id.course_title);
        calorieView = findViewById(R.id.calorie);
        calorieLayout = findViewById(R.id.calorie_layout);
        nextActionTitleLayout = findViewById(R.id.next_action_title_layout);
        nextActionTitleView = findViewById(R.id.next_action_title);
        seekBar = findViewById(R.id.seekbar);
        centerTextView = findViewById(R.id.tv_center);
        donutProgress = findViewById(R.id.widget_progress);
        widgetProgressShadow = findViewById(R.id.widget_progress_shadow);
        rollingTextWidget = findViewById(R.id.tv_text_left_bottom);
        widgetProgressText = findViewById(R.id.widget_progress_textview);
        widgetTitleLayout = findViewById(R.id.widget_title_layout);
        fadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_alpha_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_alpha_out);
        Log.e("xxnjdlys", "PlayerWidget Init() ");
    }

    public void setCourseTitle(String title) {
        if (courseTitleView != null) {
            courseTitleView.setText(title);
            Log.e("xxnjdlys", "setCourseTitle: " + title);
        }
    }

    /**
     * Zero or a negative count hides the whole calorie row rather than showing 0.
     */
    public void setCalorie(int cal) {
        if (cal > 0) {
            if (calorieLayout != null && calorieView != null) {
                calorieLayout.setVisibility(VISIBLE);
                calorieView.setText(String.valueOf(cal));
            }
        } else if (calorieLayout != null) {
            calorieLayout.setVisibility(GONE);
        }
    }

    /**
     * A null or empty title returns early and leaves any hint already showing as it is; otherwise
     * the hint fades in and hideNextTitleTask is queued to fade it out NEXT_TITLE_DELAY later.
     */
    public void setNextActionTitle(String nextTitle) {
        if (TextUtils.isEmpty(nextTitle)) {
            return;
        } else {
            Log.e("xxnjdlys", "setNextActionTitle: " + nextTitle);
        }
        nextActionTitleLayout.setVisibility(VISIBLE);
        nextActionTitleLayout.startAnimation(fadeInAnimation);
        if (nextActionTitleView != null) {
            nextActionTitleView.setText(nextTitle);
        }
        handler.postDelayed(hideNextTitleTask, NEXT_TITLE_DELAY);
    }

    /**
     * Fades the hint out and only sets it GONE once the fade has ended, so the fade stays visible;
     * the listener is set again on the shared animation on each run.
     */
    private Runnable hideNextTitleTask = new Runnable() {
        @Override
        public void run() {
            fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (nextActionTitleLayout != null) {
                        nextActionTitleLayout.setVisibility(GONE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            nextActionTitleLayout.startAnimation(fadeOutAnimation);
        }
    };


    public void setItemData(List<BaseItem> items) {
        if (seekBar != null) {
            seekBar.setData(items);
        }
    }

    public void setSeekBarProgress(int progress) {
        if (seekBar != null) {
            seekBar.setProgress(progress);
        }
    }

    /**
     * The widget is marked played before dispatch, so a type the switch does not list is still
     * marked played but shows nothing. The title is only used by the two ring widgets.
     */
    public void playWidget(BaseWidget widget, String title, final SoundPlayer soundPlayer) {
        if (widget == null) {
            return;
        }
        Log.e("xxnjdlys", "playWidget:  " + title + " , " + widget.getType());
        widget.setPlayed();
        switch (widget.getType()) {
            case "count_down_time":
                playCountDownTimeWidget((CountDownTimeWidget) widget, title, soundPlayer);
                break;
            case "count_number":
                playCountNumberWidget((CountNumberWidget) widget, title, soundPlayer);
                break;
            case "count_down_time_center":
                playCountDownTimeCenterWidget((CountDownTimeCenterWidget) widget, soundPlayer);
                break;
            case "text":
                playTextWidget((TextWidget) widget);
                break;
        }
    }


    /*******************     圆形倒计时组件   *****************/
    private void playCountDownTimeWidget(final CountDownTimeWidget widget, String title, final SoundPlayer soundPlayer) {
        // Shows elapsed whole seconds inside the ring while the ring fills over the widget's
        // duration, with one tick sound per new second.
        Log.e("xxnjdlys", "playCountDownTimeWidget:  " + title);
        //清除之前的定时器
        if (countTimer != null) {
            countTimer.cancel();
            countTimer = null;
        }
        //组件无标题，隐藏标题区域，否则显示副标题
        if (!TextUtils.isEmpty(title.trim())) {
            widgetTitleLayout.setVisibility(VISIBLE);
            widgetProgressText.setText(title.trim());
        } else {
            widgetTitleLayout.setVisibility(GONE);
        }
        //显示圆形组件
        rollingTextWidget.setVisibility(GONE);
        donutProgress.setHasBottomText(false);
        donutProgress.setVisibility(VISIBLE);
        widgetProgressShadow.setVisibility(VISIBLE);
        // The maximum is the duration in milliseconds, matching the millisecond progress set on
        // each tick.
        donutProgress.setMax((int) widget.getDuration());
        donutProgress.setProgress(0.0F);
        donutProgress.setText("0");

        countTimer = new CountdownTimer(widget.getDuration(), PROGRESS_TICK_MS, true) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (donutProgress == null) {
                    return;
                }
                // 进度条
                int currentSecond = 1 + (int) ((widget.getDuration() - millisUntilFinished) / 1000);
                // The count rises from 1: for a 10000 ms widget with 8500 ms left, elapsed is
                // 1500, so the ring shows 2.
                String text = String.valueOf(currentSecond);
                donutProgress.setText(text);
                // Progress runs one tick ahead of elapsed time; with 8500 ms left it is 1550 of
                // 10000.
                float currentMs = widget.getDuration() - millisUntilFinished + PROGRESS_TICK_MS;
                donutProgress.setProgress(currentMs);
                //每一秒，播放滴答声
                if (currentSecond != lastSecond) {
                    // Sounds once per new second: the change from 1 to 2 plays one tick, and the
                    // other 50 ms ticks in that second play nothing.
                    soundPlayer.playTick();
                    lastSecond = currentSecond;
                }
            }

            @Override
            public void onStop() {

            }

            @Override
            public void onFinish() {
                resetUi();
            }

            // On completion the ring is set to full and then hidden, and lastSecond returns to 0
            // so the next countdown ticks at its first second.
            private void resetUi() {
                if (donutProgress != null) {
                    donutProgress.setText(String.valueOf(donutProgress.getMax()));
                    donutProgress.setProgress(donutProgress.getMax());
                    donutProgress.setVisibility(GONE);
                    widgetProgressShadow.setVisibility(GONE);
                }
                if (widgetTitleLayout != null) {
                    widgetTitleLayout.setVisibility(GONE);
                }
                lastSecond = 0;
            }
        };

        countTimer.start();
    }

    /*******************     圆形计数组件   *****************/
    private void playCountNumberWidget(final CountNumberWidget widget, String title, final SoundPlayer soundPlayer) {
        // Shows a beat counter as done over total inside the ring and plays a tick when each beat
        // offset has passed.
        Log.e("xxnjdlys", "playCountNumberWidget:  " + title);
        //清除之前的定时器
        if (countTimer != null) {
            countTimer.cancel();
            countTimer = null;
        }
        // A widget cut off before its end leaves beats and a count behind, so both start afresh.
        // Entries are elapsed-millisecond offsets compared against elapsed time.
        beatTimes.clear();
        beatCount = 0;
        beatTimes.addAll(Arrays.asList(widget.getCountRhythm()));

        //组件无标题，隐藏标题区域，否则显示副标题
        if (!TextUtils.isEmpty(title.trim())) {
            widgetTitleLayout.setVisibility(VISIBLE);
            widgetProgressText.setText(title.trim());
        } else {
            widgetTitleLayout.setVisibility(GONE);
        }
        //显示圆形组件,带底部文字
        rollingTextWidget.setVisibility(GONE);
        donutProgress.setHasBottomText(true);
        widgetProgressShadow.setVisibility(VISIBLE);
        donutProgress.setVisibility(VISIBLE);
        // The list was cleared above, so this equals the rhythm length.
        donutProgress.setMax(beatTimes.size());
        donutProgress.setProgress(beatCount);
        // The total comes from the rhythm length and stays fixed for the whole run, while the
        // number above it grows.
        final String suffixText = "/" + String.valueOf(widget.getCountRhythm().length);
        donutProgress.setText(String.valueOf(beatCount));
        donutProgress.setInnerBottomText(suffixText);

        countTimer = new CountdownTimer(widget.getDuration(), RHYTHM_TICK_MS, true) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Once every beat has been consumed, the remaining ticks do nothing until the
                // timer finishes.
                if (beatTimes.size() < 1) {
                    return;
                }
                long currentMs = widget.getDuration() - millisUntilFinished;
                // Only the head beat is tested, so at most one beat counts per 400 ms tick: with
                // offsets 1000 and 1100, the tick at elapsed 1200 counts the first and the tick at
                // 1600 the second. The test is strict, so a beat at exactly the elapsed time waits
                // one more tick.
                if (currentMs > beatTimes.get(0)) {
                    soundPlayer.playTick();
                    beatTimes.remove(0);
                    beatCount++;
                    donutProgress.setText(String.valueOf(beatCount));
                    donutProgress.setInnerBottomText(suffixText);
                    donutProgress.setProgress(beatCount);

                }
            }

            @Override
            public void onStop() {

            }

            @Override
            public void onFinish() {
                resetUi();
            }

            // Finishing shows the full total, such as 8/8, even if fewer beats were reached before
            // the duration ran out, then hides the ring and empties the beat state.
            private void resetUi() {
                if (donutProgress != null) {
                    donutProgress.setText(String.valueOf(donutProgress.getMax()));
                    donutProgress.setInnerBottomText(suffixText);
                    donutProgress.setProgress(donutProgress.getMax());
                    donutProgress.setVisibility(GONE);
                    widgetProgressShadow.setVisibility(GONE);
                }
                if (widgetTitleLayout != null) {
                    widgetTitleLayout.setVisibility(GONE);
                }
                beatTimes.clear();
                beatCount = 0;
            }

        };
        countTimer.start();
    }


    /*********************   中间大字组件  ******************/
    private void playCountDownTimeCenterWidget(final CountDownTimeCenterWidget widget, final SoundPlayer soundPlayer) {
        // Only a previous centre countdown is cancelled; ring widgets keep running.
        if (centerTimer != null) {
            centerTimer.cancel();
            centerTimer = null;
        }
        Log.e("xxnjdlys", "playCountDownTimeCenterWidget:  " + widget.getTitle());
        centerTextView.setVisibility(VISIBLE);
        // The first number shown is the widget's own count, and the countdown sound plays once
        // here rather than on each tick.
        centerTextView.setText(String.valueOf(widget.getCount()));
        soundPlayer.playCountDown();

        centerTimer = new CountdownTimer(widget.getDuration(), RHYTHM_TICK_MS, true) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (centerTextView == null) {
                    return;
                }
                // Shows remaining whole seconds plus one: with 2300 ms left it shows 3, and with
                // 400 ms left it shows 1.
                int currentSecond = 1 + (int) (millisUntilFinished / 1000);
                String text = String.valueOf(currentSecond);
                centerTextView.setText(text);
            }

            @Override
            public void onStop() {

            }

            @Override
            public void onFinish() {
                resetUi();
            }

            // Finishing only hides the centre text; its last number stays set until the next
            // centre widget replaces it.
            private void resetUi() {
                if (centerTextView != null) {
                    centerTextView.setVisibility(GONE);
                }
            }
        };
        centerTimer.start();
    }

    /*********************     文本滚动组件  ******************/
    private void playTextWidget(TextWidget widget) {
        // Expects at least one tip, since the log line reads the first. The ring, its shadow and
        // title are hidden, then the tips go to the rolling text, which fades itself in once it
        // has a size.
        Log.e("xxnjdlys", "playTextWidget:  " + widget.getTips().get(0));
        widgetTitleLayout.setVisibility(GONE);
        donutProgress.setVisibility(GONE);
        widgetProgressShadow.setVisibility(GONE);
        rollingTextWidget.setTextList(widget.getTips());
        rollingTextWidget.start();
    }


    /*********************     控制方法   ******************/
    public void pauseTimers() {
        // Finished timers are not nulled, so they still receive pause and resume here; the rolling
        // text pauses alongside them.
        if (centerTimer != null) {
            centerTimer.pause();
        }
        if (countTimer != null) {
            countTimer.pause();
        }
        if (rollingTextWidget != null) {
            rollingTextWidget.pause();
        }
    }

    public void resumeTimers() {
        if (centerTimer != null) {
            centerTimer.resume();
        }
        if (countTimer != null) {
            countTimer.resume();
        }
        if (rollingTextWidget != null) {
            rollingTextWidget.resume();
        }
    }

    public void stopTimers() {
        // The pending hide task is removed first so it cannot fade the hint after the reset below.
        handler.removeCallbacks(hideNextTitleTask);
        if (centerTimer != null) {
            centerTimer.cancel();
            centerTimer = null;
        }
        if (countTimer != null) {
            countTimer.cancel();
            countTimer = null;
        }
        if (nextActionTitleLayout != null) {
            nextActionTitleLayout.clearAnimation();
            nextActionTitleLayout.setVisibility(GONE);
        }
        // Views are left INVISIBLE rather than GONE, so they keep their place in the layout, and
        // all counters return to their starting values.
        rollingTextWidget.reset();
        rollingTextWidget.setVisibility(INVISIBLE);
        donutProgress.setProgress(0.0F);
        donutProgress.setVisibility(INVISIBLE);
        widgetProgressShadow.setVisibility(INVISIBLE);
        widgetTitleLayout.setVisibility(INVISIBLE);
        centerTextView.setVisibility(INVISIBLE);
        beatCount = 0;
        if (beatTimes != null) {
            beatTimes.clear();
        }
        lastSecond = 0;
    }


    public void release() {
        // stopTimers runs first because it still uses the views that are cleared below.
        stopTimers();
        courseTitleView = null;
        calorieView = null;
        calorieLayout = null;
        nextActionTitleLayout = null;
        nextActionTitleView = null;
        seekBar = null;
        centerTextView = null;
        donutProgress = null;
        rollingTextWidget = null;
        widgetProgressText = null;
        widgetTitleLayout = null;
    }


}
