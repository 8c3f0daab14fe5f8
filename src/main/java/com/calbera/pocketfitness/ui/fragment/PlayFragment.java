/*
 * Runs one workout lesson as a full-screen player. It walks an ordered list of items (video, gap,
 * rest, transition) held by the lesson model, loading each through loadCurrentItem and moving on
 * when a CountdownTimer or a transition-view callback ends. currentIndex, currentItem, playState
 * and the single countdownTimer are shared by every step, so playNext and playPrevious cancel the
 * old timer and stop cue audio before loading the next item. Pause and resume fan out to
 * background music, cue audio, voice, video and overlay timers together, and lifecycle callbacks
 * drive them. In preview mode playback stops at a paywall after the fifth item and continues once
 * the user becomes a formal user.
 */
package com.calbera.pocketfitness.ui.fragment;

import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;
import com.calbera.pocketfitness.R;
import com.calbera.pocketfitness.analytics.AbstractStatistics;
import com.calbera.pocketfitness.analytics.UmengStatistics;
import com.calbera.pocketfitness.cache.SyncManager;
import com.calbera.pocketfitness.model.PlayerModel;
import com.calbera.pocketfitness.model.item.BaseItem;
import com.calbera.pocketfitness.model.item.GapItem;
import com.calbera.pocketfitness.model.item.MediaItem;
import com.calbera.pocketfitness.model.item.RestItem;
import com.calbera.pocketfitness.model.item.TransitionItem;
import com.calbera.pocketfitness.model.item.VideoItem;
import com.calbera.pocketfitness.model.playable.Audio;
import com.calbera.pocketfitness.model.playable.BaseWidget;
import com.calbera.pocketfitness.player.TxVideoView;
import com.calbera.pocketfitness.player2.AudioPlayer;
import com.calbera.pocketfitness.player2.FilePlayer;
import com.calbera.pocketfitness.player2.SoundPlayer;
import com.calbera.pocketfitness.utils.AppRouter;
import com.calbera.pocketfitness.utils.AppUtils;
import com.calbera.pocketfitness.utils.CountdownTimer;
import com.calbera.pocketfitness.utils.PlayerManager;
import com.calbera.pocketfitness.utils.UserPrefs;
import com.calbera.pocketfitness.widget.FeedbackDialog;
import com.calbera.pocketfitness.widget.NextPreviousPopup;
import com.calbera.pocketfitness.widget.PlayerTransitionView;
import com.calbera.pocketfitness.widget.PlayerWidgetView;
import com.calbera.pocketfitness.widget.QuitConfirmDialog;
import com.tencent.rtmp.TXVodPlayer;

import java.io.File;
import java.util.List;

/**
 * The host activity's intent carries KEY_IS_PREVIEW; the lesson itself is taken from
 * PlayerManager, not from fragment arguments.
 */
public class PlayFragment extends Fragment {

    public static final String KEY_LESSON_ID = "ARG_LESSONID";
    /**
     * Intent extra read in initViews; true shows the preview overlays and turns on the item limit
     * in playNext.
     */
    public static final String KEY_IS_PREVIEW = "ARG_IS_PREVIEW";


    /**
     * Set once MSG_START_BGM has started the lesson's track, so later deliveries of that message
     * don't start it again.
     */
    private boolean bgmStarted;
    /**
     * True while the screen is left for pay or login, or while the paywall shows; onPause finishes
     * the activity unless it is set, and onResume clears it.
     */
    private boolean leavingForAuth;
    private static final int SEEK_INTERVAL_MS = 200; // seek进度条变化间隔
    private static final int HIDE_CONTROLS_DELAY_MS = 3000; // 播放控制显示的时间
    private static final int MSG_HIDE_HINT = 1; // 隐藏遮罩层消息
    private static final int MSG_HIDE_CONTROLS = 2; // 隐藏视图消息
    private static final int MSG_START_BGM = 3; // 开始背景音
    /**
     * NONE holds only before the first load. loadCurrentItem sets READY, pauseByUser and the
     * paywall set PAUSED, and the last item's timer sets FINISHED. Controls, onPrepared, back and
     * resume logic branch on it.
     */
    private static final int STATE_NONE = -1;
    private static final int STATE_READY = 0; // 播放准备阶段
    private static final int STATE_PAUSED = 1; // 暂停状态
    private static final int STATE_FINISHED = 2; // 完成状态
    private int playState = STATE_NONE;
    private FilePlayer bgmPlayer;
    private PlayerWidgetView widgetView;
    private PlayerTransitionView transitionView;
    private TxVideoView videoView;
    private PlayerModel lessonModel; // 当前锻炼的module
    private BaseItem currentItem;
    private AudioPlayer audioPlayer;
    private SoundPlayer voicePlayer;
    private View controlContainer;
    private ImageView playPauseButton;
    private ImageView backButton;
    private ImageView nextButton;
    /**
     * At most one timer exists, timing the current video, rest or transition. It is null for gaps
     * and between a cancel and the next creation, hence the null checks.
     */
    @Nullable
    private CountdownTimer countdownTimer;
    /**
     * Index into lessonModel.getItems(). It starts at 0 and only advanceIndex and retreatIndex
     * change it, and both keep it inside the list.
     */
    private int currentIndex; // 当前item的索引
    private boolean isPreview;
    private ViewStub loginLayoutStub;
    private ViewStub finishLayoutStub;
    private NextPreviousPopup hintView;
    /**
     * False from onPause until onResume, so updateProgress fires no audio or widget cues while the
     * fragment is off screen.
     */
    private boolean progressTracking;

