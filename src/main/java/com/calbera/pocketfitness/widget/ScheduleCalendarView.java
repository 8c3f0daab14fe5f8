/*
 * Shows a date range as a horizontal strip of weeks, with one RecyclerView item per week, so a
 * PagerSnapHelper snaps to one week at a time. setDateRange builds a flat days array that is
 * padded back to the Sunday before begin and forward to the Saturday after end, so its length is a
 * multiple of seven. Each adapter row inflates seven day cells from that array and records them in
 * dayViews. The single indicatorView field tracks the marked cell: setIndicator clears the
 * previous cell and marks the new one, and clicks on in-range days report their index, counted
 * from begin, through OnDateSelectedListener. setDateRange must run before rows bind, because
 * binding reads days and dayViews.
 */
package com.calbera.pocketfitness.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.calbera.pocketfitness.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ScheduleCalendarView extends RecyclerView {
    private static class DayItem {

        public boolean inMonth,today,selected;
        public int weekday,dayOfMonth;

        public DayItem(int weekday, int dayOfMonth, boolean inMonth, boolean today) {
            this.weekday = weekday;
            this.dayOfMonth = dayOfMonth;
            this.inMonth = inMonth;
            this.today = today;
        }

        public String getWeekdayText() {
            // Today gets its own label in place of the weekday name.
            if (today){
                return "今天";
            }
            switch (weekday) {
                case Calendar.MONDAY:
                    return "星期一";
                case Calendar.TUESDAY:
                    return "星期二";
                case Calendar.WEDNESDAY:
                    return "星期三";
                case Calendar.THURSDAY:
                    return "星期四";
                case Calendar.FRIDAY:
                    return "星期五";
                case Calendar.SATURDAY:
                    return "星期六";
                case Calendar.SUNDAY:
                    return "星期日";

            }
            return "";
        }
    }

    private LayoutInflater inflater;
    private static final int DAYS_PER_WEEK = 7;
    private DayItem[] days;
    /**
     * selectedPosition indexes days and dayViews, including the leading padding; todayRow is
     * one-based.
     */
    private int selectedPosition, todayRow, firstDayOffset;

    private View[] dayViews;
    private CalendarAdapter adapter;
    private boolean includeLessonDate;
    private View indicatorView;

    private OnDateSelectedListener dateSelectedListener;

    public ScheduleCalendarView(Context context) {
        this(context, null);
    }

    public ScheduleCalendarView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScheduleCalendarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Each adapter item is one week row; the snap helper makes the strip page by whole weeks.
        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        adapter = new CalendarAdapter();
        setAdapter(adapter);
        inflater = LayoutInflater.from(getContext());
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(this);
        setOverScrollMode(OVER_SCROLL_NEVER);
        //在这里默认是白色背景，当然，可以通过你的需求来更换！
        setBackgroundColor(getResources().getColor(android.R.color.white));
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.dateSelectedListener = listener;
    }

    public void setDateRange(long begin, long end) throws ParseException {
        Date beginDate = new Date(begin);
        Date endDate = new Date(end);
        // Inclusive count, so a range from one day to the same day gives 1.
        int totalDays = daysBetween(beginDate, endDate);
        Calendar cal = Calendar.getInstance();
        cal.setTime(endDate);
        // Days from end up to the following Saturday; 0 when end is a Saturday.
        int diffFromWeekend = Calendar.SATURDAY - cal.get(Calendar.DAY_OF_WEEK);
        cal.setTime(beginDate);
        // Days from the preceding Sunday to begin; 0 when begin is a Sunday. E.g. begin on a
        // Wednesday gives 3, end on the following Tuesday gives 4, and totalDays 7 gives length
        // 14, i.e. two rows.
        firstDayOffset = cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int length = totalDays + firstDayOffset + diffFromWeekend;
        dayViews = new View[length];
        days = new DayItem[length];
        Date today = new Date();
        // cal still holds beginDate here, so this steps back to the Sunday that starts the first
        // row.
        cal.add(Calendar.DATE, -firstDayOffset);
        for (int i = 0; i < length; i++) {
            int oneBasedIndex = i + 1;
            int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
            int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
            boolean isToday = isSameDay(cal.getTimeInMillis(), today.getTime());
            // inMonth is true only for indices firstDayOffset to firstDayOffset + totalDays - 1,
            // the requested range; padding days are false.
            days[i] = new DayItem(dayOfWeek, dayOfMonth, oneBasedIndex > firstDayOffset && oneBasedIndex <= (length - diffFromWeekend), isToday);
            cal.add(Calendar.DATE, 1);
            if (isToday) {
                // Ceiling of (i + 1) / 7 gives today's one-based row: i = 6 gives 1, and i = 9
                // gives 2.
                todayRow = (i + 1) % DAYS_PER_WEEK == 0 ? (
                        (i + 1) / DAYS_PER_WEEK) : ((i + 1) / DAYS_PER_WEEK) + 1;
                // The selection starts on today; if today is outside the padded range,
                // selectedPosition keeps its earlier value.
                selectedPosition = i;
            }
        }

        adapter.notifyDataSetChanged();

        // setLessonIncludeDate must be called before this method for this scroll to happen; the
        // scroll target is zero-based, hence todayRow - 1.
        if (includeLessonDate){
            scrollToPosition(todayRow - 1);
        }


    }

    public void setLessonIncludeDate(boolean includeDate){
        this.includeLessonDate = includeDate;
    }

    /**
     * selectedPos counts from begin, like the click tags, so the offset is added to index the
     * padded array.
     */
    public void setSelectedIndex(int selectedPos) {
        if (selectedPos < 0 || selectedPos >= days.length) return;
        this.selectedPosition = selectedPos + firstDayOffset;
        // Zero-based row after the subtraction below: with offset 3 and selectedPos 5, index 8
        // gives (9 / 7) + 1 = 2, then 1.
        int targetRow = (selectedPos + firstDayOffset + 1) % DAYS_PER_WEEK == 0 ? (
                (selectedPos + firstDayOffset + 1) / DAYS_PER_WEEK) : ((selectedPos + firstDayOffset + 1) / DAYS_PER_WEEK) + 1;
        targetRow -= 1;
        smoothScrollToPosition(targetRow);
        // Rebinding the rows moves the indicator to the new selectedPosition.
        adapter.notifyDataSetChanged();
    }

    private class CalendarAdapter extends Adapter {

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            bindPagerView((WeekRowViewHolder) holder, position);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createPagerView(parent, viewType);
        }

        public WeekRowViewHolder createPagerView(ViewGroup parent, int viewType) {
            LinearLayout dayLayout = new LinearLayout(getContext());
            // The id lets WeekRowViewHolder find the row, since findViewById also matches the view
            // itself.
            dayLayout.setId(R.id.sc_pager_layout);
            dayLayout.setOrientation(LinearLayout.HORIZONTAL);
            dayLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            WeekRowViewHolder viewHolder = new WeekRowViewHolder(dayLayout);
            return viewHolder;
        }

        public void bindPagerView(WeekRowViewHolder holder, int position) {

            // Recycled holders still hold the previous week's cells.
            holder.rowLayout.removeAllViews();

            for (int i = 0; i < DAYS_PER_WEEK; i++) {
                // Row position p covers days[7p] to days[7p + 6].
                int positionInDays = position * DAYS_PER_WEEK + i;
                DayItem item = days[position * DAYS_PER_WEEK + i];
                View day = inflater.inflate(R.layout.sc_calendar_item, holder.rowLayout, false);

                TextView week = day.findViewById(R.id.day_in_week);
                TextView day_in_month = day.findViewById(R.id.day_in_month);

                week.setText(item.getWeekdayText());
                day_in_month.setText(String.valueOf(item.dayOfMonth));

                day_in_month.setTag(item);

                // Today gets its own background and the indicator, but only when includeLessonDate
                // is set.
                if (item.today && includeLessonDate){
                    day_in_month.setTextColor(getResources().getColor(android.R.color.white));
                    day_in_month.setBackgroundDrawable(getResources().getDrawable(R.drawable.sc_calendar_today_bg));
                    setIndicator(day);
                }

                if (item.inMonth) {
                    // The tag is the index counted from begin, which is the value passed to
                    // onDateSelected.
                    day.setTag(positionInDays - firstDayOffset);
                    day.setOnClickListener(onDayClickListener);
                } else {
                    day.setClickable(false);
                    day_in_month.setTextColor(getResources().getColor(R.color.txt_gray_color));
                }
                holder.rowLayout.addView(day);

                dayViews[positionInDays] = day;
            }
            //注意：这里要确保indicator的位置永远在选中的item上
            if (dayViews[selectedPosition] != null)
                setIndicator(dayViews[selectedPosition]);
        }

        @Override
        public int getItemCount() {
            // One item per week row; 0 before setDateRange.
            return days == null ? 0 : days.length / DAYS_PER_WEEK;
        }
    }

    private class WeekRowViewHolder extends ViewHolder {

        public LinearLayout rowLayout;

        public WeekRowViewHolder(@NonNull View itemView) {
            super(itemView);
            rowLayout = itemView.findViewById(R.id.sc_pager_layout);
        }
    }

    private void setIndicator(View dayInMonthView) {
        // A previously marked cell loses its dot, and its background too unless it is today, which
        // keeps its own background.
        if (dayInMonthView == null) return;
        //先将上一个小红点隐藏，并还原背景
        if (indicatorView != null) {
            View last_today_indicator = indicatorView.findViewById(R.id.today_indicator);
            last_today_indicator.setVisibility(GONE);
            TextView last_day = indicatorView.findViewById(R.id.day_in_month);

            DayItem item = (DayItem) last_day.getTag();
            if (!item.today){
                last_day.setBackgroundDrawable(null);
            }

        }
        View indicator = dayInMonthView.findViewById(R.id.today_indicator);
        indicator.setVisibility(VISIBLE);

        TextView day_in_month = dayInMonthView.findViewById(R.id.day_in_month);
        DayItem item = (DayItem) day_in_month.getTag();
        if (!item.today){
            day_in_month.setBackgroundDrawable(getResources().getDrawable(R.drawable.sc_calendar_select_bg));
        }

        // Remembered so the next call can clear this cell.
        indicatorView = dayInMonthView;
    }

    private OnClickListener onDayClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only views with the calendar item id are handled; out-of-range days have no click
            // listener.
            if (v.getId() == R.id.sc_calendar_item) {
                Log.d("gemini", "click chile : " + v.getTag());
                setIndicator(v);
                if (dateSelectedListener != null) dateSelectedListener.onDateSelected((int) v.getTag());
            }
        }
    };

    public interface OnDateSelectedListener {
        void onDateSelected(int position);
    }

    /**
     * Both times are compared by year and day of year in the default time zone.
     */
    public static boolean isSameDay(long one, long two) {
        Calendar calendar_one = Calendar.getInstance();
        calendar_one.setTimeInMillis(one);
        Calendar calendar_two = Calendar.getInstance();
        calendar_two.setTimeInMillis(two);
//  这里的bug在于： 日历 实例有time和calendar属性，time为比较精准的时间，如果直接比较time，即便是同一天，也会因为精确到毫秒而不等
        return calendar_one.get(Calendar.DAY_OF_YEAR) == calendar_two.get(Calendar.DAY_OF_YEAR) &&
                calendar_one.get(Calendar.YEAR) == calendar_two.get(Calendar.YEAR);
    }

    public static int daysBetween(Date begin, Date end) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Formatting to a date string and parsing it back drops the time of day, so both dates
        // become local midnight.
        Date beginDate = sdf.parse(sdf.format(begin));
        Date endDate = sdf.parse(sdf.format(end));

        Calendar beginCal = Calendar.getInstance();
        beginCal.setTime(beginDate);
        long beginTime = beginCal.getTimeInMillis();
        Calendar endCal = Calendar.getInstance();
        endCal.setTime(endDate);
        long endTime = endCal.getTimeInMillis();
        // Rounded, as a day across a clock change is an hour short or long.
        long between_days = Math.round((endTime - beginTime) / (1000d * 3600 * 24));
        // Converts the long count to int and adds 1 to make it inclusive: the same day gives 0 + 1
        // = 1.
        return Integer.parseInt(String.valueOf(between_days)) + 1;
    }
}
