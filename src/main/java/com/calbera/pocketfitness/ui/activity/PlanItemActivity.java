/*
 * Shows one plan, fetched by the id routed in as "pid", as a vertical list of typed rows: an
 * optional banner, a summary, a week-aligned calendar grid, a title and the non-rest lessons in
 * cards of two. loadPlan fetches the model, buildRows turns it into ListRow entries, and
 * PlanItemAdapter hands each row to the delegate whose isForViewType claims its viewType. Several
 * delegates read the shared planModel and the padded lessons field instead of their row payload,
 * so both are filled before setData. The add button submits the plan and answers with a dialog or
 * toast, and onResume refetches once the formal-user preference changes.
 */
package com.calbera.pocketfitness.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.calbera.pocketfitness.R;
import com.calbera.pocketfitness.analytics.UmengStatistics;
import com.calbera.pocketfitness.http.ApiClient;
import com.calbera.pocketfitness.http.HttpResult;
import com.calbera.pocketfitness.http.ResultCallback;
import com.calbera.pocketfitness.model.Lesson;
import com.calbera.pocketfitness.model.PlanItemModel;
import com.calbera.pocketfitness.utils.AppRouter;
import com.calbera.pocketfitness.utils.DateTimeUtils;
import com.calbera.pocketfitness.utils.DisplayUtils;
import com.calbera.pocketfitness.utils.LoadStateSwitcher;
import com.calbera.pocketfitness.utils.UserPrefs;
import com.calbera.pocketfitness.widget.dialog.SimpleDialog;
import com.calbera.pocketfitness.widget.recycler.ItemViewDelegate;
import com.calbera.pocketfitness.widget.recycler.MultiItemTypeAdapter;
import com.calbera.pocketfitness.widget.recycler.ViewHolder;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/app/planitem")
public class PlanItemActivity extends ToolbarActivity {
    /**
     * Filled from the "pid" extra by the ARouter injector; a null or empty id makes loadPlan and
     * addPlan return without doing anything.
     */
    @Autowired(name = "pid")
    public String planId;
    /**
     * Last plan fetched by loadPlan; null until the first success, and read directly by the banner
     * and info delegates when they bind.
     */
    private PlanItemModel planModel;

