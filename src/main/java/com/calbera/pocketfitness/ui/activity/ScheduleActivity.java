/*
 * Shows one training plan chosen by pid. It fetches the plan through ApiClient and then fills
 * three parts from it: a pager with one fragment per lesson, a calendar bounded by the first and
 * last lesson dates, and a progress header. Lesson histories from SyncManager are applied to the
 * plan on a computation thread, and the header and today's selection are then drawn on the main
 * thread. selectLesson keeps the pager page and the calendar index in step and posts the chosen
 * lesson to the EventBus. It is reached from page swipes, calendar taps and the initial choice of
 * today's lesson. A toolbar menu opens a popup whose rows reset the plan, delete it or open the
 * whole plan.
 */
package com.calbera.pocketfitness.ui.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import rx.Observable;
import rx.Subscriber;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.calbera.pocketfitness.R;
import com.calbera.pocketfitness.analytics.UmengStatistics;
import com.calbera.pocketfitness.cache.SyncManager;
import com.calbera.pocketfitness.db.model.LessonHistoryModel;
import com.calbera.pocketfitness.http.ApiClient;
import com.calbera.pocketfitness.http.ResultCallback;
import com.calbera.pocketfitness.model.ScheduleLesson;
import com.calbera.pocketfitness.model.ScheduleModel;
import com.calbera.pocketfitness.ui.fragment.ScheduleSlideFragment;
import com.calbera.pocketfitness.utils.AppRouter;
import com.calbera.pocketfitness.utils.AppUtils;
import com.calbera.pocketfitness.utils.DateTimeUtils;
import com.calbera.pocketfitness.utils.DisplayUtils;
import com.calbera.pocketfitness.utils.EventBusHolder;
import com.calbera.pocketfitness.utils.LoadStateSwitcher;
import com.calbera.pocketfitness.widget.ChooseDialog;
import com.calbera.pocketfitness.widget.ScheduleCalendarView;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.List;

@Route(path = "/app/schedule")
public class ScheduleActivity extends ToolbarActivity implements View.OnClickListener {

    /**
     * Filled from the "pid" intent extra by the matching Autowired injector. While it stays empty,
     * loadSchedule shows a toast and finishes the activity without making a request.
     */
    @Autowired(name = "pid")
    public String pid = "";

    private View progressLayout;
    private PopupWindow popupWindow;
    private View menuAnchor;

    private ViewPager viewPager;
    /**
     * Null until a load returns a non-empty list. The toolbar menu listener is attached only after
     * it is set, so the popup handlers can read planId from it.
     */
    public ScheduleModel schedule;
    private ScheduleCalendarView calendarView;

    private static final int NO_SELECTED_INDEX = -1;
    private List<LessonHistoryModel> lessonHistories;
    /**
     * Last sequence value read from SyncManager. loadLessonHistory recomputes lesson statuses only
     * when the current value differs from this one.
     */
    private int cachedVersion = -1;
    /**
     * Its page count follows schedule.lessons, so it reports zero pages until refresh calls
     * notifyDataSetChanged.
     */
    private PagerAdapter pagerAdapter;
    private LoadStateSwitcher stateManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showTitle(R.string.schedule_title);
        setContentView(R.layout.act_schedule_layout);


        calendarView = findViewById(R.id.calendar_view);
        calendarView.setOnDateSelectedListener(dateSelectedListener);

        progressLayout = findViewById(R.id.schedule_progress_layout);


        View progressBar = findViewById(R.id.progress_bar);
        View loadFailedView = findViewById(R.id.load_failed);
        View contentView = findViewById(R.id.dataView);
        // Tapping the failure view runs the whole load again.
        loadFailedView.setOnClickListener(this::onRetryClick);
        stateManager = new LoadStateSwitcher(contentView, progressBar, loadFailedView);
        // Loading stays visible until refresh shows the content or onError shows the failure view.
        stateManager.showLoading();

        pagerAdapter = new ScheduleSlideAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(pagerAdapter);

