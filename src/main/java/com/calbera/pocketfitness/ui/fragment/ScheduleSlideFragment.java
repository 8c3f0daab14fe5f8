/*
 * Shows one day of a schedule as a pager slide: either a rest card or a training card, plus a
 * bottom bar whose look follows a small set of states (waiting, locked, downloading, play and
 * rest). onCreateView picks the lesson by slide index from the host ScheduleActivity. bindLesson
 * then compares the lesson's planTime with today's to choose between play and locked. Tapping the
 * bar in play state either routes to payment or loads the player, checks its resources, downloads
 * them if the check errors, and opens PlayActivity. The isDownloading flag and the downloader are
 * shared by these steps; onPause and a hidden page cancel them, and onResume rebinds the bar.
 */
package com.calbera.pocketfitness.ui.fragment;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import rx.Subscriber;

import com.bumptech.glide.Glide;
import com.calbera.pocketfitness.R;
import com.calbera.pocketfitness.analytics.AbstractStatistics;
import com.calbera.pocketfitness.analytics.UmengStatistics;
import com.calbera.pocketfitness.cache.SyncManager;
import com.calbera.pocketfitness.http.CourseDownloadManager;
import com.calbera.pocketfitness.model.PlayerModel;
import com.calbera.pocketfitness.model.ScheduleLesson;
import com.calbera.pocketfitness.model.ScheduleModel;
import com.calbera.pocketfitness.ui.activity.PlayActivity;
import com.calbera.pocketfitness.ui.activity.ScheduleActivity;
import com.calbera.pocketfitness.utils.AppRouter;
import com.calbera.pocketfitness.utils.DateTimeUtils;
import com.calbera.pocketfitness.utils.EventBusHolder;
import com.calbera.pocketfitness.utils.GradeDialogManager;
import com.calbera.pocketfitness.utils.PlayerManager;
import com.calbera.pocketfitness.utils.PreviewPermission;
import com.calbera.pocketfitness.utils.UserPrefs;
import com.calbera.pocketfitness.widget.dialog.SimpleDialog;

import java.util.Date;

import org.greenrobot.eventbus.Subscribe;

public class ScheduleSlideFragment extends Fragment {
    /**
     * Bundle key for the slide position; the value indexes schedule.lessons.
     */
    private static final String ARG_CURRENT_INDEX = "CURRENT_INDEX";

    private View waitingLayout;
    private View lockLayout;
    private View playLayout;
    private View bottomLayout;
    private TextView downloadButton;
    private TextView lockText;
    private TextView playText;
    private View restText;

    /**
     * Bottom bar states passed to setBottomState; the last one shown is kept in the state field.
     */
    private static final int STATE_WAITING = 0;
    private static final int STATE_LOCKED = 1;
    private static final int STATE_DOWNLOADING = 2;
    private static final int STATE_PLAY = 3;
    private static final int STATE_REST = 4;

    /**
     * Set by the first successful load, so later taps skip PlayerManager.loadPlayer and go
     * straight to startDownload.
     */
    private PlayerModel player;
    /**
     * -1 means no state has been shown yet; setBottomState reads the old value before overwriting
     * it.
     */
    private int state = -1;
    /**
     * Guards startDownload against a second start; cleared by cancelDownload, by a download error
     * and by openPlayer.
     */
    private boolean isDownloading;
    private CourseDownloadManager downloader;
    /**
     * Passed to the details screen; setBottomState sets it to false when showing the locked state,
     * and no other line sets it back.
     */
    private boolean isUnlocked = true;
    private int index;
    private ScheduleLesson lesson;
    private ScheduleModel schedule;