    /**
     * Bound to the main looper, so delayed hide and music messages run on the UI thread. Calling
     * removeMessages before each send keeps one pending message of a kind and restarts its delay.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE_HINT:
                    if (hintView != null) {
                        hintView.hide();
                    }
                    break;
                case MSG_HIDE_CONTROLS:
                    if (controlContainer != null) {
                        controlContainer.setVisibility(View.GONE);
                    }
                    break;
                // Sent 2000 ms after each onResume and removed in onPause. The flag lets only the
                // first delivery start the track; later resumes go through resumeAll.
                case MSG_START_BGM:
                    if (!bgmStarted) {
                        bgmPlayer.playPath(lessonModel.getBGM());
                        bgmStarted = true;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Computes the next index without loading anything. It returns false and leaves currentIndex
     * untouched when that index would fall off the end. Automatic moves always step by one. A
     * manual move from a transition that is not followed by another transition skips to the item
     * just after the next video. E.g. types [transition, video, transition, video] at index 0
     * start the search at 1, find the video there and land on 2.
     */
    private boolean advanceIndex(boolean isManual) {
        int nextIndex;
        if (!isManual) {
            nextIndex = currentIndex + 1;
        } else {
            // 主动切换
            if (currentItem.getType().equals("transition")) {
                // 当前是过渡，但已经连续是过渡了，跳出
                if (currentIndex + 1 < lessonModel.getItems().size() && lessonModel.getItems().get(currentIndex + 1).getType().equals("transition")) {
                    nextIndex = currentIndex + 1;
                } else {
                    // 否则，向后搜索到下一个video
                    // with no later video the step goes past the end, so the index stays
                    nextIndex = lessonModel.getItems().size();
                    for (int i = currentIndex + 1; i < lessonModel.getItems().size(); i++) {
                        if (lessonModel.getItems().get(i).getType().equals("video")) {
                            // +1 即为过渡的位置
                            nextIndex = i + 1;
                            break;
                        }
                    }

                }
            } else {
                nextIndex = currentIndex + 1;
            }
        }
        // Covers both a step past the last item and a search that found no later video.
        if (nextIndex >= lessonModel.getItems().size()) {
            return false;
        }

        currentIndex = nextIndex;
        return true;
    }

