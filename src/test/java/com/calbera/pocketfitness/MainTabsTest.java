package com.calbera.pocketfitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.calbera.pocketfitness.cache.SyncManager;
import com.calbera.pocketfitness.http.ApiClient;
import com.calbera.pocketfitness.http.HttpResult;
import com.calbera.pocketfitness.http.ResultCallback;
import com.calbera.pocketfitness.model.UserInfoModel;
import com.calbera.pocketfitness.ui.activity.AboutActivity;
import com.calbera.pocketfitness.ui.activity.ActivitionCodeActivity;
import com.calbera.pocketfitness.ui.activity.InvitionActivity;
import com.calbera.pocketfitness.ui.activity.LessonDetailsActivity;
import com.calbera.pocketfitness.ui.activity.LoginActivity;
import com.calbera.pocketfitness.ui.activity.MainActivity;
import com.calbera.pocketfitness.ui.activity.MyInfoActivity;
import com.calbera.pocketfitness.ui.activity.PaymentActivity;
import com.calbera.pocketfitness.ui.activity.PlanItemActivity;
import com.calbera.pocketfitness.ui.activity.ScheduleActivity;
import com.calbera.pocketfitness.ui.activity.SettingActivity;
import com.calbera.pocketfitness.ui.activity.SubjectItemActivity;
import com.calbera.pocketfitness.ui.activity.WebActivity;
import com.calbera.pocketfitness.utils.AppRouter;
import com.calbera.pocketfitness.utils.PreferenceUtils;
import com.calbera.pocketfitness.utils.UserPrefs;
import com.calbera.pocketfitness.widget.TimeSelectBottomDialog;
import com.calbera.pocketfitness.widget.dialog.LogoutConfirmDialog;
import com.calbera.pocketfitness.widget.dialog.MarketingDialog;

import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** J06, J08–J11, J13, J14: the main screen, its three tabs, marketing, log out and the reminder time. */
@Config(qualifiers = "w360dp-h2400dp")
public class MainTabsTest extends AppTestBase {
    private Application app;
    private ActivityController<MainActivity> main;

    @Before
    public void consented() {
        app = RuntimeEnvironment.getApplication();
        PreferenceUtils.put(app, "REQUEST_PUSH_PERMISSION", System.currentTimeMillis());   // prompt already answered
    }

    private Intent started() {
        Intent[] next = new Intent[1];
        waitFor("a screen started", () -> (next[0] = shadowOf(main.get()).getNextStartedActivity()) != null
                || (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        try { Thread.sleep(550); } catch (InterruptedException e) { throw new RuntimeException(e); }
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));   // router's debounce
        return next[0];
    }

    private Intent opens(Class<?> type) {
        Intent next = started();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The main screen as the start path opens it: /app/main through the router. */
    private MainActivity openMain() {
        AppRouter.navigateToMain(app);
        Intent[] next = new Intent[1];
        waitFor("main started", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        main = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        return main.get();
    }

    private int page() {
        return ((ViewPager) main.get().findViewById(R.id.container)).getCurrentItem();
    }

    private void tab(int index) {
        ((ViewGroup) main.get().findViewById(R.id.tabs)).getChildAt(index).performClick();
        waitFor("tab " + index, () -> page() == index);
    }

    private void resume() {
        main.pause().resume();
    }

    static void dump(View v, StringBuilder sb, String ind) {
        sb.append(ind).append(v.getClass().getSimpleName()).append(v.getId() > 0x7f000000 ? " " + v.getResources().getResourceEntryName(v.getId()) : "").append(" vis=").append(v.getVisibility());
        if (v instanceof TextView) sb.append(" '").append(((TextView) v).getText()).append("'");
        sb.append('\n');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), sb, ind + " ");
    }

    /** The nearest view from v upwards that passes the check (the row a text sits in). */
    private static View up(View v, Predicate<View> p) {
        while (!p.test(v)) v = (View) v.getParent();
        return v;
    }

    private static boolean row(View v) {
        return v.getParent() instanceof androidx.recyclerview.widget.RecyclerView;
    }

