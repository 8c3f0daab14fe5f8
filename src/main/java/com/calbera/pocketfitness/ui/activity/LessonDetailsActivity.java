/*
 * Shows the details screen for one lesson: a looping banner video, a list of exercises whose rows
 * open to show numbered tips and a demo video, a play button, and a favorite toggle in the
 * toolbar. onCreate starts loadDetails. Once the DetailsModel arrives, the adapter shows one
 * header plus the exercises, and binding the header both streams the banner video and asks
 * PlayerManager for player info. A play tap checks the lesson's resources on an Rx io thread. It
 * then starts PlayActivity directly or, if the check fails, downloads the resources first.
 * Favorite add and remove go through SyncManager and end when its collection event arrives on the
 * event bus, or after a ten-second timeout.
 */
package com.calbera.pocketfitness.ui.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import rx.Subscriber;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.calbera.pocketfitness.R;
import com.calbera.pocketfitness.cache.SyncManager;
import com.calbera.pocketfitness.analytics.AbstractStatistics;
import com.calbera.pocketfitness.analytics.UmengStatistics;
import com.calbera.pocketfitness.db.model.LessonCollectionModel;
import com.calbera.pocketfitness.http.ApiClient;
import com.calbera.pocketfitness.http.CourseDownloadManager;
import com.calbera.pocketfitness.http.ResultCallback;
import com.calbera.pocketfitness.model.DetailsModel;
import com.calbera.pocketfitness.model.PlayerModel;
import com.calbera.pocketfitness.utils.ActionSnapHelper;
import com.calbera.pocketfitness.utils.AppRouter;
import com.calbera.pocketfitness.utils.AppUtils;
import com.calbera.pocketfitness.utils.DisplayUtils;
import com.calbera.pocketfitness.utils.EventBusHolder;
import com.calbera.pocketfitness.utils.GradeDialogManager;
import com.calbera.pocketfitness.utils.PlayerManager;
import com.calbera.pocketfitness.utils.UserPrefs;
import com.calbera.pocketfitness.widget.ChooseDialog;
import com.calbera.pocketfitness.widget.DonutProgress;
import com.calbera.pocketfitness.widget.ProgressView;
import com.calbera.pocketfitness.widget.TextureVideoView;
import com.calbera.pocketfitness.widget.VideoTopSheetDialog;
import com.calbera.pocketfitness.widget.WaitingDialog;
import com.calbera.pocketfitness.widget.dialog.SimpleDialog;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

@Route(path = "/app/details")
public class LessonDetailsActivity extends ToolbarActivity {

    /**
     * Smallest progress drawn on the play donut once a download has started, so the ring shows a
     * sliver even before data arrives; a reported 0.0 is drawn as 0.01.
     */
    private static final float PROGRESS_MIN = 0.01f;
    public static final int REQUEST_CODE_PLAY = 100;
    public static final int REQUEST_CODE_DEFAULT = 100;

    /**
     * Every API call, player load, history entry and collection lookup on this screen is keyed on
     * this id.
     */
    @Autowired(name = "lesson_id")
    public String lessonId;
    @Autowired(name = "locked")
    public String locked;
    /**
     * isPreview compares this to the exact string "true"; any other value, including null, means
     * the lesson is not a trial.
     */
    @Autowired(name = "trysee")
    public String trySee;

    private PowerManager.WakeLock wakeLock;
    private TextureVideoView videoView;

    private PlayerModel playerModel;
    private DetailsModel detailsModel;
    private View loadingView;
    private View loadFailedView;
    /**
     * Three separate download managers: the open exercise row's demo video, the banner video, and
     * (downloadTask) the resources needed for play. Each is replaced on its next use, and all
     * three are cancelled in onDestroy.
     */
    private CourseDownloadManager exerciseVideoTask;
    private CourseDownloadManager videoTask;
    private View actionMaskLayout;
    private View actionMaskTop;
    private View actionMaskBottom;
    private RecyclerView recyclerView;
    private LessonAdapter adapter;
    private CourseDownloadManager downloadTask;
    private ProgressBar playProgressBar;
    private ImageView videoDefaultImage;
    private ProgressView videoProgress;
    private File videoFile;
    private LessonSubscriber subscription;
    private ActionSnapHelper snapHelper;
    private DonutProgress playButton;
    /**
     * True from a play tap until startPlay runs or the download fails; while it is set,
     * startDownload returns early.
     */
    private boolean downloading;
    private boolean played;
    private LayoutInflater inflater;
    private LinearLayoutManager layoutManager;
    /**
     * Height in pixels of the last exercise row at the end of its opening animation.
     * ScrollCheckRunnable compares the free space below a row with it. It is 400 until the first
     * opening finishes.
     */
    public int actionHeight = 400;
    /**
     * At most one exercise row is open at a time. These three fields point at that row's hidden
     * area, expand icon and divider, and are cleared together when its collapse animation ends.
     */
    private View expandedActionView;
    private ImageView expandedIcon;
    private View expandedDivider;
    /**
     * When false, the donut shows the normal icon and a tap only shows a toast.
     */
    @Autowired(name = "lesson_can_do_it")
    public boolean canDoIt = true;
    @Autowired(name = "lesson_from")
    public String lessonFrom = "";