    /**
     * @param isManual 是否是主动切换，主动切换的时候，需要考虑 过渡->过渡 需要跳过coexistent的过渡
     */
    private synchronized void playNext(boolean isManual) {
        Log.e("xxnjdlys", "playNext() "+isManual);
        // The preview limit is checked before moving. Indexes 0 to 4 play, and any attempt to
        // leave index 4 or later, manual or automatic, shows the paywall instead.
        if (isPreview&&currentIndex>=4) {
            // PAUSED keeps onPrepared from running playback on and makes the play button resume.
            // leavingForAuth stops onPause from finishing the activity while the user goes to pay
            // or log in.
            playState = STATE_PAUSED;
            leavingForAuth = true;
            // 展示引导付费界面
            finishLayoutStub.setVisibility(View.VISIBLE);
            final View background = getView().findViewById(R.id.preview_finish_bg_layout);
            // Glide loads the background into the view; if loading fails, the same drawable is set
            // directly.
            Glide.with(getActivity())
                    .load(Integer.valueOf(R.drawable.instruction_bg))
                    .centerCrop()
                    .into(new SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                        @Override
                        public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource,
                                com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
                            background.setBackground(resource);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            background.setBackgroundResource(R.drawable.instruction_bg);
                        }
                    });
            getView().findViewById(R.id.preview_finish_back).setOnClickListener(this.controlClickListener);
            getView().findViewById(R.id.preview_finish_subscribe_btn).setOnClickListener(this.controlClickListener);
            View loginBtn = getView().findViewById(R.id.preview_finish_login_btn);
            loginBtn.setOnClickListener(this.controlClickListener);
            // Users who are already logged in only get the subscribe option, so the login button
            // is hidden.
            if (UserPrefs.isLoggedIn(getActivity())) {
                loginBtn.setVisibility(View.GONE);
            }
            pauseAll();
            return;
        }

        // With no next item nothing is stopped or reloaded, and the current item keeps playing.
        if (!advanceIndex(isManual)) {
            return;
        }

        // The old item's timer and cue audio must stop before loading, or its onTick or onFinish
        // could still fire against the new currentItem.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        if (audioPlayer != null) {
            audioPlayer.stop();
        }
        // Manual skips pause the music. loadCurrentItem resumes it for a video and keeps it paused
        // for a rest.
        if (isManual && bgmPlayer != null && bgmPlayer.isPlaying()) {
            bgmPlayer.pause();
        }
        // No hint is shown when landing on the last item.
        if (isManual && currentIndex != lessonModel.getItems().size() - 1) {
            showNextHint();
        }

        loadCurrentItem();
    }

    /**
     * Reports the lesson as done only when the current item is the last one, which is where the
     * final item's timer calls it.
     */
    private void reportCompletion() {
        String lessonId = lessonModel.getLessonId();
        if (currentIndex == lessonModel.getItems().size() - 1) {
            SyncManager.getInstance().reportLessonDone(getActivity(), lessonId);
        }
    }


    /**
     * @param isManual 是否是主动切换，主动切换的时候，需要考虑 过渡->过渡 需要跳过coexistent的过渡
     */
    private boolean retreatIndex(boolean isManual) {
        // Manual moves jump back according to the current item's type, and automatic ones step
        // back one. It returns false, with the index unchanged, at index 0 or when the target
        // comes out negative.
        int prevIndex = currentIndex;
        if (currentIndex == 0) {
            return false;
        }
        if (isManual) {
            // 从当前位置往前找
            switch (currentItem.getType()) {
                // From a rest, the target is the item before the previous video. E.g. types
                // [transition, video, rest] at index 2 find the video at 1 and go to 0. A video at
                // index 0 gives -1, and the move is refused.
                case "rest":
                    // 向前找到前一个video之前
                    prevIndex = 0;
                    for (int i = currentIndex - 1; i >= 0; i--) {
                        if (lessonModel.getItems().get(i).getType().equals("video")) {
                            prevIndex = i - 1;
                            break;
                        }
                    }
                    break;
                // From a transition, videos are skipped and the first earlier non-video item is
                // the target, or 0 if only videos precede it.
                case "transition":
                    prevIndex = 0;
                    for (int i = currentIndex - 1; i >= 0; i--) {
                        if (lessonModel.getItems().get(i).getType().equals("video")) {
                            // 如果是动作，则继续向前搜索
                            continue;
                        }
                        prevIndex = i;
                        break;
                    }
                    break;
                // Videos and gaps stop at an earlier rest, or at the item before the nearest
                // earlier video. E.g. types [transition, video, rest, transition, video] at index
                // 4 pass the transition at 3 and stop at the rest at 2.
                case "gap":
                default:
                    prevIndex = 0;
                    for (int i = currentIndex - 1; i >= 0; i--) {
                        if (lessonModel.getItems().get(i).getType().equals("rest")) {
                            // 如果是休息，则停在休息
                            prevIndex = i;
                            break;
                        } else if (lessonModel.getItems().get(i).getType().equals("video")) {
                            if (i == 0) {
                                // 动作已在最前面
                                prevIndex = 0;
                                break;
                            }
                            // 找到了前置的动作
                            prevIndex = i - 1;
                            break;
                        }
                    }
                    break;
            }
        } else {
            prevIndex = currentIndex - 1;
        }

        // Only the rest branch can produce -1 here.
        if (prevIndex < 0) {
            return false;
        }

        currentIndex = prevIndex;
        return true;
    }

    /**
     * @param isManual 是否是主动切换，主动切换的时候，需要考虑 过渡->过渡 需要跳过coexistent的过渡
     */
    private synchronized void playPrevious(boolean isManual) {
        Log.e("xxnjdlys", "playPrevious() "+isManual);
        if (!retreatIndex(isManual)) {
            return;
        }

        // Same teardown as playNext before loading, so no timer or cue from the item being left
        // outlives it.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        if (audioPlayer != null) {
            audioPlayer.stop();
        }
        if (isManual && bgmPlayer != null && bgmPlayer.isPlaying()) {
            bgmPlayer.pause();
        }

        // No hint is shown when landing on the first item.
        if (isManual && currentIndex != 0) {
            showPreviousHint();
        }

        loadCurrentItem();
    }


    /**
     * Shows the item at currentIndex and starts whatever ends it. Video items get their timer
     * later from preparedListener, rests and transitions get a 50 ms CountdownTimer here, and gaps
     * rely only on the transition view's callback. Every path ends in playNext(false), so playback
     * chains through the list. Callers must cancel the previous timer first.
     */
    private void loadCurrentItem() {
        // Any exception from this debug log is caught and ignored, for example when currentItem is
        // still null on the first load or is not a VideoItem.
        try {
            Log.e("xxnjdlys","current index = "+ currentIndex+"  ,  type: "+currentItem.getType()+ " , "+ ((VideoItem) currentItem).getName());
        }catch (Exception e){

        }

        // 加载公共统计事件
        UmengStatistics.getInstance().logEventWithParams("STAT_PLAY_OPEN_PAGE",
                AbstractStatistics.createEntry("lesson_name", lessonModel.getName()));
        // Loading always puts the player back to READY, even if it was paused before a manual
        // skip.
        playState = STATE_READY;
        this.currentItem = lessonModel.getItems().get(currentIndex);
        // The widget overlay is hidden and its timers stopped; only a video with a cached file
        // shows it again.
        widgetView.setVisibility(View.INVISIBLE);
        widgetView.stopTimers();
        switch (currentItem.getType()) {
            case "video":
                if (bgmPlayer != null && !bgmPlayer.isPlaying()){
                    bgmPlayer.resume();
                }
                transitionView.hide();
                VideoItem videoItem = (VideoItem) currentItem;
                updateItemInfo();
                // Videos play only from a local cache file for their URL. Without that file a
                // toast is shown, no timer is created, and playback stays on this item.
                File cacheFile = AppUtils.getCacheFile(getActivity(), videoItem
                        .getVideo().getUrl());
                if (cacheFile != null && cacheFile.exists()) {
                    // Resetting the playable status lets cue audios and widgets fire again when an
                    // item is replayed.
                    videoItem.resetAllPlayableStatue();
                    widgetView.setVisibility(View.VISIBLE);
                    videoView.setFocusable(true);
                    videoView.requestFocus();
                    // The listener is set before the URI so that onPrepared creates this item's
                    // timer.
                    videoView.setOnPreparedListener(preparedListener);
                    videoView.setVideoURI(Uri.parse(cacheFile.getAbsolutePath()));
                } else {
                    Toast.makeText(getActivity(), R.string.lesson_play_failed, Toast.LENGTH_LONG).show();
                }
                break;
            case "gap":
                transitionView.hide();
                transitionView.playGap((GapItem) currentItem,
                        new PlayerTransitionView.FinishCallback() {
                            @Override
                            public void onFinished() {
                                playNext(false);
                            }
                        });
                break;
            case "rest":
                // Rest items play without music; the finish callback resumes it after moving on.
                bgmPlayer.pause();
                // Names the upcoming video on the rest screen, or uses an empty string when none
                // is left.
                VideoItem nextVideoItem = findNextVideoItem();
                String nextAction = "";
                if (nextVideoItem != null) {
                    nextAction = nextVideoItem.getName();
                }
                final RestItem restItem = (RestItem) currentItem;
                restItem.resetAllPlayableStatue();
                transitionView.playRest(restItem, nextAction,
                        new PlayerTransitionView.FinishCallback() {
                            @Override
                            public void onFinished() {
                                // 加载下一个动作
                                playNext(false);
                                bgmPlayer.resume();
                            }
                        });
                // Ticks every 50 ms only to fire timed audio through updateProgress. The
                // transition view's callback, not this timer, moves playback on.
                countdownTimer = new CountdownTimer(restItem.getDuration(), 50, true) {
                    @Override
                    public void onTick(long millis) {
                        updateProgress(millis);
                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onStop() {

                    }
                };
                countdownTimer.start();
                break;
            case "transition":
                final TransitionItem transitionItem = (TransitionItem) currentItem;
                transitionItem.resetAllPlayableStatue();
                // The voice player is passed to the transition view, which calls back when the
                // transition is done.
                transitionView.playTransition(transitionItem, voicePlayer,
                        new PlayerTransitionView.FinishCallback() {
                            @Override
                            public void onFinished() {
                                // 加载下一个动作
                                playNext(false);
                            }
                        });
                // Same 50 ms cue timer as for rests. Its empty onFinish leaves the move to the
                // callback above.
                countdownTimer = new CountdownTimer(transitionItem.getDuration(), 50, true) {
                    @Override
                    public void onTick(long millis) {
                        updateProgress(millis);
                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onStop() {

                    }
                };
                countdownTimer.start();
                break;
        }
    }

    /**
     * A single listener serves every control and preview button and dispatches by view id.
     */
    private View.OnClickListener controlClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Tapping the visible control layer hides it, and tapping the player root shows
                // it; both act only in READY.
                case R.id.play_control_container:
                    hideControls();
                    break;
                case R.id.play_control_root:
                    showControls();
                    break;
                case R.id.iv_play_pause:
                    // READY pauses. Any other state tries to resume, which only takes effect from
                    // PAUSED.
                    UmengStatistics.getInstance().logEvent("STAT_PLAY_BTN_PAUSE");
                    // 切换状态
                    if (playState == STATE_READY) {
                        pauseByUser();
                    } else {
                        resumeFromPause();
                    }
                    break;
                case R.id.iv_back:
                    UmengStatistics.getInstance().logEvent("STAT_PLAY_BTN_PRE");
                    // Navigation while paused first resumes everything, then moves, refreshes the
                    // arrow icons and restarts the 3000 ms auto-hide.
                    resumeFromPause();
                    playPrevious(true);
                    updateNavigationButtons();
                    messageHandler.removeMessages(MSG_HIDE_CONTROLS);
                    messageHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, HIDE_CONTROLS_DELAY_MS);
                    break;
                case R.id.iv_next:
                    UmengStatistics.getInstance().logEvent("STAT_PLAY_BTN_NEXT");
                    resumeFromPause();
                    playNext(true);
                    updateNavigationButtons();
                    messageHandler.removeMessages(MSG_HIDE_CONTROLS);
                    messageHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, HIDE_CONTROLS_DELAY_MS);
                    break;
                case R.id.iv_close:
                    UmengStatistics.getInstance().logEvent("STAT_PLAY_CLOSE_DIALOG");
                    showQuitDialog();
                    break;
                case R.id.preview_subscribe:
                    // Set before navigating so onPause keeps this activity alive and onResume can
                    // check the new account status.
                    leavingForAuth = true;
                    AppRouter.navigateToPay(getActivity(), "play");
                    UmengStatistics.getInstance().logEvent("PLAY_TRY_BUY_BOTTOM_BUTTON_CLICK");
                    break;
                case R.id.preview_finish_back:
                    getActivity().finish();
                    break;
                case R.id.preview_finish_subscribe_btn:
                    UmengStatistics.getInstance().logEvent("PLAY_TRY_BUY_END_BUTTON_CLICK");
                    leavingForAuth = true;
                    AppRouter.navigateToPay(getActivity(), "play");
                    break;
                case R.id.preview_finish_login_btn:
                    leavingForAuth = true;
                    AppRouter.navigateToLogin(getActivity(), "play");
                    break;
            }
        }
    };

    /**
     * Called only for video items. Shows calories and the next video's name. The title is set to
     * null when the next video has the same TeActionId as this one. With no later video the title
     * is left as it was.
     */
    private void updateItemInfo() {
        VideoItem videoItem = (VideoItem) currentItem;
        widgetView.setCalorie(videoItem.getCalorie());
        VideoItem nextVideoItem = findNextVideoItem();
        if (nextVideoItem != null) {
            if (currentItem instanceof VideoItem && ((VideoItem) currentItem).getTeActionId().equals(nextVideoItem.getTeActionId())) {
                // 重复动作，不显示
                widgetView.setNextActionTitle(null);
            } else {
                widgetView.setNextActionTitle(nextVideoItem.getName());
            }
        }
    }

    /**
     * Scans forward from currentIndex + 1 for the first VideoItem and returns null when none
     * follows.
     */
    @Nullable
    private VideoItem findNextVideoItem() {
        List<BaseItem> items = lessonModel.getItems();
        // 获取下一个action
        for (int j = currentIndex + 1; j < items.size(); j++) {
            if (items.get(j) instanceof VideoItem) {
                return (VideoItem) items.get(j);
            }
        }
        return null;
    }

    /**
     * Runs each time a video is prepared and creates that item's timer with the item's duration
     * and 200 ms ticks. The item's length, not the clip's, therefore decides when playback moves
     * on.
     */
    private TxVideoView.OnPreparedListener preparedListener = new TxVideoView.OnPreparedListener() {
        @Override
        public void onPrepared(TXVodPlayer txVodPlayer) {
            // Once the lesson has ended, late prepare events start nothing.
            if (playState == STATE_FINISHED) {
                return;
            }
            // If the user paused while the video loaded, everything is paused again after 500 ms.
            // The timer below is still created and started, and that delayed pauseAll pauses it
            // too.
            if (playState == STATE_PAUSED) {
                messageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pauseAll();
                    }
                },500);
            }
            // Drops any timer still present so only one runs.
            if (countdownTimer != null) {
                countdownTimer.cancel();
                countdownTimer = null;
            }
            countdownTimer = new CountdownTimer(currentItem.getDuration(), SEEK_INTERVAL_MS,
                    true) {

                @Override
                public void onTick(long millis) {
                    updateProgress(millis);
                    // The seek bar shows lesson-wide elapsed time. E.g. a 30000 ms item with 12000
                    // ms left gives 18000 ms plus the durations of all earlier items.
                    int progress = calculateSeekProgress(currentItem.getDuration() - millis);
                    widgetView.setSeekBarProgress(progress);
                }

                @Override
                public void onFinish() {
                    // The last item ends the lesson: the completion report, a full pause and the
                    // feedback dialog, then FINISHED so that back just closes the screen.
                    if (currentIndex == lessonModel.getItems().size() - 1) {
                        reportCompletion();
                        pauseAll(); // 完成pause动画、音效等
                        showFeedbackDialog();
                        UmengStatistics.getInstance().logEvent("STAT_PLAY_PLAYING_DONE");
                        playState = STATE_FINISHED;
                    } else {
                        playNext(false);
                    }
                }

                @Override
                public void onStop() {
                }
            };
            countdownTimer.start();
            // Looping keeps the clip on screen when it is shorter than the item's duration.
            videoView.setLoop(true);
        }
    };

    /**
     * Returns false for every error and does nothing else.
     */
    private TxVideoView.OnErrorListener errorListener = new TxVideoView.OnErrorListener() {
        @Override
        public boolean onError(TXVodPlayer mp, int what, int extra) {
            return false;
        }
    };

    /**
     * Takes the time left on the current timer and fires timed cues. justPassed is duration minus
     * left, e.g. 30000 - 12000 = 18000 ms. Each cue's checkPlayable decides: state 0 ends the scan
     * of that list and state 2 plays the cue. Audios are checked for any MediaItem, widgets only
     * for a VideoItem.
     */
    private void updateProgress(long left) {
        if (!progressTracking) {
            return;
        }
        long justPassed = currentItem.getDuration() - left;
        if (currentItem instanceof MediaItem) {
            List<Audio> audios = ((MediaItem) currentItem).getAudios();
            if (audios != null) {
                for (int i = 0; i < audios.size(); i++) {
                    Audio audio = audios.get(i);
                    int state = audio.checkPlayable(justPassed);
                    if (state == 0) {
                        break;
                    }
                    if (state == 2) {
                        // The audio is handed to audioPlayer only while it reports playing.
                        if (audioPlayer.isPlaying()) {
                            audioPlayer.play(audio);
                        }
                    }
                }
            }
        }

        if (currentItem instanceof VideoItem) {
            List<BaseWidget> widgets = ((VideoItem) currentItem).getWidgets();
            if (widgets != null) {
                for (BaseWidget widget : widgets) {
                    int state = widget.checkPlayable(justPassed);
                    if (state == 0) {
                        break;
                    }
                    if (state == 2) {
                        widgetView.playWidget(widget, ((VideoItem) currentItem).getName(), voicePlayer);
                    }
                }
            }
        }
    }


    /**
     * Once FINISHED, back closes the activity. Otherwise the quit dialog pauses playback and asks
     * the user.
     */
    public void onBackPressed() {
        if (playState == STATE_FINISHED) {
            getActivity().finish();
        } else {
            showQuitDialog();
        }
    }


    /**
     * Casts the host to FragmentActivity to use its support fragment manager, so the host must be
     * one. Submitting feedback sets result code 100 and closes the activity.
     */
    private void showFeedbackDialog() {
        voicePlayer.playFeedback();
        FeedbackDialog dialog = FeedbackDialog.newInstance();
        dialog.show(((FragmentActivity) getActivity()).getSupportFragmentManager(), "feedback");
        UmengStatistics.getInstance().logEvent("PLAY_END_SHOW_DIALOG");
        dialog.setListener(new FeedbackDialog.FeedbackListener() {
            @Override
            public void onFeedback() {
                Toast.makeText(getActivity(), R.string.toast_feedback, Toast.LENGTH_LONG).show();
                getActivity().setResult(100);
                getActivity().finish();
            }
        });
    }

    /**
     * Acts only in READY: it shows the controls with the pause icon and schedules the hide for
     * 3000 ms later.
     */
    private void showControls() {
        if (playState == STATE_READY) {
            controlContainer.setVisibility(View.VISIBLE);
            playPauseButton.setImageResource(R.drawable.pause_selector);
            messageHandler.removeMessages(MSG_HIDE_CONTROLS);
            messageHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, HIDE_CONTROLS_DELAY_MS);
            updateNavigationButtons();
        }
    }

    /**
     * Hides the controls at once through the same message and drops any pending delayed hide.
     */
    private void hideControls() {
        if (playState == STATE_READY) {
            messageHandler.removeMessages(MSG_HIDE_CONTROLS);
            messageHandler.sendEmptyMessage(MSG_HIDE_CONTROLS);
        }
    }

    /**
     * Only the icons change at the first and last index. The buttons stay clickable, and
     * advanceIndex and retreatIndex refuse moves past either end.
     */
    private void updateNavigationButtons() {
        backButton.setImageResource(
                currentIndex == 0 ? R.drawable.ic_back_disable : R.drawable.back_selector);
        nextButton.setImageResource(
                currentIndex == lessonModel.getItems().size() - 1 ? R.drawable.ic_next_disable : R.drawable.next_selector);
    }

    /**
     * Acts only from PAUSED: it resumes all players, returns to READY and hides the controls after
     * cancelling any pending hide.
     */
    private void resumeFromPause() {
        if (playState == STATE_PAUSED) {
            resumeAll();
            playState = STATE_READY;
            messageHandler.removeMessages(MSG_HIDE_CONTROLS);
            if (controlContainer != null) {
                controlContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Acts only from READY: it pauses all players and keeps the controls visible with the play
     * icon, with no auto-hide.
     */
    private void pauseByUser() {
        if (playState == STATE_READY) {
            pauseAll();
            playState = STATE_PAUSED;
            messageHandler.removeMessages(MSG_HIDE_CONTROLS);
            if (controlContainer != null) {
                controlContainer.setVisibility(View.VISIBLE);
                playPauseButton.setImageResource(R.drawable.play_selector);
            }
        }
    }

    /**
     * Adds the durations of all items before currentIndex to the elapsed time. E.g. durations
     * [10000, 5000, 30000] at index 2 with 4000 ms elapsed give 19000. The elapsed time is cast to
     * int first.
     */
    private int calculateSeekProgress(long justPassedTime) {
        int result = (int) justPassedTime;
        if (currentIndex > 0) {
            for (int i = 0; i < currentIndex; i++) {
                result += lessonModel.getItems().get(i).getDuration();
            }
        }
        return result;
    }

    /**
     * The hint hides itself 2500 ms later, and a new hint restarts that delay.
     */
    private void showPreviousHint() {
        if (hintView != null) {
            hintView.setText(getString(R.string.previous));
            hintView.setImage(R.drawable.previous_icn);
            hintView.show();
            messageHandler.removeMessages(MSG_HIDE_HINT);
            messageHandler.sendEmptyMessageDelayed(MSG_HIDE_HINT, 2500);
        }
    }

    private void showNextHint() {
        if (hintView != null) {
            hintView.setText(getString(R.string.next));
            hintView.setImage(R.drawable.next_icn);
            hintView.show();
            messageHandler.removeMessages(MSG_HIDE_HINT);
            messageHandler.sendEmptyMessageDelayed(MSG_HIDE_HINT, 2500);
        }
    }


    /**
     * Pauses everything while the dialog shows. Staying resumes only if the user had not paused
     * before, so a user pause survives the dialog.
     */
    private void showQuitDialog() {
        pauseAll();
        QuitConfirmDialog dialog = QuitConfirmDialog.newInstance();
        dialog.setListener(new QuitConfirmDialog.QuitListener() {
            @Override
            public void onQuit() {
                getActivity().finish();
                UmengStatistics.getInstance().logEventWithLabel("STAT_PLAY_CLOSE_DIALOG_BTN_CLICK","quit");
            }

            @Override
            public void onStay() {
                if (playState != STATE_PAUSED) {
                    resumeAll();
                }
                UmengStatistics.getInstance().logEventWithLabel("STAT_PLAY_CLOSE_DIALOG_BTN_CLICK","resume");
            }
        });
        dialog.show(getFragmentManager(), "quit_confirm");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All setup and the first item load happen here, before onResume starts the players.
        View view = inflater.inflate(R.layout.fragment_play, container, false);
        initViews(getActivity(), view);
        return view;
    }

    /**
     * Reads the lesson held by PlayerManager, which must already be set, and the preview flag from
     * the host intent. It then creates the players, wires every control to controlClickListener
     * and loads item 0.
     */
    private void initViews(Context context, View root) {
        lessonModel = PlayerManager.getPlayer();
        isPreview = getActivity().getIntent().getBooleanExtra(KEY_IS_PREVIEW, false);

        bgmPlayer = FilePlayer.create(context);
        audioPlayer = AudioPlayer.create(context);
        voicePlayer = SoundPlayer.getInstance(context);

        // video layer
        transitionView = (PlayerTransitionView) root.findViewById(R.id.transition_view);
        videoView = (TxVideoView) root.findViewById(R.id.video_view);
        videoView.setOnErrorListener(errorListener);
        videoView.setKeepScreenOn(true);

        // top layer
        widgetView = (PlayerWidgetView) root.findViewById(R.id.widget_view);
        widgetView.setKeepScreenOn(true);

        // hint layer
        hintView = new NextPreviousPopup(context);

        widgetView.setCourseTitle(lessonModel.getName());
        widgetView.setItemData(lessonModel.getItems());

        // control layer
        controlContainer = root.findViewById(R.id.play_control_container);
        controlContainer.setOnClickListener(controlClickListener);
        playPauseButton = (ImageView) root.findViewById(R.id.iv_play_pause);
        playPauseButton.setOnClickListener(controlClickListener);
        backButton = (ImageView) root.findViewById(R.id.iv_back);
        backButton.setOnClickListener(controlClickListener);
        nextButton = (ImageView) root.findViewById(R.id.iv_next);
        nextButton.setOnClickListener(controlClickListener);
        root.findViewById(R.id.iv_close).setOnClickListener(controlClickListener);

        root.findViewById(R.id.play_control_root).setOnClickListener(controlClickListener);

        // The stubs exist only in preview. The login bar is inflated at once, and the paywall stub
        // only when playNext reaches the limit; both are touched later only while isPreview is
        // true.
        if (isPreview) {
            loginLayoutStub = (ViewStub) root.findViewById(R.id.preview_login_layout);
            loginLayoutStub.setVisibility(View.VISIBLE);

            finishLayoutStub = (ViewStub) root.findViewById(R.id.preview_finish_layout);
            root.findViewById(R.id.preview_subscribe).setOnClickListener(controlClickListener);
        }
        loadCurrentItem();
    }

    /**
     * Leaving the screen ends the session unless leavingForAuth is set. Any pending music start is
     * dropped, everything is paused and cue tracking stops.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (!leavingForAuth) {
            getActivity().finish();
        }
        messageHandler.removeMessages(MSG_START_BGM);
        pauseAll();
        progressTracking = false;
    }

    private void pauseAll() {
        bgmPlayer.pause();
        audioPlayer.pause();
        voicePlayer.autoPause();
        videoView.pause();
        if (countdownTimer != null) {
            countdownTimer.pause();
        }
        if (widgetView != null) {
            widgetView.pauseTimers();
        }
        if (transitionView != null) {
            transitionView.pauseTimer();
        }
    }

    /**
     * Re-reads the account status in preview. A formal user leaves preview and continues past a
     * paywall that was shown; a user who has since logged in loses the login button.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Cleared so that a later onPause finishes the activity again.
        leavingForAuth = false;
        if (isPreview) {
            // 如果是正式用户，退出试用
            if (UserPrefs.isFormalUser(getActivity())) {
                // A preview stopped at the paywall goes on with the next item.
                boolean stoppedAtPaywall = finishLayoutStub.getVisibility() == View.VISIBLE;
                loginLayoutStub.setVisibility(View.GONE);
                finishLayoutStub.setVisibility(View.GONE);
                // isPreview is dropped before playNext so that it can move past the item limit.
                playState = STATE_READY;
                isPreview = false;
                if (stoppedAtPaywall) {
                    playNext(false);
                }
            } else if (getView() != null) {
                // 如果试用结束界面已显示且已登录，隐藏登录按钮
                if (finishLayoutStub.getVisibility() == View.VISIBLE && UserPrefs.isLoggedIn(getActivity())) {
                    getView().findViewById(R.id.preview_finish_login_btn).setVisibility(View.GONE);
                }
            }
        }
        // Leaves room at the bottom of the widget layer for the preview login bar.
        widgetView.setPadding(0, 0, 0, isPreview ? getResources().getDimensionPixelSize(R.dimen.preview_login_heigh) : 0);

        messageHandler.sendEmptyMessageDelayed(MSG_START_BGM, 2000);
        // Only READY resumes, so a user pause or the paywall stays paused after returning.
        if (playState == STATE_READY) {
            resumeAll();
        }

        progressTracking = true;
    }

    /**
     * Resumes every player and timer. Music stays paused during rest items, matching
     * loadCurrentItem.
     */
    private void resumeAll() {
        if (bgmPlayer != null) {
            if (currentItem != null && currentItem.getType().equals("rest")) {
                bgmPlayer.pause();
            } else {
                bgmPlayer.resume();
            }
        }
        audioPlayer.resume();
        voicePlayer.autoResume();
        videoView.resume();
        videoView.requestFocus();
        if (countdownTimer != null) {
            countdownTimer.resume();
        }
        if (widgetView != null) {
            widgetView.resumeTimers();
        }
        if (transitionView != null) {
            transitionView.resumeTimer();
        }
    }

    /**
     * Releases the music and cue players, stops the video, cancels any timer and releases both
     * overlay views.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        bgmPlayer.release();
        audioPlayer.release();
        videoView.stop();
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        if (widgetView != null) {
            widgetView.release();
        }
        if (transitionView != null) {
            transitionView.release();
        }
        videoView = null;
        lessonModel = null;
        hintView = null;
    }

}