    private static View find(View v, Predicate<View> p) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (p.test(v)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), p);
                if (f != null) return f;
            }
        return null;
    }

    /** Lets a frame pass and lays out what asked for it (the host's frame clock does not run by itself). */
    private void settle() {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(17));
        View d = main.get().getWindow().getDecorView();
        if (d.isLayoutRequested()) {
            d.measure(View.MeasureSpec.makeMeasureSpec(d.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(d.getHeight(), View.MeasureSpec.EXACTLY));
            d.layout(d.getLeft(), d.getTop(), d.getRight(), d.getBottom());
        }
    }

    /** The shown view on the current tab that passes the check, once it is there. */
    private View shows(String what, Predicate<View> p) {
        View[] f = new View[1];
        ViewPager pager = main.get().findViewById(R.id.container);
        try { waitFor(what, () -> {
            settle();
            Fragment current = null;
            for (Fragment fr : main.get().getSupportFragmentManager().getFragments())
                if (fr.getUserVisibleHint() && fr.getView() != null && fr.getView().getParent() == pager) current = fr;
            return current != null && (f[0] = find(current.getView(), p)) != null;
        }); } catch (AssertionError e) { StringBuilder sb = new StringBuilder(); dump(main.get().getWindow().getDecorView(), sb, ""); System.out.println("DUMP " + what + "\n" + sb); throw e; }
        return f[0];
    }

    private View shows(String text) {
        return shows("\"" + text + "\" shown", v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    private View view(int id) {
        return shows("view " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id), v -> v.getId() == id);
    }

    private <T extends DialogFragment> T dialog(FragmentManager fm, Class<T> type) {
        Object[] f = new Object[1];
        waitFor(type.getSimpleName(), () -> {
            for (Fragment fr : fm.getFragments()) if (type.isInstance(fr) && fr.getView() != null) f[0] = fr;
            return f[0] != null;
        });
        return type.cast(f[0]);
    }

    /** Logs in by SMS code against the stand-in and stores the user as the login screen does. */
    private void logIn(String mobile) {
        ApiClient.getInstance().sendSmsVerifyCode(mobile, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object o) {
            }
        });
        waitFor("sms code", () -> server.lastSmsCode(mobile) != null);
        ApiClient.getInstance().smsLogin(mobile, server.lastSmsCode(mobile), new ResultCallback<UserInfoModel>() {
            @Override
            public void onSuccess(UserInfoModel model) {
                UserPrefs.saveUserInfo(app, model);
                SyncManager.getInstance().sync(app);
            }
        });
        waitFor("logged in", () -> UserPrefs.isLoggedIn(app));
    }

    @Test
    public void mainOpensOnWorkoutSwitchesTabsAndKeepsTaskOnBack() {
        MainActivity activity = openMain();
        assertEquals(0, page());
        tab(1);
        tab(2);
        // a route with fragment_index (e.g. a "home" button) brings a tab forward
        AppRouter.navigateToMainFragment(app, 0);
        Intent[] next = new Intent[1];
        waitFor("main again", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        main.newIntent(next[0]).pause().resume();
        waitFor("workout tab", () -> page() == 0);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void workoutShowsTheServersLessonsAndSchedulesAndOpensThem() {
        openMain();
        shows("Make my plan");
        View lesson = shows("FAT BURN HIIT");
        up(lesson, MainTabsTest::row).performClick();
        Intent details = opens(LessonDetailsActivity.class);
        assertEquals("2", details.getStringExtra("lesson_id"));
        assertEquals("true", details.getStringExtra("locked"));

        logIn("13900000401");
        boolean[] added = new boolean[1];
        ApiClient.getInstance().hotPlan(app, "201", new ResultCallback<HttpResult>() {
            @Override
            public void onSuccess(HttpResult r) {
                added[0] = true;
            }
        });
        waitFor("plan added", () -> added[0]);
        resume();
        View card = shows("7-DAY BEGINNER PLAN");
        up(card, MainTabsTest::row).performClick();
        assertEquals("201", opens(ScheduleActivity.class).getStringExtra("pid"));
    }

    @Test
    public void discoverShowsTheServersFeedAndOpensPlanSubjectAndLesson() {
        openMain();
        tab(1);
        View plan = shows("7-Day Beginner Plan");
        up(plan, MainTabsTest::row).performClick();
        assertEquals("201", opens(PlanItemActivity.class).getStringExtra("pid"));
        shows("subject card", v -> v.getId() == R.id.root && v.findViewById(R.id.tvTitle) == null).performClick();
        assertEquals("301", opens(SubjectItemActivity.class).getStringExtra("sid"));
        View lesson = shows("Morning Wake-up");
        up(lesson, MainTabsTest::row).performClick();
        assertEquals("1", opens(LessonDetailsActivity.class).getStringExtra("lesson_id"));
        assertNull(find(main.get().getWindow().getDecorView(), v -> v.getId() == R.id.scan));

        logIn("13900000402");
        resume();
        shows("7-Day Beginner Plan");
        view(R.id.scan);   // the TV-client scan shows once logged in
    }

    @Test
    public void profileShowsTheUserAndItsRowsOpenTheirScreens() {
        openMain();
        tab(2);
        shows(app.getString(R.string.not_login));
        // logged out: avatar, premium and invite lead to login (P12); about, settings and the web pages open
        int[] rows = {R.id.profile_user_icon, R.id.profile_get_premium, R.id.profile_free_layout, R.id.profile_item_about,
                R.id.profile_item_setting, R.id.profile_item_service_protocol, R.id.profile_item_private_protocol};
        Class<?>[] screens = {LoginActivity.class, LoginActivity.class, LoginActivity.class, AboutActivity.class,
                SettingActivity.class, WebActivity.class, WebActivity.class};
        for (int i = 0; i < rows.length; i++) {
            view(rows[i]).performClick();
            opens(screens[i]);
        }

        logIn("13900000403");
        SyncManager.getInstance().addHistory(app, "1");
        waitFor("history", () -> !SyncManager.getInstance().getHistory(app).isEmpty());
        resume();
        shows("User0403");
        up(shows("Morning Wake-up"), v -> v.getId() == R.id.lesson_item_00).performClick();   // a history row goes to its lesson
        assertEquals("1", opens(LessonDetailsActivity.class).getStringExtra("lesson_id"));
        int[] rowsIn = {R.id.profile_user_icon, R.id.profile_get_premium, R.id.profile_free_layout, R.id.profile_activation_layout};
        Class<?>[] screensIn = {MyInfoActivity.class, PaymentActivity.class, InvitionActivity.class, ActivitionCodeActivity.class};
        for (int i = 0; i < rowsIn.length; i++) {
            view(rowsIn[i]).performClick();
            opens(screensIn[i]);
        }
    }

    @Test
    public void logOutReturnsProfileToLoggedOut() {
        logIn("13900000404");
        openMain();
        tab(2);
        shows("User0404");
        view(R.id.profile_login_or_logout).performClick();
        LogoutConfirmDialog confirm = dialog(main.get().getSupportFragmentManager(), LogoutConfirmDialog.class);
        confirm.getView().findViewById(R.id.dialog_ok).performClick();
        shows(app.getString(R.string.not_login));
        assertFalse(UserPrefs.isLoggedIn(app));
        assertEquals("", UserPrefs.getUid(app));
    }

    @Test
    public void reminderDialogPostsTheTimeAndTheRowShowsIt() throws Exception {
        logIn("13900000405");
        openMain();
        tab(2);
        view(R.id.profile_exercise_time).performClick();
        TimeSelectBottomDialog picker = dialog(main.get().getSupportFragmentManager(), TimeSelectBottomDialog.class);
        ((CompoundButton) picker.getView().findViewById(R.id.time_select_switchbutton)).setChecked(true);   // on: 19:00
        picker.getView().findViewById(R.id.time_select_ok).performClick();
        shows("19:00");
        assertEquals("19:00", UserPrefs.getPushDate(app));
        assertTrue(UserPrefs.getPushSwitch(app));
    }

    @Test
    public void reminderNeedsLoginAndKeepsTheOldTimeWhenTheServerRefuses() {
        openMain();
        tab(2);
        view(R.id.profile_exercise_time).performClick();
        opens(LoginActivity.class);

        UserPrefs.setUid(app, "999999");   // a user the server does not know
        view(R.id.profile_exercise_time).performClick();
        TimeSelectBottomDialog picker = dialog(main.get().getSupportFragmentManager(), TimeSelectBottomDialog.class);
        ((CompoundButton) picker.getView().findViewById(R.id.time_select_switchbutton)).setChecked(true);
        picker.getView().findViewById(R.id.time_select_ok).performClick();
        waitFor("refused", () -> org.robolectric.shadows.ShadowToast.getLatestToast() != null);
        assertEquals("", UserPrefs.getPushDate(app));
    }

    @Test
    public void marketingBannerAndDialogFollowTheServerOncePerDay() {
        logIn("13900000406");
        openMain();
        View banner = main.get().findViewById(R.id.marketingRoot);
        assertEquals(View.GONE, banner.getVisibility());   // not on Workout
        tab(1);
        waitFor("banner on Discover", () -> banner.getVisibility() == View.VISIBLE);
        MarketingDialog dialog = dialog(main.get().getSupportFragmentManager(), MarketingDialog.class);
        dialog.getView().findViewById(R.id.imgClose).performClick();
        banner.findViewById(R.id.imgClose).performClick();
        assertEquals(View.GONE, banner.getVisibility());

        resume();   // same day: neither comes back
        tab(0);
        tab(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.GONE, banner.getVisibility());
        for (Fragment f : main.get().getSupportFragmentManager().getFragments())
            assertFalse(f instanceof MarketingDialog && f.isAdded());
    }
}