    /**
     * UserPrefs.getFormal value captured in onCreate, compared in onResume to notice that the
     * formal status has changed since then.
     */
    private int savedVersion;
    /**
     * Calendar cells: the plan's lessons preceded by TYPE_HOLDER placeholders so the first lesson
     * is shifted by its day-of-week value; rebuilt by buildRows and read on every call by the
     * calendar grid adapter.
     */
    private List<Lesson> lessons = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_item_layout);
        setTitleColor(getResources().getColor(R.color.black));
        showTitle(getString(R.string.txt_plan_list));
        savedVersion = (UserPrefs.getFormal(this));
        View progressBar = findViewById(R.id.progress_bar);
        View errorView = findViewById(R.id.load_failed);
        addButton = findViewById(R.id.btnAdd);
        // The click goes through addPlan, which ignores it while the screen is not resumed or has
        // no plan id.
        addButton.setOnClickListener((View v) -> {
            addPlan();
        });
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PlanItemAdapter(this);
        recyclerView.setAdapter(adapter);
        // Tapping the failure view retries the same fetch.
        errorView.setOnClickListener(v -> {
            loadPlan();
        });
        // The loading state stays until loadPlan's callback calls showContent or showFailed.
        pageStateHelper = new LoadStateSwitcher(recyclerView, progressBar, errorView);
        pageStateHelper.showLoading();
        loadPlan();
    }


    /**
     * Shows or fully removes the add button; the null check covers calls made before onCreate has
     * looked the button up.
     */
    void setAddButtonVisible(boolean visible) {
        if (addButton != null) {
            final int visibility = visible ? View.VISIBLE : View.GONE;
            addButton.setVisibility(visibility);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloads only when the formal value differs from the one captured in onCreate and the
        // user is now formal, which redraws lesson cards whose lock icon depends on that status.
        if (UserPrefs.getFormal(this) != savedVersion && UserPrefs.isFormalUser(this)) {
            loadPlan();
        }
    }

    private void loadPlan() {
        // Without an id there is nothing to fetch, and the loading state stays on screen.
        if (TextUtils.isEmpty(planId)) return;
        ApiClient.getInstance().fetchPlanItem(this, planId, new ResultCallback<PlanItemModel>() {
            @Override
            public void onSuccess(PlanItemModel data) {
                pageStateHelper.showContent();
                // planModel is assigned before buildRows because buildRows and the delegates it
                // feeds read this field.
                planModel = data;
                buildRows();
                // The button appears only once a plan has loaded and is hidden again on failure,
                // so a plan that could not be shown cannot be added.
                setAddButtonVisible(true);
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
                pageStateHelper.showFailed();
                setAddButtonVisible(false);
            }
        });
    }

    private void addPlan() {
        // Returns while the inherited resumed flag is false or the id is empty.
        if (!resumed || TextUtils.isEmpty(planId)) {
            return;
        }
        // Signed-out users are sent to the login screen and nothing is submitted.
        if (!UserPrefs.isLoggedIn(this)) {
            AppRouter.navigateToLogin(this, "single_plan");
            return;
        }
        // The click is logged with the plan id as label before the request, so the event counts
        // attempts rather than successes.
        UmengStatistics.getInstance().logEventWithLabel("ADD_PLAN_CLICK_WITH_PARAM", planId);
        ApiClient.getInstance().hotPlan(this, planId, new ResultCallback<HttpResult>() {
            @Override
            public void onSuccess(HttpResult data) {
                final String message = data.msg;
                // Statuses 9001 and 9002 are checked before isRight and get the failure dialog
                // with the server's message; any other status that is not right only shows that
                // message as a toast.
                if (data.status == 9001 || data.status == 9002) {
                    SimpleDialog.newInstance(getString(R.string.txt_plan_add_failure),
                            message, getString(R.string.txt_i_konw),
                            getString(R.string.txt_scan_plan),
                            R.drawable.simple_dialog_header)
                            .setListener(new SimpleDialog.DialogActionListener() {
                                // Either button closes this screen; the right one first opens the
                                // main screen with argument 0.
                                @Override
                                public void onLeftClick() {
                                    finish();
                                }

                                @Override
                                public void onRightClick() {
                                    AppRouter.navigateToMainFragment(PlanItemActivity.this, 0);
                                    finish();
                                }
                            }).show(getSupportFragmentManager(), "AddPlanFailureDialog");
                } else if (data.isRight()) {
                    // The success dialog uses the same buttons and behaviour as the failure
                    // dialog, differing only in title, header image and fragment tag.
                    SimpleDialog.newInstance(getString(R.string.txt_plan_add_success),
                            message, getString(R.string.txt_i_konw),
                            getString(R.string.txt_scan_plan),
                            R.drawable.simple_dialog_header2)
                            .setListener(new SimpleDialog.DialogActionListener() {
                                @Override
                                public void onLeftClick() {
                                    finish();
                                }

                                @Override
                                public void onRightClick() {
                                    AppRouter.navigateToMainFragment(PlanItemActivity.this, 0);
                                    finish();
                                }
                            }).show(getSupportFragmentManager(), "AddPlanSuccessDialog");
                } else {
                    Toast.makeText(PlanItemActivity.this, data.msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
                // onError has no server message to show, so a fixed string is used.
                Toast.makeText(PlanItemActivity.this, getString(R.string.txt_toast_add_plan_failure), Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Rebuilds the whole row list from planModel and replaces the adapter's data. Order: banner
     * when an image is set, then, only if there are lessons, info, calendar, 20 dp spacer, title,
     * 10 dp spacer, card rows and a closing title. Example: an image and five lessons with one
     * rest give banner, info, calendar, spacer, title, spacer, two card rows and title, nine rows.
     * A null planModel yields an empty list.
     */
    private void buildRows() {
        List<ListRow> rows = new ArrayList<>();
        if (planModel != null) {
            if (!TextUtils.isEmpty(planModel.getImg())) {
                rows.add(new ListRow(ListRow.TYPE_BANNER, null));
            }
            // This local list shadows the lessons field; it stays the unpadded plan list, which
            // the non-rest loop below iterates so placeholders never become cards.
            List<Lesson> lessons = planModel.getLessons();
            if (lessons.size() > 0) {
                rows.add(new ListRow(ListRow.TYPE_INFO, null));
                // The field is cleared and refilled in place because the calendar adapter reads
                // this field directly each time it is asked for a cell.
                this.lessons.clear();
                this.lessons.addAll(lessons);
                Lesson first = this.lessons.get(0);
                // A planTime of zero or less skips padding; otherwise day-of-week value minus one
                // placeholders go in front, e.g. a value of 4 inserts three at index 0.
                if (first.planTime > 0) {
                    int day = DateTimeUtils.getDayOfWeek(first.planTime);
                    for (int i = 1; i < day; i++) {
                        Lesson empty = new Lesson(Lesson.TYPE_HOLDER);
                        this.lessons.add(0, empty);
                    }
                }
                // The calendar row carries the padded list, though CalendarDelegate reads the
                // field itself.
                rows.add(new ListRow(ListRow.TYPE_CALENDAR, this.lessons));
                rows.add(new ListRow(ListRow.TYPE_SPACER, 20));
                rows.add(new ListRow(ListRow.TYPE_TITLE, getString(R.string.txt_plan_list)));
                rows.add(new ListRow(ListRow.TYPE_SPACER, 10));
                // Only non-rest lessons become cards, so card numbering skips rest days.
                List<Lesson> timeLessons = new ArrayList<>();
                for (Lesson lesson : lessons) {
                    if (lesson.lessonStatus != Lesson.STATUS_REST) {
                        timeLessons.add(lesson);
                    }
                }
                // Pairs cards two per row; i is the lesson's position among non-rest lessons and
                // later becomes the day label i + 1. Example: five non-rest lessons give rows
                // [0,1], [2,3] and [4], the last holding one slot.
                List<List<LessonSlot>> rowsLessons = new ArrayList<>();
                for (int i = 0; i < timeLessons.size(); i += 2) {
                    List<LessonSlot> row = new ArrayList<>();
                    Lesson lesson = timeLessons.get(i);
                    LessonSlot slot = new LessonSlot();
                    slot.bind(lesson, i);
                    row.add(slot);
                    if (i + 1 < timeLessons.size()) {
                        lesson = timeLessons.get(i + 1);
                        slot = new LessonSlot();
                        slot.bind(lesson, i + 1);
                        row.add(slot);
                    }
                    if (!row.isEmpty())
                        rowsLessons.add(row);
                }
                for (int i = 0; i < rowsLessons.size(); i++) {
                    rows.add(new ListRow(ListRow.TYPE_LESSONS, rowsLessons.get(i)));
                }
                // Closing title row with a null payload, which TitleDelegate binds without setting
                // any text.
                rows.add(new ListRow(ListRow.TYPE_TITLE, null));
            }
        }
        // Skips the update when onCreate has not yet created the adapter and list.
        if (adapter != null && recyclerView != null) {
            adapter.setData(rows);
        }
    }

    /**
     * planTime values are in seconds, as the comparisons with currentTimeMillis / 1000 show, so
     * they are multiplied by 1000 for DateUtils.isToday, which takes milliseconds.
     */
    boolean isToday(long time) {
        return DateUtils.isToday(time * 1000);
    }


    /**
     * Registers one delegate per row type; each delegate's isForViewType decides which rows it
     * binds.
     */
    private class PlanItemAdapter extends MultiItemTypeAdapter<ListRow> {

        PlanItemAdapter(Context context) {
            super(context);
            addItemViewDelegate(new BannerDelegate());
            addItemViewDelegate(new InfoDelegate());
            addItemViewDelegate(new CalendarDelegate());
            addItemViewDelegate(new LessonDelegate());
            addItemViewDelegate(new TitleDelegate());
            addItemViewDelegate(new SpacerDelegate());
        }

    }


    /**
     * A row of the list: viewType picks the delegate, and payload depends on the type, an Integer
     * dp height for spacers, a String or null for titles, the padded List<Lesson> for the
     * calendar, a List<LessonSlot> for card rows and null otherwise.
     */
    private class ListRow {
        static final int TYPE_BANNER = 0;
        static final int TYPE_INFO = 1;
        static final int TYPE_CALENDAR = 2;
        static final int TYPE_LESSONS = 3;
        static final int TYPE_TITLE = 4;
        static final int TYPE_SPACER = 5;

        ListRow(int type, Object payload) {
            this.viewType = type;
            this.payload = payload;
        }

        int viewType;
        Object payload;
    }


    private class SpacerDelegate implements ItemViewDelegate<ListRow> {

        @Override
        public boolean isForViewType(ListRow item, int position) {
            // The Integer check keeps the unboxing cast in convert from failing on any other
            // payload type.
            return item != null && item.viewType == ListRow.TYPE_SPACER && (item.payload instanceof Integer);
        }

        @Override
        public void convert(ViewHolder holder, ListRow item, int position) {
            final Object payload = item.payload;
            if (payload != null) {
                // The payload is a height in dp, 20 or 10 from buildRows, converted to pixels for
                // the holder view.
                int height = (int) payload;
                holder.getView(R.id.heightHolder).setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(PlanItemActivity.this, height)));
            }
        }

        @Override
        public int getLayoutId() {
            return R.layout.discovery_height_holder_layout;
        }

        @Override
        public void onViewHolderCreated(ViewHolder holder) {

        }
    }

    private class TitleDelegate implements ItemViewDelegate<ListRow> {

        @Override
        public boolean isForViewType(ListRow item, int position) {
            return item != null && item.viewType == ListRow.TYPE_TITLE;
        }

        @Override
        public void convert(ViewHolder holder, ListRow item, int position) {
            final Object payload = item.payload;
            // Any non-empty String payload shows the fixed plan-list string rather than the
            // payload text itself.
            if (payload != null && (payload instanceof String) && !TextUtils.isEmpty((String) payload)) {
                holder.setTextRes(R.id.tvTitle, R.string.txt_plan_list);
            }
        }

        @Override
        public int getLayoutId() {
            return R.layout.plan_title_layout;
        }

        @Override
        public void onViewHolderCreated(ViewHolder holder) {

        }
    }

    private class LessonDelegate implements ItemViewDelegate<ListRow> {

        @Override
        public boolean isForViewType(ListRow item, int position) {
            return ListRow.TYPE_LESSONS == item.viewType;
        }

        @Override
        public void convert(ViewHolder holder, ListRow item, int position) {
            final Object payload = item.payload;
            if (payload != null) {
                // buildRows only ever puts a List<LessonSlot> in TYPE_LESSONS rows, which makes
                // this unchecked cast hold.
                List<LessonSlot> lessons = (List<LessonSlot>) payload;
                if (lessons.size() <= 0) {
                    return;
                }
                bindLessonCards(holder, lessons);
            }
        }

        /**
         * Binds one or two cards whose view ids are found by name with the slot position appended,
         * so the layout must define ids ending in 0 and 1 such as fl_root0, img_lesson1 or
         * tv_status0.
         */
        private void bindLessonCards(ViewHolder holder, List<LessonSlot> lessons) {
            if (lessons.size() <= 0) {
                return;
            }
            // A holder recycled from a two-lesson row would still show that row's second card.
            if (lessons.size() < 2) {
                holder.getView(resourceIdOf("fl_root1")).setVisibility(View.INVISIBLE);
            }
            for (int i = 0; i < lessons.size(); i++) {
                final LessonSlot slot = lessons.get(i);
                View root = holder.getView(resourceIdOf("fl_root" + i));
                // VISIBLE is set for each used card, undoing the INVISIBLE left by an earlier
                // one-lesson row on a recycled holder.
                root.setVisibility(View.VISIBLE);
                // The click logs the lesson id and opens the lesson's router URL only when one is
                // set.
                root.setOnClickListener(v -> {
                    UmengStatistics.getInstance().logEventWithLabel("PLAN_LESSON_CLICK_WITH_PARAM", String.valueOf(slot.lesson.lessonId));
                    if (!TextUtils.isEmpty(slot.lesson.router)) {
                        AppRouter.navigateToUrl(PlanItemActivity.this, slot.lesson.router);
                    }
                });
                ImageView thumb = holder.getView(resourceIdOf("img_lesson" + i));
                Glide.with(PlanItemActivity.this)
                        .load(slot.lesson.image)
                        .fitCenter()
                        .placeholder(R.drawable.ic_calbera_place_holder)
                        .error(R.drawable.ic_calbera_place_holder)
                        .fallback(R.drawable.ic_calbera_place_holder)
                        .dontAnimate()
                        .centerCrop()
                        .into(thumb);
                // Each card takes half the screen width minus 2 dp, and its height follows a fixed
                // width/height ratio of about 1.5614. Example: if getScreenWidth returns 1440 and
                // dpToPx(2) returns 7, the image is 713 px wide and (int)(713 / 1.561403509) = 456
                // px high.
                int screenWidth = DisplayUtils.getScreenWidth(PlanItemActivity.this) / 2 - DisplayUtils.dpToPx(PlanItemActivity.this, 2);
                thumb.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, (int) (screenWidth / 1.561403509)));
                View lockView = holder.getView(resourceIdOf("img_lock" + i));
                // The lock icon appears only for locked lessons while the user is not formal, and
                // is removed otherwise.
                if (slot.lesson.locked && !UserPrefs.isFormalUser(PlanItemActivity.this)) {
                    lockView.setVisibility(View.VISIBLE);
                } else {
                    lockView.setVisibility(View.GONE);
                }
                holder.setText(resourceIdOf("tv_title" + i), slot.lesson.title);
                TextView status = holder.getView(resourceIdOf("tv_status" + i));
                ImageView icon = holder.getView(resourceIdOf("img_status" + i));
                TextView textView = holder.getView(resourceIdOf("tv_content" + i));
                // Duration and calorie text is set only when both are non-zero; otherwise the
                // TextView keeps what it had.
                if (slot.lesson.duration != 0 && slot.lesson.calorie != 0) {
                    textView.setText(getString(R.string.lesson_duration_calorie, String.valueOf(slot.lesson.getDuration()), String.valueOf(slot.lesson.calorie)));
                }
                // now is in seconds so it compares directly with planTime.
                long now = System.currentTimeMillis() / 1000;
                // Today takes precedence over status; past lessons show finished or missed with
                // their icon, and future lessons show the day label built from index + 1, e.g. the
                // third non-rest lesson, index 2, reads as day 3.
                if (isToday(slot.lesson.planTime)) {
                    status.setText(R.string.txt_toady);
                    icon.setVisibility(View.GONE);
                } else {
                    if (slot.lesson.planTime < now) {
                        if (slot.lesson.lessonStatus == Lesson.STATUS_FINISH) {
                            status.setText(R.string.txt_finished);
                            icon.setImageResource(R.drawable.ic_schedule_finished);
                            icon.setVisibility(View.VISIBLE);
                        } else if (slot.lesson.lessonStatus == Lesson.STATUS_MISS) {
                            status.setText(R.string.txt_missed);
                            icon.setImageResource(R.drawable.ic_schedule_missed);
                            icon.setVisibility(View.VISIBLE);
                        }
                    } else {
                        status.setText(String.format("第%s天", slot.index + 1));
                        icon.setVisibility(View.GONE);
                    }
                }
            }
        }

        /**
         * Resolves an id by name at runtime through Resources.getIdentifier, which returns 0 when
         * the package has no such id.
         */
        private int resourceIdOf(String idName) {
            return getResources().getIdentifier(idName, "id", getPackageName());
        }

        @Override
        public int getLayoutId() {
            return R.layout.plan_type_item_layout;
        }

        @Override
        public void onViewHolderCreated(ViewHolder holder) {

        }
    }

    private class InfoDelegate implements ItemViewDelegate<ListRow> {

        @Override
        public boolean isForViewType(ListRow rows, int position) {
            return ListRow.TYPE_INFO == rows.viewType;
        }

        @Override
        public void convert(ViewHolder holder, ListRow item, int position) {
            // The summary reads planModel, not the row: cycle is the number of lessons including
            // rest days, days counts non-rest lessons and calorie sums every lesson's calorie.
            // Example: seven lessons, two of them rest with 0 calories and five at 300, give 7, 5
            // and 1500.
            final List<Lesson> lessons = planModel.getLessons();
            final int cycle = lessons.size();
            int days = 0, calorie = 0;
            for (Lesson lesson : lessons) {
                try {
                    calorie += lesson.calorie;
                } catch (Exception e) {
                    calorie += 0;
                }
                if (lesson.lessonStatus != Lesson.STATUS_REST) {
                    days++;
                }
            }
            holder.setText(R.id.tvCycle, String.valueOf(cycle));
            holder.setText(R.id.tvDays, String.valueOf(days));
            holder.setText(R.id.tvCals, String.valueOf(calorie));
        }

        @Override
        public int getLayoutId() {
            return R.layout.plan_item_info_layout;
        }

        @Override
        public void onViewHolderCreated(ViewHolder holder) {

        }

    }

    private class BannerDelegate implements ItemViewDelegate<ListRow> {

        @Override
        public boolean isForViewType(ListRow item, int position) {
            return item.viewType == ListRow.TYPE_BANNER;
        }

        @Override
        public void convert(ViewHolder holder, ListRow item, int position) {
            // Banner rows only exist when getImg was non-empty, which buildRows checks.
            String thumb = planModel.getImg();
            String title = planModel.getTitle();
            String desc = planModel.getDesc();
            holder.loadImage(R.id.imgBanner, thumb);
            holder.setText(R.id.tvTitle, title);
            holder.setText(R.id.tvDesc, desc);
        }

        @Override
        public int getLayoutId() {
            return R.layout.plan_item_banner_layout;
        }

        @Override
        public void onViewHolderCreated(ViewHolder holder) {

        }
    }


    private class CalendarDelegate implements ItemViewDelegate<ListRow> {


        @Override
        public boolean isForViewType(ListRow item, int position) {
            return ListRow.TYPE_CALENDAR == item.viewType;
        }

        @Override
        public void convert(ViewHolder holder, ListRow item, int position) {
            GridView gridView = holder.getView(R.id.gv_calendar);
            // Each bind attaches the same adapter instance, which reads the activity's padded
            // lessons field, so the grid shows whatever buildRows last stored.
            gridView.setAdapter(calendarAdapter);
        }

        @Override
        public int getLayoutId() {
            return R.layout.plan_item_calendar_layout;
        }

        @Override
        public void onViewHolderCreated(ViewHolder holder) {

        }

        /**
         * Grid adapter over the padded lessons field; a position maps straight to a lesson and
         * also serves as its item id.
         */
        BaseAdapter calendarAdapter = new BaseAdapter() {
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
                View itemView = convertView;
                // A cell is inflated and its views cached in a tagged holder only when there is no
                // recycled view to reuse.
                if (itemView == null) {
                    itemView = LayoutInflater.from(PlanItemActivity.this).inflate(R.layout.gv_item_calendar, parent, false);
                    CalendarCellHolder holder = new CalendarCellHolder();
                    holder.dayText = itemView.findViewById(R.id.tv_text);
                    holder.statusIcon = itemView.findViewById(R.id.img_status);
                    holder.rootView = itemView.findViewById(R.id.root_view);
                    itemView.setTag(holder);
                }
                CalendarCellHolder holder = (CalendarCellHolder) itemView.getTag();
                Lesson lesson = getLesson(position);
                if (lesson.type == Lesson.TYPE_HOLDER) { // padding cell before the first day
                    holder.dayText.setText("");
                    holder.rootView.setClickable(false);
                    // INVISIBLE rather than GONE keeps the placeholder's grid slot, so later days
                    // stay in their columns.
                    holder.rootView.setVisibility(View.INVISIBLE);
                    holder.rootView.setOnClickListener(null);
                    // Resource 0 clears any background a recycled cell carried.
                    holder.statusIcon.setBackgroundResource(0);
                } else {
                    boolean today = isToday(lesson.planTime);
                    final int date = DateTimeUtils.getDayOfMonth(lesson.planTime);
                    // Today's cell shows the resting icon for a rest day; any other status shows
                    // the day of month in white with the today icon.
                    if (today) {
                        if (Lesson.STATUS_REST == lesson.lessonStatus) {
                            holder.statusIcon.setVisibility(View.VISIBLE);
                            holder.statusIcon.setBackgroundResource(R.drawable.ic_resting);
                        } else {
                            holder.dayText.setText(String.valueOf(date));
                            holder.dayText.setTextColor(getResources().getColor(R.color.white));
                            holder.statusIcon.setVisibility(View.VISIBLE);
                            holder.statusIcon.setImageResource(R.drawable.ic_today);
                        }
                    } else {
                        final long now = System.currentTimeMillis() / 1000;
                        // Past days hide the number and pick the icon background by status:
                        // missed, finished or rest.
                        if (lesson.planTime < now) {
                            holder.statusIcon.setVisibility(View.VISIBLE);
                            holder.dayText.setText("");
                            switch (lesson.lessonStatus) {
                                case Lesson.STATUS_MISS:
                                    holder.statusIcon.setBackgroundResource(R.drawable.ic_missed);
                                    break;
                                case Lesson.STATUS_FINISH:
                                    holder.statusIcon.setBackgroundResource(R.drawable.ic_finished);
                                    break;
                                case Lesson.STATUS_REST:
                                    holder.statusIcon.setBackgroundResource(R.drawable.ic_rest);
                                    break;
                            }
                        } else {
                            // Future rest days show the rest string instead of the date; other
                            // future days hide the icon and show the day of month.
                            if (lesson.lessonStatus == Lesson.STATUS_REST) {
                                holder.dayText.setText(R.string.txt_schedule_rest_today);
                                holder.dayText.setTextColor(getResources().getColor(R.color.pre_sign_in_bg_color));
                            } else {
                                holder.statusIcon.setVisibility(View.GONE);
                                holder.dayText.setText(String.valueOf(date));
                                holder.dayText.setTextColor(getResources().getColor(R.color.pre_sign_in_bg_color));
                            }
                        }
                    }
                    // Making the cell clickable and visible again undoes what a placeholder
                    // binding left on a recycled view.
                    holder.rootView.setClickable(true);
                    holder.rootView.setVisibility(View.VISIBLE);
                    // Day cells take the click without further action
                    holder.rootView.setOnClickListener(v -> {
                    });
                    // The lesson id and the rootView tag keep the holder reachable from the tapped
                    // view.
                    holder.lessonId = lesson.lessonId;
                    holder.rootView.setTag(holder);
                }
                return itemView;
            }

            // Views of one calendar cell, cached on the inflated view's tag, plus the id of the
            // lesson last bound to it.
            class CalendarCellHolder {
                TextView dayText;
                ImageView statusIcon;
                FrameLayout rootView;
                int lessonId;
            }
        };

    }

    /**
     * One card of a lesson row: the lesson and its position among the plan's non-rest lessons,
     * from which the day label is built.
     */
    public static class LessonSlot {
        Lesson lesson;
        int index;

        void bind(Lesson lesson, int idx) {
            this.lesson = lesson;
            this.index = idx;
        }
    }

    /**
     * Views and helpers set once in onCreate and used by loadPlan, buildRows and
     * setAddButtonVisible.
     */
    private TextView addButton;
    private RecyclerView recyclerView;
    private PlanItemAdapter adapter;
    private LoadStateSwitcher pageStateHelper;
}
