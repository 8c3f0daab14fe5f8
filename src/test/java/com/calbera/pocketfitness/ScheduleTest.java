/*
 * Robolectric tests for the fitness questionnaire, the month plan it produces and the day-by-day
 * schedule. The helpers chain together: answer walks from pre-sign-in through the questionnaire
 * and captures the month-plan intent it starts for a result; monthPlan launches such an intent and
 * waits for data; addPlan taps "add to schedule" and builds the ScheduleActivity it starts. That
 * controller is kept in a static field so later steps can pause and resume it. Navigation checks
 * read both the activity's and the application's started-activity queues, because some routes
 * start from the application context. Server state is read back through plans, and ScheduleModel
 * and ScheduleCalendarView are also tested on their own.
 */
package com.calbera.pocketfitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.calbera.pocketfitness.http.ApiClient;
import com.calbera.pocketfitness.http.HttpResult;
import com.calbera.pocketfitness.http.ResultCallback;
import com.calbera.pocketfitness.model.PrivateTutorial;
import com.calbera.pocketfitness.model.ScheduleLesson;
import com.calbera.pocketfitness.model.ScheduleModel;
import com.calbera.pocketfitness.ui.activity.LessonDetailsActivity;
import com.calbera.pocketfitness.ui.activity.LoginActivity;
import com.calbera.pocketfitness.ui.activity.MainActivity;
import com.calbera.pocketfitness.ui.activity.MonthScheduleActivity;
import com.calbera.pocketfitness.ui.activity.PaymentActivity;
import com.calbera.pocketfitness.ui.activity.PlayActivity;
import com.calbera.pocketfitness.ui.activity.PreSignInActivity;
import com.calbera.pocketfitness.ui.activity.QAActivity;
import com.calbera.pocketfitness.ui.activity.ScheduleActivity;
import com.calbera.pocketfitness.utils.OnlineConfigManager;
import com.calbera.pocketfitness.utils.UserPrefs;
import com.calbera.pocketfitness.widget.ScheduleCalendarView;

/** J19 questionnaire, J20 custom month plan, J21 following a schedule day by day. */
public class ScheduleTest extends AppTestBase {
    /**
     * Controller of the schedule most recently opened by addPlan. Each call overwrites it, and
     * tests use it to simulate leaving and returning.
     */
    private static ActivityController<ScheduleActivity> schedule;
    /**
     * The gender choices are tapped as whole layouts, not as text views.
     */
    private static final int MALE = R.id.step_gender_male_layout, FEMALE = R.id.step_gender_female_layout;

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Fails with the view's resource name if the id is missing in this window, or if the click is
     * not handled. The always-true wait only lets the wait step in waitFor run once after the tap.
     */
    private static View tap(Activity a, int id) {
        View v = a.getWindow().getDecorView().findViewById(id);
        assertNotNull("no view " + a.getResources().getResourceEntryName(id), v);
        assertTrue(v.performClick());
        waitFor("tap", () -> true);
        return v;
    }

    /** Lets late answers and routes (ARouter runs interceptors on a pool) arrive. */
    private static void settle() {
        settle(500);
    }

    /**
     * Assumes the view exists and is a TextView; a missing id fails with an exception.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps a view of the latest dialog or popup window. */
    private static void tapIn(View root, int id) {
        assertTrue(root.findViewById(id).performClick());
        waitFor("tap", () -> true);
    }

    /**
     * Some navigation starts from the application context instead of the activity, so a started
     * intent in either queue counts.
     */
    private static void started(Activity from, String what) {
        waitFor(what, () -> shadowOf(from).peekNextStartedActivity() != null
                || shadowOf(app()).peekNextStartedActivity() != null);
    }

