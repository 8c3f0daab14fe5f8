/*
 * Shows a monthly training schedule inside the screen that hosts it: a banner, three totals, a
 * two-column list of the non-rest lessons and a calendar grid of every lesson. loadSchedule
 * fetches either the tutorial's month schedule or the first schedule of the user's list. Each
 * network callback switches the view state, and the success path binds the data before the loaded
 * state runs, because that state reads the schedule field. The class handles every click itself
 * and tells the source apart by view id. List rows carry a LessonItem tag and calendar cells carry
 * their CalendarViewHolder tag. The toolbar menu popup is built lazily and offers confirmed reset
 * and delete actions that call the server.
 */
package com.calbera.pocketfitness.ui.fragment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calbera.pocketfitness.R;
import com.calbera.pocketfitness.analytics.UmengStatistics;
import com.calbera.pocketfitness.http.ApiClient;
import com.calbera.pocketfitness.http.ResultCallback;
import com.calbera.pocketfitness.model.Lesson;
import com.calbera.pocketfitness.model.PrivateTutorial;
import com.calbera.pocketfitness.model.ScheduleModel;
import com.calbera.pocketfitness.model.UserInfoModel;
import com.calbera.pocketfitness.ui.activity.MonthScheduleActivity;
import com.calbera.pocketfitness.utils.AppRouter;
import com.calbera.pocketfitness.utils.AppUtils;
import com.calbera.pocketfitness.utils.DateTimeUtils;
import com.calbera.pocketfitness.utils.DisplayUtils;
import com.calbera.pocketfitness.utils.UserPrefs;
import com.calbera.pocketfitness.widget.ChooseDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Casts its host to MonthScheduleActivity in several places, so it assumes that activity is the
 * host. loadSchedule does this with no type check.
 */
public class MonthScheduleFragment extends FitBaseFragment implements View.OnClickListener{
    public static final int REQUEST_CODE_MONTH_SCHEDULE = 5889;
    public static final int RESULT_CODE_MONTH_SCHEDULE = 5890;
    public static final String EXTRA_SELECTED_CUSTOMIZE_PARAMS = "SELECTED_CUSTOMIZE_PARAMS";
    public static final String EXTRA_USER_CUSTOMIZED = "USER_CUSTOMIZED_KEY";
    private RecyclerView lessonList;
    private GridView calendarGrid;
    private static final int CALENDAR_COLUMN_COUNT = 2;
    /**
     * Last bound schedule. Both adapters, the loaded view state and the reset and delete dialogs
     * read it, so it must be assigned before bindSchedule and setViewState run.
     */
    private ScheduleModel schedule;
    private View progressBar,loadFailedView,dataLayout,bottomHolder;