        // init progress background size
        DisplayUtils.setHeightByScreenRatio(this, progressLayout, 0.38f);
        // The options popup drops down from this anchor view rather than from the toolbar icon
        // that opens it.
        menuAnchor = findViewById(R.id.right_menu_anchor);
        // Called last so that every view the callbacks touch has already been looked up.
        loadSchedule();


    }

    private void onRetryClick(View v) {
        loadSchedule();
    }

    public ScheduleModel getSchedule() {
        return schedule;
    }

    ////////////////////////////////////////////////////////////////////////
    // Load the scheduleModel, then init the activity UI.
    private void loadSchedule() {
        if (TextUtils.isEmpty(pid)) {
            Toast.makeText(this, "计划id错误", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Only the first element of the returned list is used as the plan.
        ApiClient.getInstance().getSchedule(this, pid, new ResultCallback<List<ScheduleModel>>() {
            @Override
            public void onSuccess(List<ScheduleModel> result) {
                Log.d("DevTag", "getSchedule result.");
                // A null or empty list neither refreshes nor shows the failure view, so the
                // loading indicator stays on screen.
                if (result != null && !result.isEmpty()) {
                    schedule = result.get(0);
                    refresh();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                Log.d("DevTag", String.valueOf(e.getMessage()));
                stateManager.showFailed();
            }
        });

    }

    /**
     * Order matters here. The calendar range is set before histories are applied, because their
     * callback selects a calendar index. The adapter is notified so that getCount picks up the
     * lesson count.
     */
    private void refresh() {
        stateManager.showContent();
        if (schedule != null) {
            setMenuIcon();
            attachMenuListener();
        }


        updateCalendarRange();
        loadLessonHistory();
        pagerAdapter.notifyDataSetChanged();

        // Swiping to a page selects the calendar day at the same index.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (schedule != null && schedule.lessons != null && schedule.lessons.size() > 0) {
                    calendarView.setSelectedIndex(position);
                    if (schedule != null && schedule.lessons != null && position >= 0 && position < schedule.lessons.size()) {
                        // selectLesson re-sets the pager to the page already shown and then posts
                        // that page's lesson.
                        selectLesson(position);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Uses the first and last lessons as the calendar bounds, so lessons are expected in date
     * order. planTime is in seconds and is scaled to milliseconds; for example, 1700000000 becomes
     * 1700000000000.
     */
    private void updateCalendarRange() {
        try {
            if (schedule != null && schedule.lessons != null) {
                if (schedule.lessons.size() > 0) {
                    long startDate = schedule.lessons.get(0).planTime * 1000L;
                    long endDate = schedule.lessons.get(schedule.lessons.size() - 1).planTime * 1000L;
                    calendarView.setDateRange(startDate, endDate);
                }
            }
        } catch (ParseException e) {
            // If setDateRange fails to parse, the failure is only printed, and the calendar keeps
            // whatever range it had before.
            e.printStackTrace();
        }
    }


    private void loadLessonHistory() {
        // When the sequence matches cachedVersion, statuses are not recomputed and today's lesson
        // is not reselected.
        int curVersion = SyncManager.getInstance().nextHistorySeq();
        boolean versionChanged = cachedVersion != curVersion;
        if (versionChanged) {
            cachedVersion = curVersion;
            // Histories are read on the calling thread; only calculateStatus runs on the
            // computation scheduler.
            lessonHistories = SyncManager.getInstance().getHistory(this);


            Observable.create(new Observable.OnSubscribe<ScheduleModel>() {
                @Override
                public void call(Subscriber<? super ScheduleModel> subscriber) {
                    if (schedule != null) {
                        schedule.calculateStatus(lessonHistories);
                        // onNext is emitted only when a schedule exists. The stream never
                        // completes, so at most one value reaches the subscriber.
                        subscriber.onNext(schedule);
                    }
                }
            }).subscribeOn(rx.schedulers.Schedulers.computation()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<ScheduleModel>() {
                @Override
                public void call(ScheduleModel scheduleModel) {
                    updateInfo();
                    // selectLesson indexes lessons unchecked and the calendar has no days until
                    // lessons set its range, so a schedule without lessons selects nothing.
                    if (schedule != null && schedule.lessons != null && schedule.todayScheduleIndex >= 0 && schedule.todayScheduleIndex < schedule.lessons.size()) {
                        selectLesson(schedule.todayScheduleIndex);
                        // The calendar is told whether today has a lesson before its index is set.
                        calendarView.setLessonIncludeDate(schedule.todayScheduleLesson != null);
                        calendarView.setSelectedIndex(schedule.todayScheduleIndex);
                    }
                }
            });

        }
    }

    private ScheduleCalendarView.OnDateSelectedListener dateSelectedListener = new ScheduleCalendarView.OnDateSelectedListener() {
        @Override
        public void onDateSelected(int index) {
            // The tap is logged before the range check, so it is counted even when the tap is
            // ignored.
            UmengStatistics.getInstance().logEvent("STAT_SCHEDULE_CALENDAR_ITEM_CLICK");
            if (schedule == null || schedule.lessons == null || index < 0 || index >= schedule.lessons.size())
                return;

            ScheduleActivity.this.selectLesson(index);
        }
    };

    /**
     * The caller must pass an index inside schedule.lessons with schedule non-null, because the
     * index is used without a check. Subscribers of the shared EventBus receive the chosen
     * ScheduleLesson.
     */
    private void selectLesson(int index) {
        viewPager.setCurrentItem(index);
        ScheduleLesson lesson = schedule.lessons.get(index);
        Log.d("DevTag", lesson.title + " , date: " + lesson.planDate + " , index : " + index);
        EventBusHolder.getEventBus().post(lesson);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void updateInfo() {
        if (schedule == null) {
            return;
        }

        TextView infoTitle = progressLayout.findViewById(R.id.schedule_info_title);
        infoTitle.setText(schedule.scheduleTitle);
        TextView infoSubTitle = progressLayout.findViewById(R.id.schedule_info_sub_title);

        try {

            // Local day numbers are compared, planTime being in seconds. For example, a start on
            // day 3 and today on day 10 gives progress 8, and a start on the 5th of last month
            // (31 days) and today the 10th gives 37.
            int currentDay = DateTimeUtils.getDayNumber(System.currentTimeMillis() / 1000);
            // A null or empty lesson list throws here. The empty catch below then leaves
            // scheduleProgress unchanged, and the same happens before the start day, when the if
            // below is skipped.
            int startDay = DateTimeUtils.getDayNumber(schedule.lessons.get(0).planTime);
            // 如果本月的系列课已经开课
            if (currentDay >= startDay) {
                schedule.scheduleProgress = currentDay - startDay + 1;
            }
        } catch (Exception e) {
        }

        // For example, day 8 of a 30-lesson plan shows "8/30".
        String scheduleFraction = schedule.scheduleProgress + "/" + schedule.total;
        infoSubTitle.setText(getString(R.string.schedule_sub_title, scheduleFraction));

        TextView infoCompleted = progressLayout.findViewById(R.id.schedule_info_completed);
        // With a total of zero, the division gives NaN or Infinity, so the rate is forced to 0
        // below.
        float finishRate = schedule.scheduleProgressFinish * 1f / schedule.total;
        if (schedule.total == 0) {
            finishRate = 0;
        }
        NumberFormat numberFormat = NumberFormat.getPercentInstance();
        // For example, 12 finished of 30 gives 0.4, shown as "40%", and 1 of 3 is shown as "33%".
        numberFormat.setMaximumFractionDigits(0);
        infoCompleted.setText(getString(R.string.schedule_completed_percent, numberFormat.format(finishRate)));

        ProgressBar progressBar = progressLayout.findViewById(R.id.schedule_info_progress);
        progressBar.setMax(schedule.total);
        progressBar.setProgress(schedule.scheduleProgressFinish);

        // The image is loaded with the application context into a custom ViewTarget. It becomes
        // the header layout's background, so the header's text and progress bar stay drawn over
        // it.
        Glide.with(getApplicationContext())
                .load(schedule.scheduleImage)
                .centerCrop()
                .into(new com.bumptech.glide.request.target.ViewTarget<View, com.bumptech.glide.load.resource.drawable.GlideDrawable>(progressLayout) {

                    @Override
                    public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource,
                            com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> animation) {
                        progressLayout.setBackgroundDrawable(resource);
                    }
                });

    }

    @Override
    public void onClick(View v) {
        // Handles the toolbar icon and the three popup rows, which register this activity as their
        // click listener in initPopupWindow.
        switch (v.getId()) {
            case R.id.base_toolbar_right_icon:
                // The popup is built on the first tap and reused after that.
                if (popupWindow == null) {
                    initPopupWindow();
                }
                popupWindow.showAsDropDown(menuAnchor, 0, 0);
                UmengStatistics.getInstance().logEvent("STAT_SCHEDULE_OPTIONS_CLICK");
                break;
            case R.id.popup_reschedule:
                dismissPopup();
                final ChooseDialog dialogReset = ChooseDialog.newInstance(getString(R.string.txt_title_reset_schedule),
                        getString(R.string.txt_schedule_reset_desc));
                dialogReset.setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UmengStatistics.getInstance().logEventWithLabel("STAT_CUSTOMSIZE_DIALOG_OK_BTN", "reset");

                        // The reset opens the questionnaire, requests deletion without waiting for
                        // the result, and finishes this screen at once.
                        AppRouter.navigateToQa(ScheduleActivity.this, "ScheduleActivity");
                        if (schedule != null) {
                            ApiClient.getInstance().deleteSchedule(ScheduleActivity.this, schedule.planId, new ResultCallback() {
                                @Override
                                public void onSuccess(Object result) {

                                }
                            });
                        }
                        ScheduleActivity.this.finish();
                    }
                });
                dialogReset.setIconExclamation();
                dialogReset.setTwoButtons(getString(R.string.txt_schedule_btn_reset), getString(R.string.cancel_txt));
                dialogReset.show(getSupportFragmentManager(), "reschedule_month_schedule");
                UmengStatistics.getInstance().logEvent("CUSTOMIZED_RESRT_PLAN_BUTTON_CLICK");
                break;
            case R.id.popup_delete_schedule:
                dismissPopup();
                UmengStatistics.getInstance().logEvent("CUSTOMIZED_DELETE_PLAN_BUTTON_CLICK");
                final ChooseDialog dialog = ChooseDialog.newInstance(getString(R.string.txt_delete_uppercase),
                        getString(R.string.txt_schedule_delete_desc));
                dialog.setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (schedule != null) {
                            // The app navigates to the main screen only when deletion succeeds; on
                            // failure this screen stays open.
                            ApiClient.getInstance().deleteSchedule(ScheduleActivity.this, schedule.planId, new ResultCallback() {
                                @Override
                                public void onSuccess(Object result) {
                                    AppRouter.navigateToMain(ScheduleActivity.this);
                                    UmengStatistics.getInstance().logEventWithLabel("STAT_CUSTOMSIZE_DIALOG_OK_BTN", "delete");
                                }
                            });
                        }
                    }
                });
                dialog.setIconExclamation();
                dialog.setTwoButtons(getString(R.string.txt_schedule_btn_delete), getString(R.string.cancel_txt));
                dialog.show(getSupportFragmentManager(), "delete_month_schedule");
                UmengStatistics.getInstance().logEvent("STAT_SCHEDULE_OPTIONS_DELETE_CLICK");
                break;
            case R.id.popup_more_schedule:
                dismissPopup();
                // Relies on schedule being set, which holds once the menu listener is attached.
                AppRouter.navigateToMonthSchedule(ScheduleActivity.this, schedule.planId);
                UmengStatistics.getInstance().logEvent("CUSTOMIZED_SEE_WHOLE_BUTTON_CLICK");
                break;
        }
    }

    private void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }


    private void initPopupWindow() {
        View view = getLayoutInflater().inflate(R.layout.schedule_ab_popup, null);
        TextView textReschedule = view.findViewById(R.id.popup_reschedule);
        // The reschedule option is only shown for plan id "9999"
        String planId = schedule.planId;
        if (!TextUtils.isEmpty(planId) && "9999".equals(planId)) {
            textReschedule.setVisibility(View.VISIBLE);
        }
        TextView textDelete = view.findViewById(R.id.popup_delete_schedule);
        TextView textMoreSchedule = view.findViewById(R.id.popup_more_schedule);

        textReschedule.setOnClickListener(this);
        textDelete.setOnClickListener(this);
        textMoreSchedule.setOnClickListener(this);

        // With a focusable window and a non-null transparent background, taps outside the popup
        // dismiss it.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }


    private void attachMenuListener() {
        setRightIconClickListener(this);
    }

    /**
     * FragmentPagerAdapter builds each position's fragment once through getItem and passes it only
     * its position.
     */
    private class ScheduleSlideAdapter extends FragmentPagerAdapter {
        ScheduleSlideAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            return ScheduleSlideFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return schedule == null || schedule.lessons == null ? 0 : schedule.lessons.size();
        }
    }

    private void setMenuIcon() {
        Drawable optionMenu = AppUtils.getDrawable(this, R.drawable.ic_menu_icon);
        // Bounds are set to the drawable's minimum size so that it can be drawn inside the toolbar
        // icon.
        if (null != optionMenu)
            optionMenu.setBounds(0, 0, optionMenu.getMinimumWidth(), optionMenu.getMinimumHeight());

        setRightIconDrawable(AppUtils.tintDrawable(optionMenu,
                getResources().getColorStateList(R.color.right_icon_color_selector)));
    }



}