    /** Pre-sign-in "customise" → the questionnaire, answered; its month plan is opened (for result). */
    private static Object[] answer(int gender, int level, int frequency, int goal) {
        while (shadowOf(app()).getNextStartedActivity() != null) ;  // what earlier screens started
        // The application's queue is drained first, so intents from earlier screens are not
        // mistaken for this flow's. Then a fresh pre-sign-in screen is opened.
        PreSignInActivity pre = launch(PreSignInActivity.class, new Intent());
        tap(pre, R.id.tv_sign_in);
        started(pre, "questionnaire");
        QAActivity qa = follow(pre, QAActivity.class);
        tap(qa, R.id.tv_go);
        tap(qa, R.id.tv_next_step2);                        // no gender chosen: refused
        assertEquals(qa.getString(R.string.txt_select_a_gender), ShadowToast.getTextOfLatestToast());
        assertTrue(qa.findViewById(R.id.ll_step_2).isShown());
        tap(qa, gender);
        tap(qa, R.id.tv_next_step2);
        tap(qa, level);
        tap(qa, frequency);
        tap(qa, goal);
        // Only the fat-burning goal needs an extra tap to leave step 3; the other goals move on by
        // themselves.
        if (goal == R.id.tv_fat_burning) tap(qa, R.id.tv_next_step3);
        Intent[] next = new Intent[1];
        // Intents started for a result are consumed until the month plan shows up; any others are
        // dropped.
        waitFor("month plan", () -> {
            ShadowActivity.IntentForResult r = shadowOf(qa).getNextStartedActivityForResult();
            if (r != null && MonthScheduleActivity.class.getName().equals(r.intent.getComponent().getClassName())) next[0] = r.intent;
            return next[0] != null;
        });
        while (shadowOf(app()).getNextStartedActivity() != null) ;
        // The questionnaire is returned as well, so a caller can deliver the month plan's result
        // back to it.
        return new Object[]{qa, next[0]};
    }

    private static MonthScheduleActivity monthPlan(Intent intent) {
        MonthScheduleActivity m = launch(MonthScheduleActivity.class, intent);
        // ll_data becomes visible only once the plan data has loaded.
        waitFor("month plan", () -> m.findViewById(R.id.ll_data).isShown());
        return m;
    }

    /** The questionnaire, its month plan and "add to schedule"; returns the schedule it opens. */
    private static ScheduleActivity addPlan(int gender, int level, int frequency, int goal) {
        MonthScheduleActivity m = monthPlan((Intent) answer(gender, level, frequency, goal)[1]);
        tap(m, R.id.add_to_schedule);
        started(m, "schedule");
        Intent next = shadowOf(m).getNextStartedActivity();
        // The intent may have been started through the application context, so fall back to that
        // queue.
        if (next == null) next = shadowOf(app()).getNextStartedActivity();
        assertEquals(ScheduleActivity.class.getName(), next.getComponent().getClassName());
        schedule = Robolectric.buildActivity(ScheduleActivity.class, next).setup();
        ScheduleActivity s = schedule.get();
        // Page 0 must exist too, because tests read its fragment view at once.
        waitFor("schedule", () -> s.findViewById(R.id.dataView).isShown() && page(s, 0) != null);
        return s;
    }