    /**
     * 是否请求下载
     */
    private boolean downloadRequested;

    @SuppressLint("InvalidWakeLockTag")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);

        inflater = getLayoutInflater();
        actionMaskLayout = findViewById(R.id.action_mengcheng_layout);
        actionMaskTop = findViewById(R.id.action_mengcheng_top);
        actionMaskBottom = findViewById(R.id.action_mengcheng_bottom);
        recyclerView = findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOnScrollListener(scrollListener);
        // Created detached. ScrollCheckRunnable attaches it after an opening that doesn't fit
        // below the row's top, and collapseAction detaches it again.
        snapHelper = new ActionSnapHelper();

        adapter = new LessonAdapter();
        recyclerView.setAdapter(adapter);
        loadingView = findViewById(R.id.progress_bar);
        // The handler must exist before any favorite tap, because scheduleFavTimeout posts on it.
        // loadDetails comes after setAdapter because its success callback calls
        // notifyDataSetChanged on the adapter.
        handler = new Handler();
        loadDetails();

        // Keeps the screen on while this activity is visible and lets it show over and dismiss the
        // lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The wake lock is only created here. onResume acquires it and onPause releases it, so it
        // is held just while the screen is in the foreground. Wake locks are reference counted by
        // default, so every acquire needs its matching release.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "detaillock");
        GradeDialogManager.getInstance().checkGradeTrigger(this, 5);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Puts the donut back to the idle icon and zero progress each time the screen returns to
        // the front.
        resetPlayButton();
        if (null != wakeLock) {
            wakeLock.acquire();
        }
        // The collection may have changed while another screen was in front, so the toolbar icon
        // is recomputed.
        refreshFavState();
        // Paired with the unregister in onPause, so collection events are handled only between
        // onResume and onPause.
        EventBusHolder.getEventBus().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (null != wakeLock) {
            wakeLock.release();
        }
        EventBusHolder.getEventBus().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels all three download managers and unsubscribes a resource check still in progress
        // as the screen is destroyed.
        if (null != downloadTask) {
            downloadTask.cancelAll();
        }
        if (null != videoTask) {
            videoTask.cancelAll();
        }

        if (null != exerciseVideoTask) {
            exerciseVideoTask.cancelAll();
        }

        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    private void loadDetails() {
        Log.d("detail_log", "lesson_from : " + lessonFrom);
        // The model is stored before notifyDataSetChanged because getItemCount reports 0 while
        // detailsModel is null. On error, showLoadFailed replaces the spinner with a retry view.
        ApiClient.getInstance().getLessonDetails(lessonId, new ResultCallback<DetailsModel>() {
            @Override
            public void onSuccess(DetailsModel data) {
                detailsModel = data;
                UmengStatistics.getInstance().logEventWithParams("STAT_DETAILS_PAGE_OPEN",
                        AbstractStatistics.createEntry("lesson_name", data.bannerLesson.lessonName),
                        AbstractStatistics.createEntry("lesson_id", lessonId),
                        AbstractStatistics.createEntry("lesson_from", lessonFrom));

                showTitle(detailsModel == null ? getString(R.string.detail_title) : detailsModel.bannerLesson.lessonName);
                adapter.notifyDataSetChanged();
                onDetailsLoaded();
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                showLoadFailed();
            }
        });
    }

    /**
     * The failure view is looked up on the first failure and reused afterwards. A tap hides it,
     * shows the spinner and calls loadDetails again, so the user can retry any number of times.
     */
    private void showLoadFailed() {
        if (loadFailedView == null) {
            loadFailedView = findViewById(R.id.load_failed);
        }
        loadingView.setVisibility(View.GONE);
        loadFailedView.setVisibility(View.VISIBLE);
        loadFailedView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFailedView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                loadDetails();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void startDownload() {
        // Ignores repeated taps while a download is running. Also does nothing until
        // requestDownload() has delivered playerModel, so tapping play before the player info
        // arrives has no effect, other than asking for it again after a failed request.
        if (playerModel == null) {
            requestDownload();
        }
        if (downloading || playerModel == null) {
            return;
        }
        boolean playedBefore = played;
        // Set before the asynchronous check starts, so a second tap during the check is ignored
        // too.
        downloading = true;

        // Creates a new manager on each attempt. It downloads nothing until
        // LessonSubscriber.onError calls download on it, which happens only when the resource
        // check fails. Its listener then drives the donut: download icon at start, progress while
        // running, startPlay on completion.
        downloadTask = CourseDownloadManager.create(this, new CourseDownloadManager.DownloadListener() {
            @Override
            public void onStart() {
                UmengStatistics.getInstance().logEvent("STAT_DETAILS_LESSON_DOWNLOAD");
                GradeDialogManager.getInstance().checkGradeTrigger(LessonDetailsActivity.this, 10);
                if (playButton != null) {
                    playButton.setMax(1);
                    playButton.setProgress(PROGRESS_MIN);
                    playButton.setBackgroundResource(R.drawable.ic_download);
                }
            }

            @Override
            public void onComplete() {
                UmengStatistics.getInstance().logEvent("STAT_DETAILS_LESSON_DOWNLOAD_DONE");
                startPlay();
            }

            @Override
            public void onError(String errorMsg) {
                resetPlayButton();
                UmengStatistics.getInstance().logEventWithParams("STAT_DETAILS_LESSON_DOWNLOAD_FAILED", AbstractStatistics.createEntry("error_msg", errorMsg));
                // Cleared so that the retry button's startDownload call gets past the downloading
                // guard.
                downloading = false;
                SimpleDialog.newInstance(getString(R.string.toast_lesson_download_failed),
                        getString(R.string.download_failure_dialog_desc),
                        getString(R.string.cancel_txt), getString(R.string.download_again), R.drawable.simple_dialog_download_error)
                        .setListener(new SimpleDialog.DialogActionListener() {
                            @Override
                            public void onRightClick() {
                                startDownload();
                            }

                            @Override
                            public void onLeftClick() {

                            }
                        }).show(getSupportFragmentManager(), "download_failure");
            }

            @Override
            public void onProgress(float progress) {
                if (playButton != null) {
                    // Clamped to PROGRESS_MIN: a reported 0.0 shows 0.01, while 0.35 is shown
                    // unchanged.
                    float visibleProgress = Math.max(progress, PROGRESS_MIN);
                    playButton.setProgress(visibleProgress);
                }
            }
        });
        // The current subscriber is reused while it is still subscribed. A fresh one replaces it
        // once it has been unsubscribed, because an unsubscribed Subscriber receives no further
        // events.
        if (subscription == null || subscription.isUnsubscribed()) {
            subscription = new LessonSubscriber();
        }
        // The check runs on an io thread and reports on the main thread, so LessonSubscriber can
        // touch views. Completion goes straight to startPlay, and an error falls back to
        // downloadTask.
        CourseDownloadManager.checkResources(this, playerModel)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(subscription);

    }

    /**
     * Checks playButton for null because the button is only known after the header has been bound,
     * which can happen after onResume.
     */
    private void resetPlayButton() {
        if (playButton != null) {
            playButton.setBackgroundResource(R.drawable.ic_play_blue);
            playButton.setProgress(0.0F);
        }
    }


    /**
     * True only for a trial lesson opened by a user who is not logged in. For example, trySee
     * "true" with a logged-in user gives false.
     */
    private boolean isPreview() {
        return "true".equals(trySee)
                && !UserPrefs.isLoggedIn(this);
    }

    /**
     * Reached both from the download listener's onComplete and from LessonSubscriber.onCompleted.
     * After opening PlayActivity it clears downloading so the next tap can start again, records
     * the lesson in history and resets the donut.
     */
    private void startPlay() {
        Intent intent = new Intent(LessonDetailsActivity.this, PlayActivity.class);
        intent.putExtra("ARG_LESSONID", lessonId);
        intent.putExtra("ARG_IS_PREVIEW", isPreview());
        startActivityForResult(intent, REQUEST_CODE_PLAY);
        played = true;
        downloading = false;
        SyncManager.getInstance().addHistory(this, lessonId);
        GradeDialogManager.getInstance().checkGradeTrigger(this, 10);
        resetPlayButton();
    }

    /**
     * Views of the single header row. onBindViewHolder fills them from bannerLesson and hands the
     * donut and spinner to activity fields.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView timeView;
        public TextureVideoView headerVideoView;
        public TextView descView;
        public TextView calorieView;
        public TextView exerciseCountView;
        public DonutProgress playDonut;
        public ProgressBar headerProgressBar;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            timeView = itemView.findViewById(R.id.tv_time);
            calorieView = itemView.findViewById(R.id.tv_cal);
            descView = itemView.findViewById(R.id.tv_desc);
            headerVideoView = itemView.findViewById(R.id.video_view);
            exerciseCountView = itemView.findViewById(R.id.tv_title_amount);
            playDonut = itemView.findViewById(R.id.btn_detail_progress);
            headerProgressBar = itemView.findViewById(R.id.progress_bar);
        }
    }

    /**
     * Position 0 is the header, and position n shows exercise n-1 of detailsModel. The adapter is
     * also the click listener for exercise rows and the play donut, and tells them apart by view
     * id.
     */
    private class LessonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnClickListener {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder result = null;
            switch (viewType) {
                case TYPE_HEADER:
                    // Creating the header also stores its video view, preview image and progress
                    // view in activity fields, so loadVideo and playVideo work on the header
                    // created most recently.
                    View headerView = inflater.inflate(R.layout.detail_header_layout, parent, false);
                    videoView = headerView.findViewById(R.id.video_view);

                    videoDefaultImage = headerView.findViewById(R.id.video_view_default_image);
                    videoProgress= headerView.findViewById(R.id.video_view_progress);
                    videoProgress.setVisibility(View.GONE);
                    DisplayUtils.setFullWidthAspect(LessonDetailsActivity.this, videoView);
                    result = new HeaderViewHolder(headerView);
                    break;

                case TYPE_EXERCISE:
                    View exerciseView = inflater.inflate(R.layout.detail_exercise_layout, parent, false);
                    // onClick gets this row's holder back through the view tag set in
                    // onBindViewHolder.
                    exerciseView.setOnClickListener(this);
                    result = new ExerciseViewHolder(exerciseView);
                    break;
            }
            return result;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (getItemViewType(position)) {
                case TYPE_EXERCISE:
                    ExerciseViewHolder exerciseViewHolder = (ExerciseViewHolder) holder;
                    // Subtracting 1 skips the header: position 3 shows exercises.get(2).
                    DetailsModel.Exercise data = detailsModel.exercises.get(position - 1);
                    Glide.with(LessonDetailsActivity.this)
                            .load(data.actionImage)
                            .placeholder(R.drawable.ic_calbera_place_holder)
                            .error(R.drawable.ic_calbera_place_holder)
                            .fallback(R.drawable.ic_calbera_place_holder)
                            .centerCrop()
                            .into(exerciseViewHolder.exerciseImage);
                    exerciseViewHolder.titleView.setText(data.title);
                    exerciseViewHolder.subtitleView.setText(data.subtitle);
                    exerciseViewHolder.exercise = data;
                    exerciseViewHolder.position = position;
                    // The tag links the clicked row view to its holder, and through it to the
                    // bound exercise.
                    exerciseViewHolder.itemView.setTag(exerciseViewHolder);
                    break;

                case TYPE_HEADER:
                    HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                    headerViewHolder.titleView.setText(detailsModel.bannerLesson.lessonName);
                    headerViewHolder.timeView.setText(getString(R.string.lesson_duration_calorie_dur, String.valueOf(detailsModel.bannerLesson.getDuration())));
                    headerViewHolder.calorieView.setText(getString(R.string.lesson_duration_calorie_cal, String.valueOf(detailsModel.bannerLesson.calorie)));
                    headerViewHolder.descView.setText(detailsModel.bannerLesson.desc);
                    headerViewHolder.exerciseCountView.setText(getString(R.string.exercises_title, String.valueOf(detailsModel.exercises.size())));
                    // These fields follow the most recently bound header; the download callbacks
                    // and LessonSubscriber update them. They stay null until the header is first
                    // bound.
                    playButton = headerViewHolder.playDonut;
                    playProgressBar = headerViewHolder.headerProgressBar;

                    if (canDoIt) {
                        playButton.setBackgroundResource(R.drawable.ic_play_blue);
                    } else {
                        playButton.setBackgroundResource(R.drawable.ic_play_normal);
                    }
                    playButton.setOnClickListener(this);
                    // Runs on every header bind. requestDownload() acts once, or again after a failure, while
                    // loadVideo() replays the cached file once videoFile is known.
                    loadVideo();
                    // Header binds can happen many times; downloadRequested inside requestDownload
                    // keeps them from stacking player loads.
                    requestDownload();
                    break;
            }
        }


        private static final int TYPE_HEADER = 0;
        private static final int TYPE_EXERCISE = 1;


        @Override
        public int getItemCount() {
            // Zero while details are not loaded; otherwise one header plus one row per exercise,
            // so five exercises give 6 items.
            int count = 0;
            if (detailsModel != null) {
                count += (1 + detailsModel.exercises.size());
            }
            return count;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_HEADER;
            } else {
                return TYPE_EXERCISE;
            }
        }

        /**
         * An exercise row tap toggles that row open or closed. A donut tap starts the play flow
         * unless canDoIt is false.
         */
        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.exercise_item_layout:
                    final ExerciseViewHolder holder = (ExerciseViewHolder) v.getTag();
                    // A hidden area that isn't visible means this row is closed, so this branch
                    // opens it.
                    if (holder.hideArea.getVisibility() != View.VISIBLE) {

                        // The previously open row is hidden at once, without animation, and gets
                        // its more icon and divider back before the fields switch to this row.
                        if (expandedActionView != null && expandedActionView != holder.hideArea) {
                            // 已有动作展开，先关闭之前打开的
                            expandedActionView.setVisibility(View.GONE);
                            setExpandIcon(true, expandedIcon);
                            expandedDivider.setVisibility(View.VISIBLE);
                        }
                        expandedActionView = holder.hideArea;
                        expandedIcon = holder.expandIcon;
                        expandedDivider = holder.divider;
                        //变成less图标
                        setExpandIcon(false, holder.expandIcon);
                        //展开出现
                        holder.hideArea.setVisibility(View.VISIBLE);
                        holder.divider.setVisibility(View.INVISIBLE);

                        // Builds a numbered list such as "1.tip\n2.tip". The final newline is then
                        // removed; no tips give an empty text.
                        final StringBuilder sb = new StringBuilder();
                        for (int index = 0; index < holder.exercise.tips.size(); index++) {
                            sb.append((index + 1) + "." + holder.exercise.tips.get(index).trim() + "\n");
                        }
                        if (sb.length() > 0) {
                            sb.deleteCharAt(sb.length() - 1);
                        }
                        holder.actionContent.setText(sb.toString());
                        DisplayUtils.setFullWidthAspect(LessonDetailsActivity.this, holder.actionVideoView);

                        UmengStatistics.getInstance().logEvent("STAT_DETAILS_LESSON_ACTION_CLICK");
                        loadExerciseVideo(holder);
                        final View view = holder.hideArea;
                        // Grows the hidden area from 0 to 382dp (converted to pixels) over 400 ms
                        // by writing each animated value into its layout height. The height stays
                        // at 382dp when the animation ends.
                        ValueAnimator anim = ValueAnimator.ofInt(0, DisplayUtils.dpToPx(LessonDetailsActivity.this, 382.0F));
                        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                int hideVideoHeight = (Integer) valueAnimator.getAnimatedValue();
                                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
                                params.height = hideVideoHeight;
                                view.setLayoutParams(params);
                            }
                        });

                        anim.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {
                                // The demo video and cover image stay hidden while the area grows.
                                holder.actionVideoView.setVisibility(View.INVISIBLE);
                                holder.actionImage.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                // v is the whole clicked row, so actionHeight becomes the height
                                // of the row together with its opened area.
                                actionHeight = v.getHeight();
                                Log.i("action_log", "ACTION_LAYOUT_HEIGHT_DEFAULT:" + actionHeight);
                                holder.actionVideoView.setVisibility(View.VISIBLE);
                                // Posted so the check runs after the list has laid out the taller
                                // row.
                                recyclerView.post(new ScrollCheckRunnable(v));
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        });
                        anim.setDuration(400);
                        anim.start();

                        holder.expanded = true;
                    } else {
                        // collapseAction works on expandedActionView, which is this row here
                        // because opening any row records it there. The row's demo playback is
                        // also stopped.
                        collapseAction();
                        holder.expanded = false;
                        holder.actionVideoView.stopPlayback();
                    }
                    break;
                case R.id.btn_detail_progress:
                    // A lesson that can't be done yet only shows a toast and never reaches
                    // startDownload.
                    if (!canDoIt) {
                        Toast.makeText(LessonDetailsActivity.this, R.string.courser_not_start, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    //开始下载视频
                    startDownload();
                    UmengStatistics.getInstance().logEvent("STAT_DETAILS_BTN_PLAY");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A drag on the list closes any open exercise row, so an open area and its video are not
     * scrolled around while open.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                if (expandedActionView != null) {
                    collapseAction();
                }
            }
        }

    };

    // 收起动作
    private void collapseAction() {
        // Does nothing unless some row's hidden area is visible. Otherwise it shrinks that area
        // from its current height to 0 over 400 ms.
        if (expandedActionView != null && expandedActionView.getVisibility() == View.VISIBLE) {

            // The demo video is hidden first, so it doesn't show while the area shrinks.
            View videoview = expandedActionView.findViewById(R.id.hide_action_videoview);
            if (videoview != null) {
                videoview.setVisibility(View.GONE);
            }

            // The collapsing row is captured. If another row takes over mid-animation, the frames
            // still resize this row only and the end leaves the new row as it is.
            final View view = expandedActionView;
            ValueAnimator anim = ValueAnimator.ofInt(view.getHeight(), 0);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // Frames stop resizing once expandedActionView has been cleared, for example
                    // by a collapse that ended earlier.
                    if (expandedActionView != null) {
                        int hideVideoHeight = (Integer) valueAnimator.getAnimatedValue();
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
                        params.height = hideVideoHeight;
                        view.setLayoutParams(params);
                    }
                }
            });
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Cleanup runs only if the shrinking row is still the current one. It hides
                    // the row, restores its divider and more icon, clears all three expanded
                    // fields and hides the mask.
                    if (expandedActionView == view) {
                        expandedActionView.setVisibility(View.GONE);

                        expandedActionView.setVisibility(View.GONE);
                        expandedDivider.setVisibility(View.VISIBLE);
                        setExpandIcon(true, expandedIcon);
                        expandedActionView = null;
                        expandedIcon = null;
                        expandedDivider = null;

                        actionMaskLayout.setVisibility(View.GONE);
                        Log.i("action_log", "ACTION_LAYOUT_HEIGHT_DEFAULT:" + actionHeight);

                    }

                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            anim.setDuration(400);
            anim.start();

            // Cancels a demo download still running for the row being closed, and detaches the
            // snap helper so the list scrolls freely again.
            if (null != exerciseVideoTask) {
                exerciseVideoTask.cancelAll();
            }
            snapHelper.attachToRecyclerView(null);
        }
    }

    /**
     * Sizes two mask views around a row. The top mask covers down to the row's top, and the bottom
     * mask gets screen height minus the row's bottom minus the status bar. For example, a 1920 px
     * screen, a 60 px status bar and a row bottom of 1200 give a 660 px bottom mask. The mask is
     * hidden when the runnable is built and shown again at the end of run.
     */
    private class ActionExpandRunnable implements Runnable {
        private View actionView;

        public ActionExpandRunnable(View actionView) {
            this.actionView = actionView;
            actionMaskLayout.setVisibility(View.GONE);
        }

        @Override
        public void run() {
            // Stops any fling first, so the row's top and bottom don't move while the masks are
            // measured.
            recyclerView.stopScroll();
            int actionTop = actionView.getTop();
            int actionBottom = actionView.getBottom();
            RelativeLayout.LayoutParams topParams = (RelativeLayout.LayoutParams) actionMaskTop.getLayoutParams();
            topParams.height = actionTop;

            RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) actionMaskBottom.getLayoutParams();
            DisplayUtils.init(LessonDetailsActivity.this);
            bottomParams.height = DisplayUtils.screenHeight - actionBottom - DisplayUtils.statusBarHeight;

            actionMaskTop.setLayoutParams(topParams);
            actionMaskBottom.setLayoutParams(bottomParams);
            actionMaskLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs after a row has opened and decides whether the snap helper should hold it. Free space
     * is screen height minus twice the status bar minus the row's top. The helper is attached if
     * the row starts above the list top, or if that space is smaller than actionHeight. For
     * example, 1920 px with a 60 px status bar gives 1800, and a row at top 1000 leaves 800, so a
     * 900 px row attaches it.
     */
    private class ScrollCheckRunnable implements Runnable {
        private View actionView;

        public ScrollCheckRunnable(View actionView) {
            this.actionView = actionView;
        }

        @Override
        public void run() {
            int actionTop = actionView.getTop();
            int screenHeight = DisplayUtils.getScreenHeight(LessonDetailsActivity.this);
            int playHeight = screenHeight - 2 * DisplayUtils.statusBarHeight;
            // Read from the activity field, which onAnimationEnd set just before posting this
            // runnable.
            int actionHeight = LessonDetailsActivity.this.actionHeight;

            Log.i("action_log", "==================");
            Log.i("action_log", "top : " + actionTop);
            Log.i("action_log", "displayHeight : " + playHeight);
            Log.i("action_log", "actionHeight : " + actionHeight);
            if (actionTop < 0) {
                snapHelper.attachToRecyclerView(recyclerView);
            } else {
                int itemHeight = playHeight - actionTop;
                Log.i("action_log", "toHeight : " + itemHeight);
                if (itemHeight < actionHeight) {
                    snapHelper.attachToRecyclerView(recyclerView);
                }
            }
        }
    }

    /**
     * true shows the more icon of a closed row and false the less icon of an open row. A null icon
     * is ignored.
     */
    private void setExpandIcon(boolean isExpand, ImageView expandIcon) {
        if (expandIcon != null) {
            expandIcon.setImageResource(isExpand ? R.drawable.ic_more : R.drawable.ic_less);
        }
    }

    /**
     * Each exercise row holds its summary views plus a hidden area with title, tips text, demo
     * video, cover image and download progress. exercise and position are set on every bind.
     */
    public static class ExerciseViewHolder extends RecyclerView.ViewHolder {
        public ImageView exerciseImage;
        public TextView titleView;
        public View hideArea;
        public TextView actionTitle;
        public TextView actionContent;
        public TextureVideoView actionVideoView;
        public ProgressView actionProgress;
        public ImageView expandIcon;
        public boolean expanded;
        public View divider;
        public ImageView actionImage;
        public TextView subtitleView;
        public DetailsModel.Exercise exercise;
        public int position;

        public ExerciseViewHolder(View itemView) {
            super(itemView);

            exerciseImage = itemView.findViewById(R.id.iv_detail_exercise);
            titleView = itemView.findViewById(R.id.tv_detail_exercise);
            hideArea = itemView.findViewById(R.id.hide_area);
            actionTitle = itemView.findViewById(R.id.hide_action_title);
            actionContent = itemView.findViewById(R.id.hide_action_content);
            actionVideoView = itemView.findViewById(R.id.hide_action_videoview);
            actionProgress = itemView.findViewById(R.id.hide_action_progress);
            expandIcon = itemView.findViewById(R.id.exercise_expand);
            divider = itemView.findViewById(R.id.divider);
            actionImage = itemView.findViewById(R.id.hide_action_image);
            subtitleView = itemView.findViewById(R.id.tv_details_subtitle);
        }
    }

    /**
     * Receives the resource check started in startDownload. onStart shows the header spinner.
     * Completion hides it and plays. An error hides it and has downloadTask fetch the player's
     * resources; that manager's own listener then plays. onNext casts each value to Boolean and
     * passes it to onPlayResult.
     */
    private class LessonSubscriber extends Subscriber {


        @Override
        public void onStart() {
            if (playProgressBar != null) {
                playProgressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onCompleted() {
            if (playProgressBar != null) {
                playProgressBar.setVisibility(View.GONE);
            }
            startPlay();
        }

        @Override
        public void onError(Throwable e) {
            if (playProgressBar != null) {
                playProgressBar.setVisibility(View.GONE);
            }
            if (downloadTask != null) {
                // startDownload assigns downloadTask before subscribing, so this fallback uses the
                // manager of the same attempt.
                downloadTask.download(playerModel.getResources());
            }
        }

        @Override
        public void onNext(Object o) {
            onPlayResult((Boolean) o);
        }

        public void onPlayResult(Boolean result) {

        }

    }

    /**
     * If videoFile already points to an existing file, the banner is played directly. Otherwise
     * bannerLesson.video is handed to a download manager, keyed by its URL with its MD5 as the
     * value. videoFile is set only in onComplete, so the first header bind always goes through the
     * download manager.
     */
    private void loadVideo() {
        if (videoFile != null && videoFile.exists()) {
            playVideo();
            return;
        }
        videoTask = CourseDownloadManager.create(this, new CourseDownloadManager.DownloadListener() {
            @Override
            public void onStart() {
                super.onStart();
                videoProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgress(float progress) {
                super.onProgress(progress);

                videoProgress.setProgress(progress);
            }

            @Override
            public void onComplete() {
                // Setting videoFile only after a finished download lets later header binds skip
                // straight to playVideo.
                videoFile = AppUtils.getCacheFile(LessonDetailsActivity.this, detailsModel.bannerLesson.video);
                playVideo();

            }
        });
        Map<String, String> files = new HashMap<>();
        files.put(detailsModel.bannerLesson.video, detailsModel.bannerLesson.videoMd5);
        videoTask.download(files);

    }

    /**
     * Returns early when the activity isn't flagged as resumed, so a download that finishes in the
     * background starts no playback. Once prepared, the video loops and fades in. The first
     * rendered frame hides the preview image and the progress view.
     */
    private void playVideo() {
        if (!resumed) {
            return;
        }
        if (videoView != null && videoFile != null && videoFile.exists()) {


            videoView.setVideoURI(Uri.parse(videoFile.getAbsolutePath()));
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.setLooping(true);
                    videoView.start();
                    videoView.startAnimation(AnimationUtils.loadAnimation(LessonDetailsActivity.this, R.anim.anim_alpha_in));
                }
            });

            videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                    if (what==MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        //隐藏预览图
                        videoDefaultImage.setVisibility(View.GONE);
                        videoProgress.setVisibility(View.GONE);
                    }
                    return false;
                }

            });

            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    // Returning true tells MediaPlayer the error is handled, so no completion
                    // callback follows it.
                    return true;

                }
            });
        }

    }

    /**
     * Cancels the previous row's demo download, then downloads this exercise's video. If the
     * download finishes while the screen is resumed, the video is set on the row's view and loops.
     * The progress view shows only while progress arrives, and is hidden again once playback is
     * prepared.
     */
    private synchronized void loadExerciseVideo(final ExerciseViewHolder holder) {
        if (null != exerciseVideoTask) {
            exerciseVideoTask.cancelAll();
        }
        holder.actionProgress.setVisibility(View.GONE);
        final TextureVideoView videoView = holder.actionVideoView;
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                return true;
            }
        });

        // The row's cover image stays on top until the demo renders its first frame.
        holder.actionImage.setVisibility(View.VISIBLE);

        File videoFile = AppUtils.getCacheFile(this, holder.exercise.video);
        if (videoFile != null) {
            videoFile.exists();
        }
        exerciseVideoTask = CourseDownloadManager.create(this, new CourseDownloadManager.DownloadListener() {
            @Override
            public void onComplete() {
                File videoFile = AppUtils.getCacheFile(LessonDetailsActivity.this, holder.exercise.video);
                if (resumed && videoView != null && videoFile != null && videoFile.exists()) {
                    videoView.setVideoURI(Uri.parse(videoFile.getAbsolutePath()));
                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            mediaPlayer.setLooping(true);
                            videoView.start();
                            Log.d("detail_log", "videoView.start()");
                            holder.actionProgress.setVisibility(View.GONE);
                        }
                    });

                    videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                            if (what==MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                                //隐藏预览图
                                holder.actionImage.setVisibility(View.GONE);
                                // Returns true only for the first-frame event, which is the one
                                // this listener acts on.
                                return true;
                            } else {
                                return false;
                            }

                        }

                    });

                }
            }

            @Override
            public void onProgress(float progress) {
                super.onProgress(progress);
                holder.actionProgress.setVisibility(View.VISIBLE);
                holder.actionProgress.setProgress(progress);
            }
        });
        Map<String, String> files = new HashMap<>();
        files.put(holder.exercise.video, holder.exercise.videoMd5);
        exerciseVideoTask.download(files);
    }

    /**
     * Scrolls towards item index. At or above the first visible row it jumps with
     * scrollToPosition. Inside the visible range it scrolls by that child's top offset; for
     * example, with first visible 2 and index 4 it scrolls by child 2's top. Below the last
     * visible row it jumps and sets pendingScroll.
     */
    private void scrollToItem(int index) {
        int firstItem = layoutManager.findFirstVisibleItemPosition();
        int lastItem = layoutManager.findLastVisibleItemPosition();
        if (index <= firstItem) {
            recyclerView.scrollToPosition(index);
        } else if (index <= lastItem) {
            int top = recyclerView.getChildAt(index - firstItem).getTop();
            recyclerView.scrollBy(0, top);
        } else {
            recyclerView.scrollToPosition(index);
            pendingScroll = true;
        }
    }

    /**
     * Set only by scrollToItem, when the target lay below the visible rows.
     */
    private boolean pendingScroll = false;

    /**
     * 请求下载播放器相关信息
     */
    private synchronized void requestDownload() {
        // Only one player load runs at a time: header rebinds and play taps return here while
        // downloadRequested is set. After a success the flag stays set, so the player is loaded
        // once per screen.
        if (downloadRequested) {
            return;
        }
        downloadRequested = true;
        PlayerManager.loadPlayer(lessonId, new PlayerManager.LoadCallback() {
            @Override
            public void onFailure() {
                // the next play tap or header bind asks again
                downloadRequested = false;
                Toast.makeText(LessonDetailsActivity.this, R.string.toast_lesson_download_failed, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess() {
                // playerModel becomes non-null here, which lets a later play tap get past the
                // guard in startDownload.
                playerModel = PlayerManager.getPlayer();
            }
        });
    }

    /**
     * Fires if no collection event arrives within ten seconds of a favorite add or remove. It
     * closes the waiting dialog and shows a failure toast.
     */
    private Runnable favTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (waitingDialog != null) {
                waitingDialog.dismissAllowingStateLoss();
            }
            Toast.makeText(LessonDetailsActivity.this, R.string.failed_txt, Toast.LENGTH_SHORT).show();
        }
    };

    @Nullable
    private List<LessonCollectionModel> favoriteList;
    private Handler handler;
    private WaitingDialog waitingDialog;

    private void scheduleFavTimeout() {
        // Removing first leaves exactly one pending timeout even after repeated taps; 10 * 1000L
        // is 10 000 ms.
        handler.removeCallbacks(favTimeoutRunnable);
        handler.postDelayed(favTimeoutRunnable, 10 * 1000L);
    }

    @Subscribe
    public void onScheduleStateChanged(SyncManager.SyncEvent event) {
        // Only collection events are handled. They refresh the icon, cancel the timeout and close
        // the waiting dialog. A save shows a top sheet whose tap calls
        // AppRouter.navigateToMainFragment with index 0, and a delete shows a toast.
        if (event.type == SyncManager.TYPE_COLLECTION) {
            refreshFavState();
            handler.removeCallbacks(favTimeoutRunnable);
            if (waitingDialog != null) {
                waitingDialog.dismissAllowingStateLoss();
            }
            if (event.action == SyncManager.ACTION_SAVE) {
                VideoTopSheetDialog.getInstance().setClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppRouter.navigateToMainFragment(LessonDetailsActivity.this, 0);
                        UmengStatistics.getInstance().logEvent("STAT_DETAILS_COLLECT_DIALOG_CLICK");
                    }
                }).show(this);
            } else if (event.action == SyncManager.ACTION_DELETE) {
                Toast.makeText(this, R.string.removed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private OnClickListener favClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // A user who isn't logged in is sent to login before either action.
            if (!UserPrefs.isLoggedIn(LessonDetailsActivity.this)) {
                AppRouter.navigateToLogin(LessonDetailsActivity.this, "act_lesson_details");
                return;
            }
            if (v.getId() == R.id.base_toolbar_right_icon) { // 右边图标
                if (isFavorite()) { // 执行删除操作
                    ChooseDialog dialog = ChooseDialog.newInstance(getString(R.string.txt_dialog_remove_txt), getString(R.string.remove_fav_confirm_content));
                    dialog.setIconExclamation();
                    dialog.setTwoButtons(getString(R.string.remove_txt), getString(R.string.cancel_txt));
                    dialog.setOkListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The timeout is scheduled before the removal starts, so a collection
                            // event that arrives quickly still finds it and cancels it.
                            scheduleFavTimeout();
                            waitingDialog = WaitingDialog.newInstance(getString(R.string.removing_fav));
                            waitingDialog.show(getFragmentManager(), "waiting");
                            SyncManager.getInstance().removeCollection(LessonDetailsActivity.this, lessonId);
                        }
                    });
                    dialog.show(getSupportFragmentManager(), "remove_confire");
                    UmengStatistics.getInstance().logEvent("STAT_DETAILS_BTN_REMOTE_COLLECT");
                } else { // 执行收藏操作
                    // Adding needs membership; non-members are sent to the pay screen instead.
                    if (!UserPrefs.isMember(LessonDetailsActivity.this)) {
                        AppRouter.navigateToPay(LessonDetailsActivity.this, "detail");
                        return;
                    }
                    // Loaded once, on the first add attempt, and kept afterwards.
                    if (favoriteList == null) {
                        favoriteList = SyncManager.getInstance().getCollections(LessonDetailsActivity.this);
                    }
                    scheduleFavTimeout();
                    waitingDialog = WaitingDialog.newInstance(getString(R.string.adding_to_fav));
                    waitingDialog.show(getFragmentManager(), "waiting");
                    SyncManager.getInstance().addCollection(LessonDetailsActivity.this, lessonId);
                    GradeDialogManager.getInstance().checkGradeTrigger(LessonDetailsActivity.this, 10);
                    UmengStatistics.getInstance().logEvent("STAT_DETAILS_BTN_COLLECT");
                }
            }
        }
    };

    /**
     * Reattaches the click listener and picks the icon from isFavorite: the remove icon for a
     * lesson already collected, otherwise the add icon.
     */
    private void refreshFavState() {
        setRightIconClickListener(favClickListener);
        if (isFavorite()) {
            setRightIconResource(R.drawable.ic_del_fav);
        } else {
            setRightIconResource(R.drawable.ic_add_fav);
        }
    }

    private boolean isFavorite() {
        // A lesson counts as a favorite when SyncManager finds a collection entry for lessonId.
        return SyncManager.getInstance().findCollection(LessonDetailsActivity.this, lessonId) != null;
    }

    private void onDetailsLoaded() {
    }

}