    /**
     * Keeps the position in the arguments Bundle so it is read again when the system recreates the
     * fragment.
     */
    public static ScheduleSlideFragment newInstance(int position) {
        ScheduleSlideFragment fragment = new ScheduleSlideFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CURRENT_INDEX, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The host must be a ScheduleActivity whose schedule is loaded, and index must lie within
        // schedule.lessons, or the cast or get throws.
        index = getArguments().getInt(ARG_CURRENT_INDEX, 0);
        ScheduleActivity activity = (ScheduleActivity) getActivity();
        schedule = activity.getSchedule();
        // lesson has to be set before createTrainingView, which reads it for the card's image and
        // texts.
        lesson = schedule.lessons.get(index);
        View view;
        if (lesson.isRestDay()) {
            view = createRestView(inflater, container);
        } else {
            view = createTrainingView(inflater, container);
        }
        // These lookups run for both layouts, so the rest and training layouts must both contain
        // the bottom bar views.
        ProgressBar progressBar = view.findViewById(R.id.schedule_progress);
        progressBar.getIndeterminateDrawable().setColorFilter(0xFFFFFFFF, PorterDuff.Mode.MULTIPLY);
        bottomLayout = view.findViewById(R.id.schedule_bottom_layout);
        bottomLayout.setOnClickListener(clickListener);
        downloadButton = view.findViewById(R.id.schedule_btn_download);
        playLayout = view.findViewById(R.id.schedule_btn_play_lesson_layout);
        waitingLayout = view.findViewById(R.id.schedule_btn_waiting_lesson_layout);
        lockLayout = view.findViewById(R.id.schedule_btn_lock_lesson_layout);
        playText = view.findViewById(R.id.schedule_btn_play_lesson_txt);
        lockText = view.findViewById(R.id.schedule_btn_lock_lesson_txt);
        restText = view.findViewById(R.id.schedule_btn_rest_txt);
        bindLesson(lesson);
        return view;
    }

    /**
     * Rest days always show the rest bar. Otherwise "now" is the planTime of today's lesson if the
     * schedule has one, else the device clock in seconds. A lesson due at or before that shows
     * play with its day number; a later one shows locked with the days left.
     */
    private void bindLesson(ScheduleLesson lesson) {
        this.lesson = lesson;
        if(lesson.isRestDay()){
            setBottomState(STATE_REST);
            return;
        }
        // Without a schedule the bar keeps whatever state it had.
        if(schedule == null){
            return;
        }
        ScheduleLesson todayLesson = schedule.todayScheduleLesson;
        long currentSeconds = todayLesson == null ? new Date().getTime()/1000L : todayLesson.planTime;
        if (currentSeconds >= lesson.planTime) {
            // planTime is in seconds, hence the *1000L; a lesson planned two days after the first
            // lesson gives dayIndex 3.
            int dayIndex = DateTimeUtils.countDaysBetween(schedule.lessons.get(0).planTime*1000L, lesson.planTime*1000L) + 1;
            playText.setText(getString(R.string.bottom_day_lock, String.valueOf(dayIndex)));
            setBottomState(STATE_PLAY);
            playLayout.setTag(lesson);
        } else{
            // Counts from now to the lesson, unlike the play branch, which counts from the first
            // lesson.
            int days = DateTimeUtils.countDaysBetween(currentSeconds*1000L, lesson.planTime*1000L);
            lockText.setText(getString(R.string.bottom_day_start, String.valueOf(days)));
            setBottomState(STATE_LOCKED);
        }
    }

    /**
     * Shared by the training card and the bottom bar, told apart by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.traning_content_layout:
                    UmengStatistics.getInstance().logEvent("STAT_SCHEDULE_DETAIL_CLICK");
                    // isUnlocked is false here once this slide has shown the locked state.
                    AppRouter.navigateToDetailsWithCanDo(getActivity(), String.valueOf(lesson.lessonId), isUnlocked, "scheduleSlideFragment");
                    break;
                case R.id.schedule_bottom_layout:
                    // Ignores the tap once the fragment is detached from its activity.
                    if (getActivity() == null) return;

                    UmengStatistics.getInstance().logEvent("STAT_SCHEDULE_BOTTOM_BTN_CLICK");

                    // Only the play state reacts; taps while waiting, locked, downloading or
                    // resting log the event and do nothing else.
                    if (state == STATE_PLAY) {
                        // A locked lesson goes to payment for non-formal users, except on the
                        // first slide while schedule preview is allowed, which plays as a preview.
                        if(!isFirstFreeLesson() && lesson.locked && !UserPrefs.isFormalUser(getActivity())) {
                            AppRouter.navigateToPay(getActivity(), "ScheduleActivity");
                            return;
                        }
                        // The spinner stays up while the player loads and its resources are
                        // checked.
                        setBottomState(STATE_WAITING);
                        if (player == null) {
                            PlayerManager.loadPlayer(String.valueOf(lesson.lessonId), new PlayerManager.LoadCallback() {
                                @Override
                                public void onFailure() {
                                    // The callback can arrive after the fragment is gone, when
                                    // there is no activity to show the toast with.
                                    if(!isAdded()) return;
                                    Toast.makeText(getActivity(), R.string.toast_lesson_download_failed, Toast.LENGTH_LONG).show();
                                    // the bar leaves the spinner so the lesson can be tapped again
                                    bindLesson(lesson);
                                }

                                @Override
                                public void onSuccess() {
                                    // Caches the loaded player for later taps before starting the
                                    // resource check.
                                    player = PlayerManager.getPlayer();
                                    startDownload();
                                }
                            });
                        } else {
                            startDownload();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * In a pager the hint turns false when the user swipes away, so any download for this slide
     * stops.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            cancelDownload();
        }
    }

    /**
     * Does nothing before the first startDownload, leaving isDownloading as it is.
     */
    private void cancelDownload() {
        if (downloader != null) {
            downloader.cancelAll();
            isDownloading = false;
        }
    }