    private static View page(ScheduleActivity s, int i) {
        // The tag that FragmentPagerAdapter gives each page fragment. The result is null until the
        // pager has created that position.
        Fragment f = s.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + i);
        return f == null ? null : f.getView();
    }

    /**
     * Raw server text. Tests look for a plan id inside it instead of parsing it.
     */
    private static String plans(String uid) {
        return serverGet("api/mobi/lesson/customize2?pid=&uid=" + uid);
    }

    /** The schedule's calendar across the spring clock change keeps its last week. */
    @Test
    public void calendarAcrossTheClockChangeKeepsItsLastWeek() throws Exception {
        // The default time zone is JVM-wide, so it is restored in finally to avoid leaking into
        // other tests.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));   // clocks go forward on 30 March 2025
        try {
            Calendar c = Calendar.getInstance();
            // The range holds the spring clock change, so one day is 23 hours long, yet the
            // calendar must still show exactly two week rows.
            c.set(2025, Calendar.MARCH, 23, 12, 0);   // Sunday 23 March to Saturday 5 April: two weeks
            long begin = c.getTimeInMillis();
            c.set(2025, Calendar.APRIL, 5, 12, 0);
            ScheduleCalendarView calendar = new ScheduleCalendarView(Robolectric.buildActivity(Activity.class).setup().get());
            calendar.setDateRange(begin, c.getTimeInMillis());
            assertEquals(2, calendar.getAdapter().getItemCount());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void questionnaireOpensTheMonthPlanWithTheAnswers() {
        Object[] qaAndPlan = answer(FEMALE, R.id.tv_ft_no_experience, R.id.tv_medium, R.id.tv_fat_burning);
        Intent plan = (Intent) qaAndPlan[1];
        tap((QAActivity) qaAndPlan[0], R.id.tv_next_step3);  // a second tap opens no second plan
        settle();
        // Drains every remaining for-result intent and checks that none is a second month plan.
        for (ShadowActivity.IntentForResult r; (r = shadowOf((QAActivity) qaAndPlan[0]).getNextStartedActivityForResult()) != null; )
            assertNotEquals(MonthScheduleActivity.class.getName(), r.intent.getComponent().getClassName());
        PrivateTutorial t = plan.getParcelableExtra("SELECTED_CUSTOMIZE_PARAMS");
        // Expected mapping of the answers: female gives 2, no experience gives fit type 3, medium
        // frequency gives 2, fat burning gives goal 1, and the age is 25 when none was entered.
        assertEquals(2, t.getGender());
        assertEquals(25, t.getAge());
        assertEquals(3, t.getFitType());
        assertEquals(2, t.getFrequency());
        assertEquals(1, t.getGoals());
        assertEquals(60, t.currWeight);                     // female defaults: 60 kg, 5 kg to lose
        assertEquals(55, t.targetWeight);
        // The answers are also stored in UserPrefs, not only passed in the intent.
        assertEquals(2, UserPrefs.getGender(app()));
        assertEquals(25, UserPrefs.getBirthDate(app()));
    }

    @Test
    public void monthPlanChangesWithTheAnswersIsAddedAndReset() throws Exception {
        // A low-frequency male plan and a high-frequency female plan, so their figures must
        // differ: 12 and 24 training days.
        MonthScheduleActivity few = monthPlan((Intent) answer(MALE, R.id.tv_ft_rookie, R.id.tv_low, R.id.tv_muscle_gaining)[1]);
        Object[] qaAndPlan = answer(FEMALE, R.id.tv_ft_professional, R.id.tv_high, R.id.tv_body_shape);
        ActivityController<MonthScheduleActivity> manyC = Robolectric.buildActivity(MonthScheduleActivity.class, (Intent) qaAndPlan[1]).setup();
        MonthScheduleActivity many = manyC.get();
        waitFor("month plan", () -> many.findViewById(R.id.ll_data).isShown());
        assertEquals("28", text(few, R.id.tv_cycle));
        assertEquals("12", text(few, R.id.tv_training));
        assertEquals("24", text(many, R.id.tv_training));
        assertNotEquals(text(few, R.id.tv_banner_title), text(many, R.id.tv_banner_title));
        // Logged out at this point, so adding the plan must create a user.
        assertTrue(UserPrefs.getUid(app()).isEmpty());
        monthPlan(new Intent(app(), MonthScheduleActivity.class).putExtra("pid", "9999"));   // no plans yet: an empty list

        assertTrue(many.findViewById(R.id.add_to_schedule).performClick());   // no user yet: the server makes one
        manyC.pause();                                      // the user switches apps before the answer
        waitFor("user", () -> !UserPrefs.getUid(app()).isEmpty());
        // Result 5890 tells the questionnaire to finish. Robolectric does not route results, so it
        // is delivered by hand.
        assertEquals(5890, shadowOf(many).getResultCode());
        QAActivity qa = (QAActivity) qaAndPlan[0];
        shadowOf(qa).receiveResult((Intent) qaAndPlan[1], 5890, shadowOf(many).getResultIntent());
        assertTrue(qa.isFinishing());
        ScheduleActivity s = follow(many, ScheduleActivity.class);
        assertEquals("9999", s.pid);
        // Adding a plan turns the push switch on.
        assertTrue(UserPrefs.getPushSwitch(app()));
        String uid = UserPrefs.getUid(app());
        // The server now lists the added plan for the new user.
        assertTrue(plans(uid).contains("\"plan_id\":\"9999\""));

        MonthScheduleActivity whole = monthPlan(new Intent(app(), MonthScheduleActivity.class).putExtra("pid", "9999"));
        // A plan already in the schedule hides its add bar.
        assertFalse(whole.findViewById(R.id.ll_add_to_schedule).isShown());
        tap(whole, R.id.base_toolbar_right_icon);
        // Reschedule is picked from the toolbar popup and then confirmed in a dialog.
        tapIn(shadowOf(app()).getLatestPopupWindow().getContentView(), R.id.popup_reschedule);
        tapIn(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.choose_dialog_ok);
        started(whole, "questionnaire again");
        follow(whole, QAActivity.class);
        // The server may answer with an error while the plan is being deleted, so exceptions just
        // mean "not yet". Either an empty list or a list without this plan counts as deleted.
        waitFor("plan deleted", () -> { try { return plans(uid).equals("[]") || !plans(uid).contains("9999"); } catch (Exception e) { return false; } });
    }

    @Test
    public void scheduleIsFollowedDayByDayThenDeleted() throws Exception {
        // fitness plan, 3 days a week: day 1 trains (Morning Wake-up, free), day 2 rests, day 3 trains
        ScheduleActivity s = addPlan(MALE, R.id.tv_ft_rookie, R.id.tv_low, R.id.tv_sports_therapy);
        ViewPager pager = s.findViewById(R.id.view_pager);
        // One page per day of the 28-day cycle, and the schedule opens on today, page 0.
        assertEquals(28, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertTrue(page(s, 0).findViewById(R.id.schedule_btn_play_lesson_layout).isShown());
        // A separate main screen checks that the workout tab shows the plan's info, then it is
        // torn down.
        ActivityController<MainActivity> before = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor("workout with the plan", () -> before.get().findViewById(R.id.schedule_info_sub_title) != null);
        before.pause().stop().destroy();
        pager.setCurrentItem(1);                            // a rest day
        waitFor("day 2", () -> page(s, 1).findViewById(R.id.schedule_btn_rest_txt).isShown());

        pager.setCurrentItem(2);                            // a future day: locked
        waitFor("day 3", () -> page(s, 2) != null && page(s, 2).findViewById(R.id.schedule_btn_lock_lesson_layout).isShown());
        View future = page(s, 2);
        // A future day shows its lock text formatted with "2".
        assertEquals(s.getString(R.string.bottom_day_start, "2"), ((TextView) future.findViewById(R.id.schedule_btn_lock_lesson_txt)).getText().toString());
        // A locked day still opens the lesson details, but with lesson_can_do_it false.
        assertTrue(future.findViewById(R.id.traning_content_layout).performClick());
        started(s, "details");
        Intent details = shadowOf(app()).getNextStartedActivity();
        if (details == null) details = shadowOf(s).getNextStartedActivity();
        assertEquals(LessonDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertFalse(details.getBooleanExtra("lesson_can_do_it", true));
        // Pausing and resuming the stored controller stands in for returning from the details
        // screen.
        schedule.pause().resume();                          // back from the details: still locked
        waitFor("back", () -> true);
        assertTrue(future.findViewById(R.id.schedule_btn_lock_lesson_layout).isShown());

        pager.setCurrentItem(0);                            // today: plays
        waitFor("today", () -> page(s, 0).findViewById(R.id.schedule_btn_play_lesson_layout).isShown());
        assertTrue(page(s, 0).findViewById(R.id.schedule_bottom_layout).performClick());
        started(s, "player");
        Intent play = shadowOf(s).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        // Today's lesson plays in full, not as a preview.
        assertFalse(play.getBooleanExtra("ARG_IS_PREVIEW", true));

        tap(s, R.id.base_toolbar_right_icon);               // menu: see whole
        tapIn(shadowOf(app()).getLatestPopupWindow().getContentView(), R.id.popup_more_schedule);
        started(s, "month plan");
        // "See whole" opens the month plan of this schedule's plan id.
        assertEquals("9999", follow(s, MonthScheduleActivity.class).getPid());

        tap(s, R.id.base_toolbar_right_icon);               // menu: delete
        tapIn(shadowOf(app()).getLatestPopupWindow().getContentView(), R.id.popup_delete_schedule);
        tapIn(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.choose_dialog_ok);
        started(s, "main");
        MainActivity main = follow(s, MainActivity.class);
        // Deletion has reached the server by the time the main screen is shown.
        assertFalse(plans(UserPrefs.getUid(app())).contains("9999"));
        waitFor("workout without the plan", () -> main.findViewById(R.id.schedule_btn) != null);
        settle();
        // After settling, the workout tab no longer shows plan info.
        assertEquals(null, main.findViewById(R.id.schedule_info_sub_title));
    }

    @Test
    public void aScheduleWithoutLessonsOpensWithNoDaySelected() throws Exception {
        SyncTest.login("13900000901");
        boolean[] added = new boolean[1];
        // Adds plan 201 for the logged-in user through the API.
        ApiClient.getInstance().hotPlan(app(), "201", new ResultCallback<HttpResult>() {
            @Override public void onSuccess(HttpResult r) { added[0] = true; }
        });
        waitFor("plan added", () -> added[0]);
        // The list from LessonsTest.firstPlanDays is changed in place to empty the served plan,
        // and a copy restores it in finally so other tests see the original days.
        List<Integer> days = LessonsTest.firstPlanDays(), kept = new ArrayList<>(days);
        days.clear();                                                   // the server sends the plan with no lessons
        try {
            withoutCrash(() -> {
                ScheduleActivity s = launch(ScheduleActivity.class, new Intent(app(), ScheduleActivity.class).putExtra("pid", "201"));
                waitFor("schedule", () -> s.findViewById(R.id.dataView).isShown());
                settle();
                // A plan with no lessons gives a pager with zero pages, so no day is selected.
                assertEquals(0, ((ViewPager) s.findViewById(R.id.view_pager)).getAdapter().getCount());
            });
        } finally {
            days.addAll(kept);
        }
    }

    @Test
    public void statusCountsFinishedLessonsOnceAndTodayAsItsDayOfThePlan() {
        // A model is built by hand, with no server involved.
        ScheduleModel plan = new ScheduleModel();
        for (int status : new int[]{1, 0}) {                // day 1 done, day 2 missed
            ScheduleLesson lesson = new ScheduleLesson();
            lesson.lessonStatus = status;
            plan.lessons.add(lesson);
        }
        // Called twice so the test catches counts that pile up across calls: finished must stay 1,
        // not become 2.
        plan.calculateStatus(null);
        plan.calculateStatus(null);
        assertEquals(1, plan.finished);
        assertEquals(1, plan.scheduleProgressFinish);

        // Plan times are in seconds. The first two lessons are set two days and one day back and
        // the third to now, so today is day 3 of the plan.
        long day = 24 * 3600, today = System.currentTimeMillis() / 1000;   // plan times are in seconds
        for (int i = 0; i < 2; i++) plan.lessons.get(i).planTime = today - (2 - i) * day;
        ScheduleLesson third = new ScheduleLesson();
        third.planTime = today;
        plan.lessons.add(third);
        plan.calculateStatus(null);
        assertEquals(3, plan.scheduleProgress);                // today is day 3 of the plan
    }

    @Test
    public void lockedScheduleLessonNeedsMembershipUnlessItIsTheFreeFirstDay() {
        // fat burning at a high level: day 1 is the locked Fat Burn HIIT
        ScheduleActivity s = addPlan(FEMALE, R.id.tv_ft_professional, R.id.tv_low, R.id.tv_fat_burning);
        // The preview flag is global config, so its old value is restored in finally.
        boolean preview = OnlineConfigManager.getConfig().allowSchedulePreview;
        try {
            OnlineConfigManager.getConfig().allowSchedulePreview = false;
            assertTrue(page(s, 0).findViewById(R.id.schedule_bottom_layout).performClick());
            started(s, "paywall");
            Intent pay = shadowOf(s).getNextStartedActivity();
            if (pay == null) pay = shadowOf(app()).getNextStartedActivity();
            // A logged-out user is sent to login, with the payment route as the page to open next.
            if (!PaymentActivity.class.getName().equals(pay.getComponent().getClassName())) {   // not logged in: login, then pay
                assertEquals(LoginActivity.class.getName(), pay.getComponent().getClassName());
                assertEquals("/app/pay", Uri.parse(pay.getStringExtra("next_page_uri")).getPath());
            }

            OnlineConfigManager.getConfig().allowSchedulePreview = true;   // custom_trysee: a preview
            assertTrue(page(s, 0).findViewById(R.id.schedule_bottom_layout).performClick());
            started(s, "player");
            Intent play = shadowOf(s).getNextStartedActivity();
            assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
            assertTrue(play.getBooleanExtra("ARG_IS_PREVIEW", false));
        } finally {
            OnlineConfigManager.getConfig().allowSchedulePreview = preview;
        }
    }
}
