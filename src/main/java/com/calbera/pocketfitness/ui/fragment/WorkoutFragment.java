/*
 * Builds the workout tab as one RecyclerView list. The list draws on cached training stats and
 * favourites from SyncManager, the schedule list from ApiClient, and the workout feed from
 * ApiClient. onResume registers for events, reloads the cached data and starts both requests. Each
 * result is stored in a field and then calls refreshItems, which rebuilds the whole WorkoutItem
 * list in a fixed order and hands it to the adapter. The adapter binds each item through the
 * delegate whose isForViewType matches its viewType. The delegates attach shared click listeners
 * that read view tags to decide where to navigate. Until the workout feed arrives, only the
 * training header can appear; if the feed fails, a retry view replaces the list.
 */
package com.calbera.pocketfitness.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.calbera.pocketfitness.R;
import com.calbera.pocketfitness.analytics.UmengStatistics;
import com.calbera.pocketfitness.cache.SyncManager;
import com.calbera.pocketfitness.db.model.LessonCollectionModel;
import com.calbera.pocketfitness.db.model.LessonHistoryModel;
import com.calbera.pocketfitness.http.ResultCallback;
import com.calbera.pocketfitness.http.ApiClient;
import com.calbera.pocketfitness.model.Lesson;
import com.calbera.pocketfitness.model.ScheduleModel;
import com.calbera.pocketfitness.model.UserTrainingModel;
import com.calbera.pocketfitness.model.WorkoutModel;
import com.calbera.pocketfitness.ui.activity.MainActivity;
import com.calbera.pocketfitness.utils.AppRouter;
import com.calbera.pocketfitness.utils.DateTimeUtils;
import com.calbera.pocketfitness.utils.DisplayUtils;
import com.calbera.pocketfitness.utils.EventBusHolder;
import com.calbera.pocketfitness.utils.PreviewPermission;
import com.calbera.pocketfitness.utils.UserPrefs;
import com.calbera.pocketfitness.widget.ChooseDialog;
import com.calbera.pocketfitness.widget.recycler.ItemViewDelegate;
import com.calbera.pocketfitness.widget.recycler.MultiItemTypeAdapter;
import com.calbera.pocketfitness.widget.recycler.ViewHolder;

import org.greenrobot.eventbus.Subscribe;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 锻炼tab
 */
public class WorkoutFragment extends FitBaseFragment {

    /**
     * Height ratio passed to DisplayUtils.setHeightByScreenRatio to size the "bg" view of the
     * to-schedule and add-course cards.
     */
    private static final float BG_RATIO = 0.656f;

    public static WorkoutFragment newInstance() {
        return new WorkoutFragment();
    }

    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    /**
     * Kept as a plain View because only its visibility is toggled: shown for the first feed load
     * and hidden on success or failure.
     */
    private View progressBar;
    /**
     * Retry view shown by showLoadFailed and hidden again by the next successful requestWorkout.
     */
    private View loadFailedView;
    private WorkoutAdapter adapter;

    /**
     * Null until the first successful fetchWorkout. While it is null, refreshItems emits nothing
     * past the training header, and requestWorkout shows the spinner. Once set, later reloads keep
     * the old list on screen without a spinner.
     */
    private WorkoutModel workoutModel;
    /**
     * Cached training totals read from SyncManager; when null, the header row is left out.
     */
    private UserTrainingModel userTraining;
    private List<LessonCollectionModel> collections;
    /**
     * Server schedule list; set to null on a request error or a null response, which makes
     * refreshItems show the to-schedule card instead of schedule rows.
     */
    private List<ScheduleModel> schedules;
    /**
     * Lesson history read in loadSchedules and passed to every ScheduleModel.calculateStatus
     * before schedule rows are shown.
     */
    private List<LessonHistoryModel> lessonHistories;

    /**
     * Built once in onCreateView and shared by every Glide load in the delegates, so all
     * thumbnails get the same center crop and corner radius.
     */
    private RoundedCornersTransformation cornerTransform;
    private CenterCrop centerCropTransform;