    private View createRestView(LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.schedule_rest_layout, container, false);
    }

    /**
     * Clicks on the card open the lesson details through clickListener.
     */
    private View createTrainingView(LayoutInflater inflater, @Nullable ViewGroup container) {
        View scheduleView = inflater.inflate(R.layout.schedule_traning_layout, container, false);
        scheduleView.findViewById(R.id.traning_content_layout).setOnClickListener(clickListener);
        ImageView thumbView = scheduleView.findViewById(R.id.image);
        Glide.with(getActivity())
                .load(lesson.image)
                .centerCrop()
                .into(thumbView);
        TextView titleText = scheduleView.findViewById(R.id.title);
        titleText.setText(lesson.title);
        TextView descText = scheduleView.findViewById(R.id.desc);
        descText.setText(lesson.description);
        TextView timeAndCalText = scheduleView.findViewById(R.id.time_and_cal);
        timeAndCalText.setText(lesson.getCalorieAndDuration(getActivity()));
        return scheduleView;
    }

    /**
     * True only for the first slide, and only while PreviewPermission allows previewing a
     * schedule.
     */
    private boolean isFirstFreeLesson(){
        return index == 0 && PreviewPermission.canPreviewSchedule();
    }

    /**
     * Sent to PlayActivity as ARG_IS_PREVIEW: the first free slide, holding a locked lesson,
     * played by a non-formal user.
     */
    private boolean isPreviewLesson(){
        return isFirstFreeLesson() && lesson.locked && !UserPrefs.isFormalUser(getActivity());
    }

    /**
     * Runs in two steps. First the downloader and its listener are created; then checkResources
     * runs on the io scheduler with results delivered on the main thread. A check that completes
     * opens the player at once. A check that errors hands player.getResources() to the downloader,
     * whose listener drives the bar and opens the player on completion.
     */
    private void startDownload() {
        // Returns when a start is already in progress or no player has been loaded.
        if (isDownloading || player == null) {
            return;
        }
        isDownloading = true;
        downloader = CourseDownloadManager.create(getActivity(), new CourseDownloadManager.DownloadListener() {
            @Override
            public void onStart() {
                if(!isAdded()) return;
                UmengStatistics.getInstance().logEvent("STAT_SCHEDULE_LESSON_DOWNLOAD");
                // Progress 0 maps to the waiting spinner.
                updateDownloadProgress(0);
            }

            @Override
            public void onProgress(float progress) {
                if(!isAdded()) return;
                // Scaled by 100 and truncated, so 0.456 becomes 45.
                updateDownloadProgress((int) (progress * 100));

            }

            @Override
            public void onComplete() {
                if(!isAdded()) return;
                UmengStatistics.getInstance().logEvent("STAT_SCHEDULE_LESSON_DOWNLOAD_DONE");
                // The state returns to play before PlayActivity starts, so the bar is ready when
                // the user comes back.
                setBottomState(STATE_PLAY);
                openPlayer();
            }

            @Override
            public void onError(String url) {
                if(!isAdded()) return;
                UmengStatistics.getInstance().logEventWithParams(
                        "STAT_SCHEDULE_LESSON_DOWNLOAD_FAILED", AbstractStatistics.createEntry("error_msg", url));
                Log.d("jdoe", "CourseDownloadManager onFailed");
                if(getActivity() != null) {
                    // Shown only while attached to an activity; cancel rebinds the bar, and retry
                    // calls startDownload again.
                    SimpleDialog.newInstance(getString(R.string.toast_lesson_download_failed),
                            getString(R.string.download_failure_dialog_desc),
                            getString(R.string.cancel_txt),
                            getString(R.string.download_again),
                            R.drawable.simple_dialog_download_error)
                            .setListener(new SimpleDialog.DialogActionListener() {
                                @Override
                                public void onLeftClick() {
                                    bindLesson(lesson);
                                }

                                @Override
                                public void onRightClick() {
                                    startDownload();
                                }
                            }).show(getActivity().getSupportFragmentManager(), "download_failure");
                }
                // Cleared right after the dialog is shown and before any button can be pressed, so
                // the retry's startDownload is not stopped by the guard.
                isDownloading = false;
            }
        });
        CourseDownloadManager.checkResources(getActivity(), player)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                        if(!isAdded()) return;
                        openPlayer();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if(!isAdded()) return;
                        // Leaves the spinner before the downloader's onStart and onProgress take
                        // over the bar.
                        setBottomState(STATE_PLAY);
                        if (downloader != null) {
                            downloader.download(player.getResources());
                        }
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {

                    }

                    @Override
                    public void onStart() {

                    }
                });
    }

    /**
     * Hides every bar element, then shows only the one for the new state. The background defaults
     * to the play color; rest and locked switch it to the lock color.
     */
    private void setBottomState(int state) {
        bottomLayout.setVisibility(View.VISIBLE);
        downloadButton.setVisibility(View.GONE);
        playLayout.setVisibility(View.GONE);
        // keep the waiting indicator shown while staying in the waiting state
        if (this.state != STATE_WAITING || state != STATE_WAITING) {
            waitingLayout.setVisibility(View.GONE);
        }
        lockLayout.setVisibility(View.GONE);
        restText.setVisibility(View.GONE);

        bottomLayout.setBackgroundColor(getResources().getColor(R.color.schedule_bottom_play_color));
        switch (state) {
            case STATE_WAITING:
                waitingLayout.setVisibility(View.VISIBLE);
                break;
            case STATE_REST:
                restText.setVisibility(View.VISIBLE);
                bottomLayout.setBackgroundColor(getResources().getColor(R.color.schedule_bottom_lock_color));
                break;
            case STATE_LOCKED:
                isUnlocked = false;
                lockLayout.setVisibility(View.VISIBLE);
                bottomLayout.setBackgroundColor(getResources().getColor(R.color.schedule_bottom_lock_color));
                break;
            case STATE_DOWNLOADING:
                downloadButton.setVisibility(View.VISIBLE);
                break;
            case STATE_PLAY:
                playLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        // Stored last, so the waiting check above compares the previous state with the new one.
        this.state = state;
    }

    /**
     * Maps a percentage to the bar: 0 shows the spinner, 1 to 99 the download button, and 100 or
     * more the play state.
     */
    private void updateDownloadProgress(int progress) {
        if (progress == 0) {
            setBottomState(STATE_WAITING);
        } else if (progress < 100) {
            setBottomState(STATE_DOWNLOADING);
            ClipDrawable clipDrawable = (ClipDrawable) downloadButton.getBackground();
            // ClipDrawable levels run from 0 to 10000, so 45 percent becomes level 4500.
            clipDrawable.setLevel(progress * 100);
        } else {
            setBottomState(STATE_PLAY);
        }
    }

    /**
     * Opens PlayActivity for the loaded player's lesson, then records the lesson in history and
     * calls GradeDialogManager with 10. It returns without effect when no player is loaded.
     */
    private void openPlayer() {
        if (player == null) {
            return;
        }
        setBottomState(STATE_PLAY);
        Intent intent = new Intent(getActivity(), PlayActivity.class);
        intent.putExtra("ARG_LESSONID", player.getLessonId());
        intent.putExtra("ARG_IS_PREVIEW", isPreviewLesson());
        startActivity(intent);
        // Clears the guard so a later tap can start again.
        isDownloading = false;
        SyncManager.getInstance().addHistory(getActivity(), player.getLessonId());
        GradeDialogManager.getInstance().canShowGrade(getActivity(), 10);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only between onResume and onPause, so onScheduleUpdate is delivered only in
        // that window.
        EventBusHolder.getEventBus().register(this);
        // Any download left from before is dropped. The bar goes back to the lesson's own state
        // (play, locked or rest), including on return from PlayActivity or the details.
        cancelDownload();
        bindLesson(lesson);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters from the same bus, keeping the register and unregister calls paired.
        EventBusHolder.getEventBus().unregister(this);
        cancelDownload();
    }

    /**
     * Each registered slide rebinds to the posted lesson and keeps it as its own lesson from then
     * on.
     */
    @Subscribe
    public void onScheduleUpdate(ScheduleLesson lesson){
        Log.d("asmith", "onScheduleUpdate: " + lesson.title + " , date: " + lesson.planDate);
        bindLesson(lesson);
    }
}