    private ImageView bannerImage;
    private TextView bannerTitle,bannerDesc;
    private TextView cycleCount,trainingCount,consumptionCount;
    private TextView cycleUnit,trainingUnit,consumptionUnit;
    private LinearLayout addToScheduleLayout;
    private static final String UNIT_DAY = "天";
    private static final String UNIT_DAY_ALT = "天";
    private static final String UNIT_CARD = "卡";
    /**
     * todayDay keeps the previous value when no lesson falls on today. screenWidth holds the
     * UserPrefs.getFormal value taken at creation, and onResume compares against it.
     */
    private int todayDay,screenWidth;
    /**
     * Backing list of the calendar adapter: the schedule's lessons, preceded by invisible holder
     * entries that shift the first lesson into its weekday column.
     */
    private List<Lesson> lessons = new ArrayList<>();
    /**
     * Built on the first toolbar-icon click and then reused for every later opening.
     */
    private PopupWindow moreMenu;
    private View menuAnchor;
    /**
     * Taken from the host's getPid on each load. It picks the list request and decides whether the
     * menu shows the reset item.
     */
    private String userRole = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews must run before loadSchedule, because the request callbacks update the views
        // it looks up.
        View view = inflater.inflate(R.layout.fragmnet_month_schedule,container,false);
        initViews(view);
        // Recorded before loading so that onResume can tell whether this stored value changed
        // while the screen was in the background.
        screenWidth = UserPrefs.getFormal(getActivity());
        loadSchedule();
        return view;
    }

    @Override
    public String getPageName() {
        return "MonthScheduleFragment";
    }

    /**
     * Does nothing while detached. A selected tutorial wins over the user's list, and both paths
     * drive the same loading, loaded and failed states.
     */
    private void loadSchedule() {
        if(getActivity() != null) {
            userRole = ((MonthScheduleActivity)getActivity()).getPid();
            PrivateTutorial tutorial = ((MonthScheduleActivity) getActivity()).getSelectedTutorial();
            if (tutorial != null){
                // Fetches one schedule for the selected tutorial, binds it, and then shows the
                // loaded state.
                ApiClient.getInstance().fetchMonthSchedule(tutorial, new ResultCallback<ScheduleModel>(){
                    @Override
                    public void onStart() {
                        super.onStart();
                        setViewState(275);
                    }

                    @Override
                    public void onSuccess(ScheduleModel data) {
                        // Stored first so that setViewState(273) can check its end time.
                        schedule = data;
                        bindSchedule(schedule);
                        setViewState(273);
                    }

                    @Override
                    public void onError(Throwable error) {
                        super.onError(error);
                        setViewState(276);
                    }
                });
            }else {
                // Fetches the user's schedules by pid and shows only the first one.
                ApiClient.getInstance().fetchScheduleList(getActivity(), userRole, new ResultCallback<List<ScheduleModel>>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        setViewState(275);
                    }

                    @Override
                    public void onSuccess(List<ScheduleModel> data) {
                        // an empty list leaves no schedule to bind
                        schedule = data.isEmpty() ? null : data.get(0);
                        bindSchedule(schedule);
                        setViewState(273);
                    }

                    @Override
                    public void onError(Throwable error) {
                        super.onError(error);
                        setViewState(276);
                    }
                });
            }

        }
    }

    private int getTodayDay(){
        return todayDay;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when the stored value changed and the user is formal. A user who is not
        // formal keeps the data loaded before.
        if(UserPrefs.getFormal(getActivity())  != screenWidth && UserPrefs.isFormalUser(getActivity())) {
            loadSchedule();
        }
    }

    /**
     * Fills the banner and totals, resets the list adapter, and rebuilds the calendar list. A null
     * schedule leaves the current views as they are.
     */
    private void bindSchedule(ScheduleModel schedule) {
        if (schedule == null) {
            return;
        }
        Glide.with(getActivity())
                .load(schedule.scheduleImage)
                .dontAnimate()
                .placeholder(R.drawable.ic_default_lesson_image)
                .error(R.drawable.ic_default_lesson_image)
                .into(bannerImage);
        bannerTitle.setText(schedule.scheduleTitle);
        bannerDesc.setText(schedule.content);
        if(schedule.lessons != null) {
            // cycle counts every lesson, rest days included. count excludes entries with
            // lessonStatus 2, and calories adds up every lesson's calorie.
            int cycle = schedule.lessons.size(); // 周期
            int calories = 0; // 要消耗的卡路里
            int count = 0;
            // Example: 30 lessons, 8 of them rest days, give a cycle of 30 and a training count of
            // 22. Calories sum over all 30 lessons.
            for(Lesson l : schedule.lessons) {
                // planTime is in seconds, and isToday converts it to milliseconds.
                if(isToday(l.planTime)){
                    todayDay = DateTimeUtils.getDayOfMonth(l.planTime);
                }
                try {
                    calories += (l.calorie);
                } catch (Exception e) {
                    calories += 0;
                }
                if(l.lessonStatus != Lesson.STATUS_REST)
                    count ++;
            }
            cycleCount.setText(String.valueOf(cycle));
            if (cycle > 0) {
                cycleUnit.setText(UNIT_DAY);
            } else {
                cycleUnit.setText(UNIT_DAY_ALT);
            }

            trainingCount.setText(String.valueOf(count)); // 培训
            if (count > 0) {
                trainingUnit.setText(UNIT_DAY);
            } else {
                trainingUnit.setText(UNIT_DAY_ALT);
            }

            consumptionCount.setText(String.valueOf(calories));
            consumptionUnit.setText(UNIT_CARD);

            // The new adapter reads the schedule field, which the callers set to this same object.
            // Nested scrolling is turned off so the list scrolls with its parent.
            lessonList.setAdapter(new ScheduleLessonAdapter());
            lessonList.setNestedScrollingEnabled(false);
            if (!schedule.lessons.isEmpty()) {
                // The calendar list is rebuilt only when there are lessons. With an empty lesson
                // list, the old calendar entries and adapter stay in place.
                lessons.clear();
                lessons.addAll(schedule.lessons);
                Lesson first = lessons.get(0);
                if(first.planTime > 0){
                    // Holders are inserted at the front so the first real lesson lands at index
                    // weekIndex minus 1. Example: a weekIndex of 4 inserts three holders.
                    int weekIndex = DateTimeUtils.getDayOfWeek(first.planTime);
                    for(int i= 1; i < weekIndex; i++) {
                        Lesson placeholder = new Lesson(Lesson.TYPE_HOLDER);
                        lessons.add(0, placeholder);
                    }
                }
                // The same calendarAdapter instance is set again, so the grid reads the rebuilt
                // list.
                calendarGrid.setAdapter(calendarAdapter);
            }else {
                Log.d("jdoe_dev","calendar lesson is empty");
            }
        }
    }

    private void initViews(View rootView) {
        progressBar = rootView.findViewById(R.id.progress_bar);
        dataLayout = rootView.findViewById(R.id.ll_data);
        loadFailedView = rootView.findViewById(R.id.load_failed);
        loadFailedView.setOnClickListener(this);

        bannerImage = (ImageView) rootView.findViewById(R.id.img_banner);
        bannerImage.setOnClickListener(this);
        int bannerWidth = DisplayUtils.getScreenWidth(getActivity());
        // Height is the screen width divided by about 2.14. Example: a 1080 px width gives a 504
        // px tall banner.
        bannerImage.setLayoutParams(new FrameLayout.LayoutParams( bannerWidth, (int)(bannerWidth/2.14285714),Gravity.TOP));
        bannerTitle = (TextView)rootView.findViewById(R.id.tv_banner_title);
        bannerDesc = (TextView)rootView.findViewById(R.id.tv_banner_desc);
        cycleCount = (TextView)rootView.findViewById(R.id.tv_cycle);
        trainingCount = (TextView)rootView.findViewById(R.id.tv_training);
        consumptionCount = (TextView)rootView.findViewById(R.id.tv_consumption);
        cycleUnit = (TextView)rootView.findViewById(R.id.tv_cycle_unit);
        trainingUnit = (TextView)rootView.findViewById(R.id.tv_training_unit);
        consumptionUnit = (TextView)rootView.findViewById(R.id.tv_consumption_unit);

        lessonList = (RecyclerView) rootView.findViewById(R.id.rv_lessons);
        // Two columns, so each row image in LessonViewHolder is sized to half the screen width.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);//将rv设置为Grid布局
        lessonList.setLayoutManager(gridLayoutManager);
        calendarGrid = (GridView)rootView.findViewById(R.id.gv_calendar);
        bottomHolder = rootView.findViewById(R.id.bottom_holder);
        // This button and the banner, the failure view, the list rows, the calendar cells and the
        // popup items all share onClick.
        rootView.findViewById(R.id.add_to_schedule).setOnClickListener(this);
        addToScheduleLayout = (LinearLayout) rootView.findViewById(R.id.ll_add_to_schedule);

        menuAnchor = rootView.findViewById(R.id.right_menu_anchor);
    }

    // 275: loading, 276: load failed, 273: loaded
    private void setViewState(int flag){
        switch (flag){
            case 275:
                progressBar.setVisibility(View.VISIBLE);
                loadFailedView.setVisibility(View.GONE);
                dataLayout.setVisibility(View.GONE);
                addToScheduleLayout.setVisibility(View.GONE);
                break;

            case 276:
                progressBar.setVisibility(View.GONE);
                loadFailedView.setVisibility(View.VISIBLE);
                dataLayout.setVisibility(View.GONE);
                addToScheduleLayout.setVisibility(View.GONE);
                break;

            case 273:
                progressBar.setVisibility(View.GONE);
                loadFailedView.setVisibility(View.GONE);
                dataLayout.setVisibility(View.VISIBLE);
                // When the schedule has a custom end time that UserPrefs reports as in the future,
                // the add prompt is hidden and the toolbar menu icon is set up. Otherwise,
                // including when no schedule was bound, the add prompt and bottom holder are
                // shown.
                if (schedule != null && UserPrefs.isEndTimeInFuture(schedule.customEndTime)) {
                    addToScheduleLayout.setVisibility(View.GONE);
                    bottomHolder.setVisibility(View.GONE);
                    setToolbarRightIcon();
                    attachToActivity();
                } else {
                    addToScheduleLayout.setVisibility(View.VISIBLE);
                    bottomHolder.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onClick(View view) {
        // Dispatches on view id. Rows and cells carry their data as view tags that the
        // onBindViewHolder and getView methods set.
        switch (view.getId()){
            case R.id.img_banner:
                UmengStatistics.getInstance().logEvent("STAT_MONTH_SCHEDULE_BANNER_CLICK");
                AppRouter.navigateToMain(getActivity());
                break;

            case R.id.load_failed:
                UmengStatistics.getInstance().logEvent("STAT_MONTH_SCHEDULE_REFRESH_CLICK");
                loadSchedule();
                break;
            case R.id.fl_root:
            case R.id.img_lesson:
                UmengStatistics.getInstance().logEvent("STAT_MONTH_SCHEDULE_DATE_CLICK");
                // An untagged view has nothing to open, so the method returns early. The
                // date-click event is still logged.
                if (view.getTag() == null) {
                    return;
                }
                if (view.getTag() instanceof LessonItem) {
                    LessonItem item = (LessonItem)view.getTag();
                    if (!TextUtils.isEmpty(item.lesson.router)) {
                        AppRouter.navigateToUrl(getActivity(), item.lesson.router);
                    }
                }
                break;

            case R.id.add_to_schedule: {
                // Needs the host's selected tutorial. Without one, nothing is uploaded, but the
                // analytics event below is still logged.
                if(getActivity() != null && getActivity() instanceof MonthScheduleActivity) {
                    PrivateTutorial tutorial = ((MonthScheduleActivity) getActivity()).getSelectedTutorial();
                    if (tutorial != null) {
                        ApiClient.getInstance().uploadPrivateInfo(tutorial, new ResultCallback<UserInfoModel>() {

                            @Override
                            public void onStart() {
                                super.onStart();
                            }

                            @Override
                            public void onSuccess(UserInfoModel data) {
                                // The result can arrive after the fragment has left the
                                // foreground; it is still kept while the fragment is attached.
                                // Without this check, the getActivity calls below could act on a
                                // detached fragment.
                                if (!isAdded()) {
                                    return;
                                }
                                // Saves the returned token and user id, marks the host as
                                // customized, and leaves this screen before opening the schedule
                                // route with the pid value 9999.
                                UserPrefs.setToken(getActivity(), data.token);
                                UserPrefs.setUid(getActivity(), data.userId);
                                ((MonthScheduleActivity)getActivity()).setUserCustomized(true);
                                getActivity().onBackPressed();
                                AppRouter.navigateToSchedule(getActivity(), "9999");
                                UserPrefs.setPushSwitch(getActivity(),true);
                            }

                            @Override
                            public void onError(Throwable error) {
                                super.onError(error);
                            }
                        });
                    }
                }
                // Logged on every click, whether or not a request was sent.
                UmengStatistics.getInstance().logEvent("CUSTOMIZED_COMPLETE_PLAN_BUTTON_CLICK");
                break;
            }

            case R.id.base_toolbar_right_icon: {
                // Built lazily, because userRole must already be set from a load to choose which
                // items show.
                if (moreMenu == null) {
                    initMoreMenu();
                }
                moreMenu.showAsDropDown(menuAnchor, 0, 0);
                UmengStatistics.getInstance().logEvent("STAT_MONTH_SCHEDULE_OPTIONS_CLICK");
                break;
            }
            case R.id.root_view:
                UmengStatistics.getInstance().logEvent("STAT_MONTH_SCHEDULE_LESSON_CLICK");
                if (view.getTag() == null) {
                    return;
                }
                // Calendar cells tag their own holder, which supplies the lesson id used for the
                // details route.
                if(view.getTag() instanceof CalendarViewHolder) {
                    CalendarViewHolder holder = (CalendarViewHolder)(view.getTag());
                    UmengStatistics.getInstance().logEvent("STAT_SCHEDULE_MONTH_DETAIL_CLICK");
                    AppRouter.navigateToDetailsFrom(getActivity(), String.valueOf(holder.lessonId), "monthScheduleFragment");
                }
                break;

            case R.id.popup_reschedule:
                dismissMoreMenu();
                // The popup is dismissed before the confirm dialog opens.
                final ChooseDialog reschDialog = ChooseDialog.newInstance(getString(R.string.txt_title_reset_schedule), getString(R.string.txt_schedule_reset_desc));
                reschDialog.setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UmengStatistics.getInstance().logEventWithLabel("STAT_CUSTOMSIZE_DIALOG_OK_BTN", "reset");
                        // Opens the questionnaire first and then deletes the current plan. The
                        // delete result is ignored.
                        AppRouter.navigateToQa(getActivity(), "MonthScheduleActivity");
                        if (schedule != null) {
                            ApiClient.getInstance().deleteSchedule(getContext(), schedule.planId, new ResultCallback() {
                                @Override
                                public void onSuccess(Object data) {
                                }
                            });
                        }
                    }
                });
                reschDialog.setIconExclamation();
                reschDialog.setTwoButtons(getString(R.string.txt_schedule_btn_reset), getString(R.string.cancel_txt));
                reschDialog.show(getFragmentManager(), "reschedule_month_schedule");
                UmengStatistics.getInstance().logEvent("STAT_MONTH_SCHEDULE_OPTIONS_RESET_CLICK");
                break;

            case R.id.popup_delete_schedule:
                dismissMoreMenu();
                final ChooseDialog deleteDialog = ChooseDialog.newInstance(getString(R.string.txt_delete_uppercase), getString(R.string.txt_schedule_delete_desc));
                deleteDialog.setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UmengStatistics.getInstance().logEventWithLabel("STAT_CUSTOMSIZE_DIALOG_OK_BTN", "delete");
                        if (schedule != null) {
                            // Returns to the main screen only after the server confirms the
                            // delete. Nothing happens on failure or when no schedule is bound.
                            ApiClient.getInstance().deleteSchedule(getContext(), schedule.planId, new ResultCallback() {
                                @Override
                                public void onSuccess(Object data) {
                                    AppRouter.navigateToMain(getActivity());
                                }
                            });
                        }
                    }
                });
                deleteDialog.setIconExclamation();
                deleteDialog.setTwoButtons(getString(R.string.txt_schedule_btn_delete), getString(R.string.cancel_txt));
                deleteDialog.show(getFragmentManager(), "delete_month_schedule");
                UmengStatistics.getInstance().logEvent("STAT_MONTH_SCHEDULE_OPTIONS_DELETE_CLICK");
                break;
        }
    }

    /**
     * Takes seconds and multiplies by 1000, because DateUtils.isToday expects milliseconds and
     * compares against the device's current local day.
     */
    private boolean isToday(long chinaTime){
        return DateUtils.isToday(chinaTime * 1000);
    }

    /**
     * Sizes the lesson image from the screen width when the holder is created, so every recycled
     * row keeps the same size.
     */
    class LessonViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout itemLayout;
        ImageView lessonImage,lockIcon,statusIcon;
        TextView titleText,contentText,statusText;

        LessonViewHolder(View view) {
            super(view);
            itemLayout = (RelativeLayout)view.findViewById(R.id.fl_root);
            lessonImage = (ImageView) view.findViewById(R.id.img_lesson);
            lockIcon = (ImageView) view.findViewById(R.id.img_lock);
            // Half the screen minus 2 dp. Example: 1080 px at 3x density gives 534 px wide, and
            // dividing by about 1.56 gives 342 px tall.
            int width = DisplayUtils.getScreenWidth(MonthScheduleFragment.this.getActivity()) / 2 - DisplayUtils.dpToPx(MonthScheduleFragment.this.getActivity(), 2.0F);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, (int) (width/1.561403509));
            lessonImage.setLayoutParams(layoutParams);
            lessonImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            statusIcon = (ImageView) view.findViewById(R.id.img_status);
            statusText = (TextView)view.findViewById(R.id.tv_status);
            titleText = (TextView)view.findViewById(R.id.tv_title);
            contentText = (TextView)view.findViewById(R.id.tv_content);
        }
    }

    /**
     * Lists only the lessons that are not rest days, with their status label for today, past or
     * future days.
     */
    public class ScheduleLessonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<LessonItem> items = new ArrayList<>();


        /**
         * Copies the non-rest lessons once when created. dayIndex keeps each lesson's position in
         * the full list, rest days included, so day numbers count the calendar days.
         */
        ScheduleLessonAdapter() {
            if (schedule != null && schedule.lessons != null) {
                for(int index = 0; index < (schedule.lessons.size()); index++) {
                    LessonItem item = new LessonItem();
                    Lesson l = schedule.lessons.get(index);
                    if(l.lessonStatus != Lesson.STATUS_REST) {
                        item.set(l, index);
                        items.add(item);
                    }
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Returns null when the fragment has no activity.
            if (getActivity() == null) {
                return null;
            }
            View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.rv_item_2_columns,parent,false);
            return new LessonViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            LessonItem item = getItemAt(position);
            if (item == null) {
                return;
            }
            LessonViewHolder viewHolder = (LessonViewHolder)holder;
            // Both the row and its image carry the same LessonItem tag, so either click opens the
            // lesson's router link.
            viewHolder.itemLayout.setOnClickListener(MonthScheduleFragment.this);
            viewHolder.itemLayout.setTag(item);

            Glide.with(getActivity())
                    .load(item.lesson.image)
                    .dontAnimate()
                    .centerCrop()
                    .placeholder(R.drawable.ic_calbera_place_holder)
                    .error(R.drawable.ic_calbera_place_holder)
                    .into(viewHolder.lessonImage);
            viewHolder.lessonImage.setOnClickListener(MonthScheduleFragment.this);
            viewHolder.lessonImage.setTag(item);
            // The lock icon is shown only for locked lessons when the user is not a formal user.
            if (item.lesson.locked && !UserPrefs.isFormalUser(getActivity())){
                viewHolder.lockIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.lockIcon.setVisibility(View.GONE);
            }
            viewHolder.titleText.setText(item.lesson.title);
            // The duration and calorie text is set only when both are nonzero. Otherwise the row
            // keeps its inflated or recycled text.
            if (item.lesson.duration != 0 && item.lesson.calorie != 0 ){
                viewHolder.contentText.setText(getString(R.string.lesson_duration_calorie,String.valueOf(item.lesson.getDuration()),String.valueOf(item.lesson.calorie)));
            }

            // Checks today first, then past or future by comparing planTime in seconds with the
            // current time in seconds.
            if (isToday(item.lesson.planTime)){
                viewHolder.statusText.setText(R.string.txt_toady);
                viewHolder.statusIcon.setVisibility(View.GONE);
            }else {
                long currentTime = System.currentTimeMillis() / 1000;
                if (item.lesson.planTime < currentTime){//过去时间
                    // Past lessons with any other status keep the label and icon state the holder
                    // already had.
                    if (item.lesson.lessonStatus == Lesson.STATUS_FINISH){
                        viewHolder.statusText.setText(R.string.txt_finished);
                        viewHolder.statusIcon.setImageResource(R.drawable.ic_schedule_finished);
                        viewHolder.statusIcon.setVisibility(View.VISIBLE);
                    }else if (item.lesson.lessonStatus == Lesson.STATUS_MISS){
                        viewHolder.statusText.setText(R.string.txt_missed);
                        viewHolder.statusIcon.setImageResource(R.drawable.ic_schedule_missed);
                        viewHolder.statusIcon.setVisibility(View.VISIBLE);
                    }
                }else { //未开始的时间
                    // Example: a future lesson at index 3 of the full list, after rest days, is
                    // labelled as day 4.
                    viewHolder.statusText.setText(String.format("第%s天",item.dayIndex+1));//其他时间
                    viewHolder.statusIcon.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Returns null only for an empty list, and onBindViewHolder skips binding in that case.
         */
        LessonItem getItemAt(int index) {
            if(items.size() > 0) {
                return items.get(index);
            }
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }
    }

    /**
     * Pairs a lesson with its index in the schedule's full lesson list and serves as the tag that
     * onClick reads on list views.
     */
    public static class LessonItem {
        public Lesson lesson;
        int dayIndex;

        void set(Lesson l, int index) {
            lesson = l;
            dayIndex = index;
        }
    }

    /**
     * Backed by the lessons field and created with the fragment, so every getCount reads the
     * latest rebuilt list.
     */
    private BaseAdapter calendarAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return lessons.size();
        }

        public Lesson getLesson(int position) {
            return lessons.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getLesson(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CalendarViewHolder holder;
            // Creates a cell and its holder only when no recycled view is given. After that, the
            // holder always comes from the view tag.
            if(convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.gv_item_calendar, parent, false);
                holder =  new CalendarViewHolder();
                holder.dayText = (TextView) convertView.findViewById(R.id.tv_text);
                holder.statusImage = (ImageView)convertView.findViewById(R.id.img_status);
                holder.rootView = (FrameLayout)convertView.findViewById(R.id.root_view);
                convertView.setTag(holder);
            }
            holder = (CalendarViewHolder) convertView.getTag();
            Lesson lesson = getLesson(position);
            // Holder entries render as invisible, unclickable cells with the image background
            // cleared, so they only take up grid positions.
            if (lesson.type != Lesson.TYPE_HOLDER) {
                boolean today = isToday(lesson.planTime);
                int date = DateTimeUtils.getDayOfMonth(lesson.planTime);
                // Today shows the resting icon on a rest day, or the date in white with the today
                // icon.
                if(today) {
                    if (Lesson.STATUS_REST == lesson.lessonStatus) {
                        holder.statusImage.setVisibility(View.VISIBLE);
                        holder.statusImage.setBackgroundResource(R.drawable.ic_resting);
                    }else {
                        holder.dayText.setText(String.valueOf(date));
                        holder.dayText.setTextColor(getResources().getColor(R.color.white));
                        holder.statusImage.setVisibility(View.VISIBLE);
                        holder.statusImage.setImageResource(R.drawable.ic_today);
                    }
                }else {
                    long currentTime = System.currentTimeMillis() / 1000;
                    // Past cells clear the day text and show an icon by status. Other statuses
                    // leave the previous background.
                    if (lesson.planTime < currentTime){
                        holder.statusImage.setVisibility(View.VISIBLE);
                        holder.dayText.setText("");
                        switch (lesson.lessonStatus){
                            case Lesson.STATUS_MISS:
                                holder.statusImage.setBackgroundResource(R.drawable.ic_missed);
                                break;
                            case Lesson.STATUS_FINISH:
                                holder.statusImage.setBackgroundResource(R.drawable.ic_finished);
                                break;
                            case Lesson.STATUS_REST:
                                holder.statusImage.setBackgroundResource(R.drawable.ic_rest);
                                break;
                        }
                    }else if (lesson.lessonStatus == Lesson.STATUS_REST){
                        holder.dayText.setText(R.string.txt_schedule_rest_today);//其他时间
                        holder.dayText.setTextColor(getResources().getColor(R.color.pre_sign_in_bg_color));
                    }else {
                        holder.statusImage.setVisibility(View.GONE);
                        holder.dayText.setText(String.valueOf(date));//其他时间
                        holder.dayText.setTextColor(getResources().getColor(R.color.pre_sign_in_bg_color));
                    }
                }
                holder.rootView.setClickable(true);
                holder.rootView.setVisibility(View.VISIBLE);
                holder.rootView.setOnClickListener(MonthScheduleFragment.this);
                holder.lessonId = lesson.lessonId;
                holder.rootView.setTag(holder);
            } else {
                holder.dayText.setText("");
                holder.rootView.setClickable(false);
                holder.rootView.setVisibility(View.INVISIBLE);
                holder.rootView.setOnClickListener(null);
                holder.statusImage.setBackgroundResource(0);
            }
            return convertView;
        }
    };

    /**
     * Cell view references plus the id of the lesson the cell last showed.
     */
    public class CalendarViewHolder {
        int lessonId;
        TextView dayText;
        FrameLayout rootView;
        ImageView statusImage;
    }

    private void dismissMoreMenu() {
        if (moreMenu != null) {
            moreMenu.dismiss();
        }
    }

    /**
     * Builds the toolbar popup. The reset item appears only when the pid is 9999, delete always
     * appears, and the more-schedule item is always hidden.
     */
    private void initMoreMenu() {
        View moreMenuLayout = getLayoutInflater().inflate(R.layout.schedule_ab_popup, null);
        TextView reschedule = (TextView) moreMenuLayout.findViewById(R.id.popup_reschedule);
        TextView delete = (TextView) moreMenuLayout.findViewById(R.id.popup_delete_schedule);
        TextView sizeMoreSchedule = (TextView) moreMenuLayout.findViewById(R.id.popup_more_schedule);
        sizeMoreSchedule.setVisibility(View.GONE);//不显示定制更多计划
        if (!TextUtils.isEmpty(userRole) && "9999".equals(userRole)) {
            reschedule.setVisibility(View.VISIBLE);
            delete.setVisibility(View.VISIBLE);
        } else {
            reschedule.setVisibility(View.GONE);
            delete.setVisibility(View.VISIBLE);
        }
        reschedule.setOnClickListener(this);
        delete.setOnClickListener(this);
        // A focusable, outside-touchable window whose background is a fully transparent
        // ColorDrawable.
        moreMenu = new PopupWindow(moreMenuLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        moreMenu.setTouchable(true);
        moreMenu.setOutsideTouchable(true);
        moreMenu.setFocusable(true);
        moreMenu.setBackgroundDrawable(new ColorDrawable(0));
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Hands this fragment to the host, but only when the host is MonthScheduleActivity.
     */
    private void attachToActivity() {
        if (getActivity() == null || !(getActivity() instanceof MonthScheduleActivity)) {
            return;
        }
        ((MonthScheduleActivity) getActivity()).attachFragment(this);
    }

    private void setToolbarRightIcon() {
        if (getActivity() == null || !(getActivity() instanceof MonthScheduleActivity)) {
            return;
        }
        final MonthScheduleActivity activity = (MonthScheduleActivity) getActivity();
        Drawable drawable = AppUtils.getDrawable(getActivity(), R.drawable.ic_menu_icon);
        if (drawable != null) {
            // Bounds are set to the drawable's minimum size before it is tinted with the selector
            // and passed to the host toolbar.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        activity.setRightIconDrawable(AppUtils.tintDrawable(drawable, getResources().getColorStateList(R.color.right_icon_color_selector)));
    }

}