    /**
     * Login and membership state as of the last check; onResume compares them with UserPrefs to
     * decide whether every row must be rebound.
     */
    private boolean wasLoggedIn;
    private boolean hadFullAccess;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_workout, container, false);
        this.setStatusBarColor(android.R.color.transparent);
        // The 6dp corner radius is converted to pixels for the current screen; the margin argument
        // is 0.
        cornerTransform = new RoundedCornersTransformation(getActivity(), DisplayUtils.dpToPx(getActivity(), 6.0f), 0);
        centerCropTransform = new CenterCrop(getActivity());
        progressBar = view.findViewById(R.id.progress_bar);
        loadFailedView = view.findViewById(R.id.load_failed);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // A zero change duration lets notifyItemChanged, as used when the tab becomes visible,
        // rebind a row with no change animation.
        if (recyclerView.getItemAnimator() != null) {
            recyclerView.getItemAnimator().setChangeDuration(0);
        }
        adapter = new WorkoutAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);
        // Initial snapshot, so the first onResume after creation finds no change and skips the
        // full rebind.
        wasLoggedIn = UserPrefs.isLoggedIn(getContext());
        hadFullAccess = UserPrefs.isFormalUser(getContext());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so SyncEvents are handled only between resume and
        // pause.
        EventBusHolder.getEventBus().register(this);
        // Cached data is shown first. The two network requests then each rebuild the list on their
        // own, so refreshItems can run up to three times per resume, in whatever order the
        // responses arrive.
        loadLocalData();
        requestSchedules();
        requestWorkout();
        // Each flag is re-read and stored when it differs, so one change causes one rebind and the
        // next resume sees it as settled.
        boolean needRefreshUi = false;
        if (wasLoggedIn != UserPrefs.isLoggedIn(getContext())) {
            wasLoggedIn = UserPrefs.isLoggedIn(getContext());
            needRefreshUi = true;
        }
        if (hadFullAccess != UserPrefs.isFormalUser(getContext())) {
            hadFullAccess = UserPrefs.isFormalUser(getContext());
            needRefreshUi = true;
        }

        if (needRefreshUi) {
            // Forces every row to rebind, because delegates read UserPrefs at bind time.
            // LessonDelegate's lock and preview marks are one example, and they must follow the
            // new login or membership state.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // setUserVisibleHint can arrive before onCreateView, when layoutManager and adapter are
        // still null, so the refresh is skipped then.
        if (isVisibleToUser && layoutManager != null) {
            if (adapter != null && adapter.getItemCount() > 0) {
                // Rebinds the first row, which is the training header whenever userTraining is
                // set, so its time-of-day greeting and background are recomputed on returning to
                // the tab.
                adapter.notifyItemChanged(0);
            }
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).setStatusBarStyle(true);
                Log.d("xxnjdlys", "workout fragment refreshMarketingData.");
                ((MainActivity) getActivity()).showMarketing(false);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBusHolder.getEventBus().unregister(this);
    }

    /**
     * When scrolling stops, tells MainActivity whether item 0 is the first visible row. This
     * matches the true value sent when the tab becomes visible with the list at the top.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                ((MainActivity) getActivity()).setStatusBarStyle(layoutManager
                                                                         .findFirstVisibleItemPosition()
                                                                         == 0);
            }
        }
    };

    /**
     * Only collection rows get this listener. Their tag is the LessonCollectionModel set by
     * CollectionDelegate, and removal goes through SyncManager once the dialog's OK button is
     * pressed.
     */
    private View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            switch (v.getId()) {
                case R.id.single_course_item_layout:
                    final LessonCollectionModel collection = (LessonCollectionModel) v.getTag();
                    ChooseDialog chooseDialog = ChooseDialog.newInstance(
                            getString(R.string.txt_dialog_remove_txt),
                            getString(R.string.remove_fav_confirm_content));
                    chooseDialog.setOkListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (collection != null) {
                                UmengStatistics.getInstance().logEvent("STAT_WORKOUT_COLLECTION_DELETE");
                                // The list is not rebuilt here; it changes only when loadLocalData
                                // next runs.
                                SyncManager.getInstance().removeCollection(getContext(), collection.lessonId);
                            }
                        }
                    });
                    chooseDialog.setTwoButtons(getString(R.string.remove_txt), getString(R.string.cancel_txt));
                    chooseDialog.show(getFragmentManager(), "delete_course_confirm");
                    // consumed, so releasing the press does not also open the lesson
                    return true;
            }
            // Any other view id is not consumed, so the normal click handling still runs.
            return false;
        }
    };

    /**
     * One listener shared by all delegates. It switches on the clicked view's id, and each branch
     * relies on the tags that the matching delegate set on that view.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.workout_header_layout:
                    UmengStatistics.getInstance().logEvent("STAT_WORKOUT_TOP_LESSON_CLICK");
                    AppRouter.navigateToDetailsFrom(getContext(), String.valueOf(v.getTag()), "workoutFragment");
                    break;
                case R.id.single_course_item_layout:
                    // Tag set by CollectionDelegate; its router string is handed to AppRouter as
                    // is.
                    LessonCollectionModel collection = (LessonCollectionModel) v.getTag();
                    AppRouter.navigateToUrl(getActivity(),collection.router);
                    UmengStatistics.getInstance().logEvent("STAT_WORKOUT__SINGLE_LESSON_CLICK");
                    break;
                case R.id.course_samll_root:
                    // Expects the three tags LessonDelegate puts on a lesson row: the Integer
                    // lessonId as the plain tag, the lock flag (the inverse of canPlay) and the
                    // preview flag.
                    String lessionId = String.valueOf(((Integer) v.getTag()).intValue());
                    boolean lockedCourse = (boolean) v.getTag(R.id.video_lock);
                    boolean canPreview = (boolean) v.getTag(R.id.video_preview);
                    UmengStatistics.getInstance().logEventWithLabel("TRSID_RECOMMEND",
                                                                    lessionId);
                    AppRouter.navigateToDetails(getContext(),lessionId, lockedCourse, canPreview, "workoutFragment");
                    break;
                // Button bound by AddCourseDelegate; opens the full lesson list.
                case R.id.add_single_course_btn:
                    UmengStatistics.getInstance().logEvent("STAT_WORKOUT_FAVORITE_CLICK");
                    AppRouter.navigateToAllLesson(getActivity());
                    break;
                // Button bound by ToScheduleDelegate.
                case R.id.schedule_btn:
                    UmengStatistics.getInstance().logEvent("TRSID_CUSTOMIZED_BUTTON_CLICK");
                    AppRouter.navigateToQa(getActivity(),"WorkoutActivity");
                    break;
            }
        }
    };

    /**
     * Reads the cache synchronously on the calling thread and rebuilds the list right away,
     * without waiting for the network.
     */
    private void loadLocalData() {
        userTraining = SyncManager.getInstance().getTraining(getContext());
        collections = SyncManager.getInstance().getCollections(getContext());
        refreshItems();
    }

    /**
     * History is read on the calling thread. Statuses are then computed on the computation
     * scheduler, and the list is rebuilt on the main thread. The emitted list is ignored because
     * refreshItems reads the fields directly.
     */
    private void loadSchedules() {
        lessonHistories = SyncManager.getInstance().getHistory(getContext());
        Observable.unsafeCreate(new Observable.OnSubscribe<List<ScheduleModel>>() {
            @Override
            public void call(Subscriber<? super List<ScheduleModel>> subscriber) {
                // The field is read again when the work runs on the computation thread, by which
                // time a request error may have set it to null.
                if (schedules != null) {
                    for (int i = 0; i < schedules.size(); i++) {
                        schedules.get(i).calculateStatus(lessonHistories);
                    }
                }
                subscriber.onNext(schedules);
            }
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<ScheduleModel>>() {
            @Override
            public void call(List<ScheduleModel> models) {
                refreshItems();
            }
        });
    }

    /**
     * On success, a non-null list goes through loadSchedules so each schedule's status is computed
     * before display; a null list rebuilds at once.
     */
    private void requestSchedules() {
        ApiClient.getInstance()
                .fetchScheduleListDefault(getContext(),
                                          new ResultCallback<List<ScheduleModel>>() {
                                              @Override
                                              public void onSuccess(List<ScheduleModel> scheduleModels) {
                                                  schedules = scheduleModels;
                                                  if (schedules != null) {
                                                      loadSchedules();
                                                  }
                                                  else {
                                                      refreshItems();
                                                  }
                                              }

                                              @Override
                                              public void onError(Throwable throwable) {
                                                  super.onError(throwable);
                                                  Log.e("xxnjdlys", String.valueOf(throwable.getMessage()));
                                                  // Dropping old schedules on error makes the schedule
                                                  // section fall back to the to-schedule card rather
                                                  // than keep stale rows.
                                                  schedules = null;
                                                  refreshItems();
                                              }
                                          });
    }

    @Subscribe
    public void onJumptoColleaction(MainActivity.RefreshEvent refreshEvent) {
    }

    /**
     * A sync event reloads the cache and the schedules, because schedule status depends on lesson
     * history; the workout feed is not refetched.
     */
    @Subscribe
    public void onUserDataChange(SyncManager.SyncEvent event) {
        // shouldSkipUserDataChange returns false, so every event currently triggers the reload.
        if (shouldSkipUserDataChange(event)) {
            return;
        }
        loadLocalData();
        requestSchedules();
    }

    private void requestWorkout() {
        // The spinner shows only when there is no feed yet; a reload with an existing feed runs
        // quietly.
        progressBar.setVisibility((workoutModel == null) ? View.VISIBLE : View.GONE);
        ApiClient.getInstance().fetchWorkout(new ResultCallback<WorkoutModel>() {
            @Override
            public void onSuccess(WorkoutModel workout) {
                loadFailedView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                workoutModel = workout;
                refreshItems();
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                // Any error swaps the list for the retry view, even when an earlier feed is
                // already on screen.
                showLoadFailed();
            }
        });
    }

    private boolean shouldSkipUserDataChange(SyncManager.SyncEvent event) {
        return false;
    }

    private boolean hasUserTraining() {
        return userTraining != null;
    }

    /**
     * Favourites count only for a logged-in user, so cached entries stay hidden after logout.
     */
    private boolean hasCollections() {
        if (!UserPrefs.isLoggedIn(getContext())) {
            return false;
        }
        return (null != this.collections && this.collections.size() > 0);
    }

    /**
     * Only the first schedule's isVaild result decides whether the whole list counts as valid.
     */
    private boolean hasValidSchedule() {
        return (this.schedules != null && this.schedules.size() > 0 && this.schedules.get(0).isVaild());
    }

    private void showLoadFailed() {
        progressBar.setVisibility(View.GONE);
        loadFailedView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        // The retry listener is set again on every failure; each tap starts a new requestWorkout.
        loadFailedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                requestWorkout();
            }
        });
    }

    /**
     * Rows are built in this order: training header, then (only with a feed) the schedule section,
     * favourites, the recommend title and the lessons. For example, with training data, two
     * schedules whose first planId is "12", one favourite and three lessons, the result is
     * TRAINING, TO_SCHEDULE, SCHEDULE, SCHEDULE, COLLECTION_TITLE, COLLECTION, RECOMMEND_TITLE and
     * three LESSON rows, 11 in all.
     */
    private void refreshItems() {
        List<WorkoutItem> items = new ArrayList<>();
        if (hasUserTraining()) {
            items.add(new WorkoutItem(WorkoutItem.TYPE_TRAINING, userTraining));
        }
        if (workoutModel != null) {
            if (hasValidSchedule()) {
                // Only the first schedule's planId is checked. A planId of "9999" puts a titled
                // header above the schedule rows instead of the to-schedule card.
                if (!"9999".equals(schedules.get(0).planId)) {
                    items.add(new WorkoutItem(WorkoutItem.TYPE_TO_SCHEDULE, null));
                }
                else {
                    items.add(new WorkoutItem(WorkoutItem.TYPE_DEFAULT_TITLE,
                                              getString(R.string.scheduled_title)));
                }
                for (int i = 0; i < schedules.size(); i++) {
                    ScheduleModel scheduleModel = schedules.get(i);
                    items.add(new WorkoutItem(WorkoutItem.TYPE_SCHEDULE, scheduleModel));
                }
            }
            else {
                // With no valid schedule, the to-schedule card stands alone as the schedule
                // section.
                items.add(new WorkoutItem(WorkoutItem.TYPE_TO_SCHEDULE, null));
            }
            if (hasCollections()) {
                items.add(new WorkoutItem(WorkoutItem.TYPE_COLLECTION_TITLE, null));
                for (LessonCollectionModel model : collections) {
                    items.add(new WorkoutItem(WorkoutItem.TYPE_COLLECTION, model));
                }
            }
            items.add(new WorkoutItem(WorkoutItem.TYPE_RECOMMEND_TITLE, WorkoutFragment
                    .newInstance()));
            // Lessons are listed in the order the feed returns them.
            for (Lesson lesson : workoutModel.lessons) {
                items.add(new WorkoutItem(WorkoutItem.TYPE_LESSON, lesson));
            }
        }
        // Guards calls made before onCreateView has created the adapter.
        if (adapter != null) {
            adapter.setData(items);
        }
    }

    @Override
    public String getPageName() {
        return "WorkoutFragment";
    }

    /**
     * Pairs a view type with its payload. The payload's class depends on the type:
     * UserTrainingModel for TRAINING, ScheduleModel for SCHEDULE, LessonCollectionModel for
     * COLLECTION, Lesson for LESSON and String for DEFAULT_TITLE.
     */
    private class WorkoutItem {
        private static final int TYPE_TRAINING = 0;
        private static final int TYPE_COLLECTION_TITLE = 1;
        private static final int TYPE_COLLECTION = 2;
        private static final int TYPE_RECOMMEND_TITLE = 3;
        private static final int TYPE_LESSON = 4;
        private static final int TYPE_SCHEDULE = 5;
        private static final int TYPE_TO_SCHEDULE = 6;
        private static final int TYPE_ADD_COURSE = 7;
        private static final int TYPE_DEFAULT_TITLE = 8;

        private int viewType;
        private Object data;

        WorkoutItem(int viewType, Object data) {
            this.viewType = viewType;
            this.data = data;
        }
    }

    /**
     * Registers one delegate per view type. The nine isForViewType tests check nine different
     * viewType values, so at most one delegate matches any item.
     */
    private class WorkoutAdapter extends MultiItemTypeAdapter<WorkoutItem> {
        WorkoutAdapter(Context context) {
            super(context);
            this.addItemViewDelegate(new TrainingHistoryDelegate());
            this.addItemViewDelegate(new ScheduleDelegate());
            this.addItemViewDelegate(new ToScheduleDelegate());
            this.addItemViewDelegate(new CollectionTitleDelegate());
            this.addItemViewDelegate(new CollectionDelegate());
            this.addItemViewDelegate(new RecommendTitleDelegate());
            this.addItemViewDelegate(new LessonDelegate());
            this.addItemViewDelegate(new AddCourseDelegate());
            this.addItemViewDelegate(new DefaultTitleDelegate());
        }
    }

    private class TrainingHistoryDelegate implements ItemViewDelegate<WorkoutItem> {

        @Override
        public int getLayoutId() {
            return R.layout.workout_traning_history_layout;
        }

        @Override
        public boolean isForViewType(WorkoutItem item, int position) {
            // The payload's class is checked as well, so a TRAINING item without a
            // UserTrainingModel matches no delegate.
            return (item.viewType == WorkoutItem.TYPE_TRAINING
                    && item.data instanceof UserTrainingModel);
        }

        @Override
        public void convert(ViewHolder holder, WorkoutItem item, int position) {
            final UserTrainingModel trainingModel = (UserTrainingModel) item.data;
            if (trainingModel != null && getActivity() != null) {
                // cycles is divided by 60 and rounded half up; for example, 150 becomes 2.5 and
                // then 3.
                holder.setText(R.id.traning_cycle, String.valueOf(Math.round(trainingModel.cycles/60f)));
                holder.setText(R.id.traning_days, String.valueOf(trainingModel.days));
                holder.setText(R.id.traning_calorie, String.valueOf(trainingModel.cals));
                String name = UserPrefs.getName(getActivity());
                // An empty or null stored name falls back to a generic greeting string.
                if (TextUtils.isEmpty(name)) {
                    holder.setTextRes(R.id.workout_history_username, R.string.dear_friend_txt);
                }
                else {
                    holder.setText(R.id.workout_history_username, name);
                }
                View scanView = holder.getView(R.id.scan);
                updateViewVisibility(scanView);
                bindScanClick(scanView);
                // A time-of-day code of 0 gives afternoon, 1 gives evening and any other value
                // gives morning. Each branch picks the greeting and the matching image from
                // workoutModel.history, passing an empty string when the feed or its history is
                // missing, together with a bundled drawable for that time.
                switch (DateTimeUtils.getTimeOfDay()) {
                    case 0:
                        holder.setTextRes(R.id.workout_history_main_title,
                                      R.string.good_afternoon_txt);
                        holder.loadImage(R.id.workout_history_bg,
                                              (workoutModel != null
                                                && workoutModel.history != null) ?
                                              workoutModel.history.image_afternoon : "",
                                              R.drawable.workout_bg_afternoon);
                        break;
                    case 1:
                        holder.setTextRes(R.id.workout_history_main_title,
                                      R.string.good_evening_txt);
                        holder.loadImage(R.id.workout_history_bg,
                                              (workoutModel != null
                                                && workoutModel.history != null) ?
                                              workoutModel.history.image_evening : "",
                                              R.drawable.workout_bg_evening);
                        break;
                    default:
                        holder.setTextRes(R.id.workout_history_main_title,
                                      R.string.good_morning_txt);
                        holder.loadImage(R.id.workout_history_bg,
                                              (workoutModel != null
                                                && workoutModel.history != null) ?
                                              workoutModel.history.image_morning : "",
                                              R.drawable.workout_bg_morning);
                        break;
                }
            }
        }

        @Override
        public void onViewHolderCreated(ViewHolder holder) {
        }
    }

    /**
     * Static header above the favourites; the layout has nothing to bind.
     */
    private class CollectionTitleDelegate implements ItemViewDelegate<WorkoutItem> {

        @Override
        public int getLayoutId() {
            return R.layout.workout_single_course_title_layout;
        }

        @Override
        public boolean isForViewType(WorkoutItem item, int position) {
            return (item != null && item.viewType == WorkoutItem.TYPE_COLLECTION_TITLE);
        }

        @Override
        public void convert(ViewHolder holder, WorkoutItem item, int position) {

        }

        @Override
        public void onViewHolderCreated(ViewHolder holder) {
        }
    }

    private class CollectionDelegate implements ItemViewDelegate<WorkoutItem> {

        @Override
        public int getLayoutId() {
            return R.layout.workout_single_course_item_layout;
        }

        @Override
        public boolean isForViewType(WorkoutItem item, int position) {
            return (item != null
                    && item.viewType == WorkoutItem.TYPE_COLLECTION
                    && item.data instanceof LessonCollectionModel);
        }

        @Override
        public void convert(ViewHolder holder, WorkoutItem item, int position) {
            LessonCollectionModel collection = (LessonCollectionModel) item.data;
            holder.setText(R.id.single_course_title, collection.lessonTitle);
            // updatedTime is in seconds, since it is multiplied by 1000 to get the milliseconds
            // that Date expects; for example, 86400 becomes 86,400,000 ms. A value of 0 or less
            // leaves the update-time text unset.
            if (collection.updatedTime > 0) {
                String updateTime = DateTimeUtils.formatDate("yyyy-MM-dd",
                                                             new Date(collection
                                                                              .updatedTime * 1000L));
                holder.setText(R.id.single_course_update_time, getString(R
                                                                         .string
                                                                         .workout_last_time,
                                                                 updateTime));
            }
            // duration is divided by 60 and rounded; for example, 1530 becomes 25.5 and then 26.
            int minutes = Math.round(collection.duration / 60f);
            holder.setText(R.id.single_course_time_cal,
                          getString(R.string.lesson_duration_calorie, String.valueOf(minutes),
                                    String.valueOf(collection.calorie)));
            Glide.with(getContext())
                    .load(collection.lessonImage)
                    .bitmapTransform(centerCropTransform, cornerTransform)
                    .into((ImageView) holder.getView(R.id.single_course_image));
            // The model is stored as the row's tag so the shared click and long-click listeners
            // can recover it.
            holder.getConvertView().setTag(collection);
            holder.getConvertView().setOnClickListener(itemClickListener);
            holder.getConvertView().setOnLongClickListener(itemLongClickListener);
        }

        @Override
        public void onViewHolderCreated(ViewHolder holder) {
        }
    }


    /**
     * Static header above the recommended lessons; nothing is bound.
     */
    private class RecommendTitleDelegate implements ItemViewDelegate<WorkoutItem> {

        @Override
        public int getLayoutId() {
            return R.layout.workout_recomment_title_layout;
        }

        @Override
        public boolean isForViewType(WorkoutItem item, int position) {
            return (item != null && item.viewType == WorkoutItem.TYPE_RECOMMEND_TITLE);
        }

        @Override
        public void convert(ViewHolder holder, WorkoutItem item, int position) {

        }

        @Override
        public void onViewHolderCreated(ViewHolder holder) {
        }
    }

    private class LessonDelegate implements ItemViewDelegate<WorkoutItem> {

        @Override
        public int getLayoutId() {
            return R.layout.course_workout;
        }

        @Override
        public boolean isForViewType(WorkoutItem item, int position) {
            return (item != null && item.viewType == WorkoutItem.TYPE_LESSON);
        }

        @Override
        public void convert(ViewHolder holder, WorkoutItem item, int position) {
            Lesson lesson = (Lesson) item.data;
            if (lesson != null) {
                // A lesson is blocked only for a non-member when it is locked and not previewable.
                // Members and unlocked lessons can always play.
                boolean canPlay = true;
                if (!UserPrefs.isFormalUser(getContext()) && lesson.locked && !PreviewPermission
                        .canPreviewLesson(
                        lesson)) {
                    canPlay = false;
                }
                holder.setVisible(R.id.lock, !canPlay);
                // The preview mark and the lock never show together: a locked lesson seen by a
                // non-member shows the mark if it is previewable, and the lock otherwise.
                boolean isMarkShown = (PreviewPermission.canPreviewLesson(lesson) && lesson.locked
                                       && !UserPrefs.isFormalUser(getActivity()));
                ImageView markView = holder.getView(R.id.mark);
                if (isMarkShown) {
                    markView.setVisibility(View.VISIBLE);
                    Glide.with(getContext()).load(PreviewPermission.getPreviewIcon())
                            .centerCrop().error(R.drawable.trailer_icn).into(markView);
                }
                else {
                    markView.setVisibility(View.GONE);
                }
                Glide.with(getContext())
                        .load(lesson.image)
                        .bitmapTransform(centerCropTransform, cornerTransform)
                        .error(R.drawable.ic_calbera_place_holder)
                        .placeholder(R.drawable.ic_calbera_place_holder)
                        .into((ImageView) holder.getView(R.id.course_cover));
                // An empty title leaves the text view unset; otherwise the title is shown in upper
                // case.
                if (!TextUtils.isEmpty(lesson.title)) {
                    holder.setText(R.id.course_title, lesson.title.toUpperCase());
                }

                holder.setText(R.id.course_cal_durtion, lesson.getCalorieAndDuration(getActivity()));

                // These three tags are what the course_samll_root branch of itemClickListener
                // reads.
                holder.getConvertView().setTag(lesson.lessonId);
                holder.getConvertView().setTag(R.id.video_lock, !canPlay);
                holder.getConvertView().setTag(R.id.video_preview, PreviewPermission.canPreviewLesson(lesson));
            }
            // The click listener is attached even when the lesson is null, in which case the row
            // carries no tags.
            holder.getConvertView().setOnClickListener(itemClickListener);
        }

        @Override
        public void onViewHolderCreated(ViewHolder holder) {
        }
    }

    private class ToScheduleDelegate implements ItemViewDelegate<WorkoutItem> {

        @Override
        public int getLayoutId() {
            return R.layout.workout_to_schedule_layout;
        }

        @Override
        public boolean isForViewType(WorkoutItem item, int position) {
            // refreshItems adds this type only inside its workoutModel != null branch, which is
            // what lets convert read workoutModel.schedule directly.
            return (WorkoutItem.TYPE_TO_SCHEDULE == item.viewType);
        }

        @Override
        public void convert(ViewHolder holder, WorkoutItem item, int position) {
            DisplayUtils.setHeightByScreenRatio(getContext(), holder.getView(R.id.bg), BG_RATIO);
            holder.setText(R.id.title, workoutModel.schedule.title);
            holder.setText(R.id.btn_desc, workoutModel.schedule.btnDesc);
            holder.setOnClickListener(R.id.schedule_btn, itemClickListener);
            // Glide's fallback drawable is used when the schedule image URL is null.
            Glide.with(getContext())
                    .load(workoutModel.schedule.image)
                    .bitmapTransform(centerCropTransform, cornerTransform)
                    .fallback(R.drawable.workout_bg_to_schedule)
                    .into((ImageView) holder.getView(R.id.bg_imageview));
        }

        @Override
        public void onViewHolderCreated(ViewHolder holder) {
        }
    }

    private class ScheduleDelegate implements ItemViewDelegate<WorkoutItem> {

        @Override
        public int getLayoutId() {
            return R.layout.workout_scheduled_progress_layout;
        }

        @Override
        public boolean isForViewType(WorkoutItem item, int position) {
            return (WorkoutItem.TYPE_SCHEDULE == item.viewType);
        }

        @Override
        public void convert(ViewHolder holder, WorkoutItem item, int position) {
            // A null payload leaves the recycled row exactly as it was last bound.
            if (item.data != null) {
                final ScheduleModel scheduleModel = (ScheduleModel) item.data;
                // The mark is shown only for the plan whose planId is "9999".
                if("9999".equals(scheduleModel.planId)){
                    holder.setVisible(R.id.mark, true);
                }else {
                    holder.setVisible(R.id.mark, false);
                }
                if (!TextUtils.isEmpty(scheduleModel.scheduleTitle)) {
                    holder.setText(R.id.schedule_info_title, scheduleModel.scheduleTitle.toUpperCase());
                }
                try{
                    // Progress is the inclusive count of days since the first lesson's planTime,
                    // compared by local day number. For example, plan on day 10 and today on day 12
                    // gives 3, and plan on the 5th of last month (31 days) and today the 10th
                    // gives 37. If today is before the plan's day, the stored scheduleProgress is
                    // left as it was.
                    int current = DateTimeUtils.getDayNumber(System.currentTimeMillis() / 1000l);
                    // An empty lessons list throws here, and the catch below then keeps the stored
                    // scheduleProgress.
                    int planIndex = DateTimeUtils.getDayNumber(scheduleModel.lessons.get(0).planTime);
                    if(current >= planIndex){
                        scheduleModel.scheduleProgress = current - planIndex + 1;
                    }
                }catch (Exception e){
                }
                // Shows progress against the total, for example "3/21".
                String scheduleStr = scheduleModel.scheduleProgress+ "/" + scheduleModel.total;
                holder.setText(R.id.schedule_info_sub_title, getString(R.string.schedule_sub_title, scheduleStr));
                // Completion is finished over total; for example, 7 of 21 gives 0.333, which the
                // percent format with no fraction digits shows as "33%". With a total of 0, the
                // float division gives NaN or Infinity, so the value is replaced by 0 and shows as
                // "0%".
                double completed = (scheduleModel.scheduleProgressFinish * 1.0f) / scheduleModel.total;
                if (scheduleModel.total == 0) {
                    completed = 0.0d;
                }
                NumberFormat format = NumberFormat.getPercentInstance();
                format.setMaximumFractionDigits(0);
                holder.setText(R.id.schedule_info_completed, format.format(completed));
                ProgressBar progressBar = holder.getView(R.id.schedule_info_progress);
                // The bar's maximum is the plan's total, so its fill shows finished lessons, not
                // elapsed days.
                progressBar.setMax(scheduleModel.total);
                progressBar.setProgress(scheduleModel.scheduleProgressFinish);
                holder.getConvertView().setTag(scheduleModel);
                // A new listener is created on every bind, so it always opens the schedule this
                // row was last bound to.
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UmengStatistics.getInstance().logEvent("STAT_WORKOUT_SCHEDULE_INFO_CLICK");
                        AppRouter.navigateToSchedule(getActivity(), scheduleModel.planId);
                    }
                });
                ImageView bgImage = holder.getView(R.id.bg_imageview);
                // A missing schedule image falls back to the bundled to-schedule background, with
                // the same crop and corners as the server images.
                if (!TextUtils.isEmpty(scheduleModel.scheduleImage)) {
                    Glide.with(getContext())
                            .load(scheduleModel.scheduleImage)
                            .bitmapTransform(centerCropTransform, cornerTransform)
                            .fallback(R.drawable.ic_calbera_place_holder)
                            .placeholder(R.drawable.ic_calbera_place_holder)
                            .into(bgImage);
                }
                else {
                    Glide.with(getContext())
                            .load(R.drawable.workout_bg_to_schedule)
                            .bitmapTransform(centerCropTransform, cornerTransform)
                            .into(bgImage);
                }
            }
        }

        @Override
        public void onViewHolderCreated(ViewHolder holder) {
        }
    }

    /**
     * Card that leads to the full lesson list. Its title, button text and image come from
     * workoutModel.singleCourse, so it needs a loaded feed.
     */
    private class AddCourseDelegate implements ItemViewDelegate<WorkoutItem> {
        @Override
        public int getLayoutId() {
            return R.layout.workout_add_single_course_layout;
        }

        @Override
        public boolean isForViewType(WorkoutItem item, int position) {
            return (null != item && WorkoutItem.TYPE_ADD_COURSE == item.viewType);
        }

        @Override
        public void convert(ViewHolder holder, WorkoutItem item, int position) {
            DisplayUtils.setHeightByScreenRatio(getContext(), holder.getView(R.id.bg), BG_RATIO);
            holder.setText(R.id.title, workoutModel.singleCourse.title);
            holder.setText(R.id.btn_desc, workoutModel.singleCourse.btnDesc);
            holder.setOnClickListener(R.id.add_single_course_btn, itemClickListener);
            Glide.with(getContext())
                    .load(workoutModel.singleCourse.image)
                    .bitmapTransform(centerCropTransform, cornerTransform)
                    .fallback(R.drawable.workout_bg_add_favourite)
                    .placeholder(R.drawable.ic_calbera_place_holder)
                    .into((ImageView) holder.getView(R.id.bg_imageview));
        }

        @Override
        public void onViewHolderCreated(ViewHolder holder) {
        }
    }

    /**
     * Plain title row. refreshItems gives it the scheduled_title string text, and isForViewType
     * requires a String payload.
     */
    private class DefaultTitleDelegate implements ItemViewDelegate<WorkoutItem> {
        @Override
        public int getLayoutId() {
            return R.layout.workout_default_title_layout;
        }

        @Override
        public boolean isForViewType(WorkoutItem item, int position) {
            return (null != item && WorkoutItem.TYPE_DEFAULT_TITLE == item.viewType && item.data instanceof String);
        }

        @Override
        public void convert(ViewHolder holder, WorkoutItem item, int position) {
            Object scheduleTitle = item.data;
            if (null != scheduleTitle) {
                holder.setText(R.id.tvTitle, (String) scheduleTitle);
            }
        }

        @Override
        public void onViewHolderCreated(ViewHolder holder) {
        }
    }
}
