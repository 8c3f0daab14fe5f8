/*
 * Robolectric tests that drive the main screen and its three pager tabs against the test server
 * kept by the base class. Each test opens MainActivity through the router with openMain and
 * switches pages by clicking the children of the tab strip. It then polls for views with shows:
 * every round lets a frame pass, lays out the window again if asked, and searches only the
 * fragment shown in the pager, scrolling its list when the view is not there yet. Screen changes
 * are read from the started intents by opens. Logins go straight through ApiClient into UserPrefs,
 * and leaveMain pauses the activity after every test.
 */
package com.calbera.pocketfitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calbera.pocketfitness.cache.SyncManager;
import com.calbera.pocketfitness.http.ApiClient;
import com.calbera.pocketfitness.http.ResultCallback;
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
import com.calbera.pocketfitness.utils.ChannelUtils;
import com.calbera.pocketfitness.utils.PreferenceUtils;
import com.calbera.pocketfitness.utils.UserPrefs;
import com.calbera.pocketfitness.widget.ChooseDialog;
import com.calbera.pocketfitness.widget.DotIndicator;
import com.calbera.pocketfitness.widget.TimeSelectBottomDialog;
import com.calbera.pocketfitness.widget.WkImageFlipper;
import com.calbera.pocketfitness.widget.dialog.LogoutConfirmDialog;
import com.calbera.pocketfitness.widget.dialog.MarketingDialog;
import com.calbera.pocketfitness.widget.dialog.RenewDialog;
import com.calbera.pocketfitness.widget.dialog.SimpleDialog;

import java.time.Duration;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Issue 4: J06–J11, J13, J14, the main screen, its three tabs, marketing, log out and the reminder time. */
@Config(qualifiers = "w360dp-h2400dp")
public class MainTabsTest extends AppTestBase {
    /**
     * The Robolectric application: preferences, router calls and the shadow that records
     * activities started through the application context all go through it.
     */
    private Application app;
    /**
     * Set by openMain and read by every helper below; it stays null in tests that never open the
     * main screen, which is why leaveMain checks it.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A nonzero time under this key counts as an answered prompt, so the notification dialog
        // stays away unless a test removes the key first.
        PreferenceUtils.put(app, PreferenceUtils.requestPushPermission, System.currentTimeMillis());   // prompt answered
    }

    @After
    public void leaveMain() {
        // Channel tests put a channel into preferences, so the channel is set back to null before
        // the next test.
        ChannelUtils.setChannel(null);
        if (main != null) main.pause();   // its tabs leave the shared event bus
    }

    /** The main screen as the start path opens it: /app/main through the router. */
    private MainActivity openMain() {
        // The router starts MainActivity from the application context, so its intent is recorded
        // on the application's shadow, not on an activity's.
        AppRouter.navigateToMain(app);
        Intent[] next = new Intent[1];
        // getNextStartedActivity takes the intent out of the queue, so the lambda keeps what it
        // took in the one-element array instead of reading it a second time.
        waitFor("main started", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        // setup() runs create, start and resume with the router's intent, so its extras reach the
        // activity as on a real start.
        main = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        return main.get();
    }

    /** The screen the app starts next (routes pass ARouter's interceptors on another thread). */
    private Intent opens(Class<?> type) {
        Intent[] next = new Intent[1];
        // An activity's own starts are recorded on its shadow, while routes through the
        // application context land on the application's shadow. The || stops at the first hit, so
        // the application is polled only when the activity has nothing.
        waitFor(type.getSimpleName(), () -> (next[0] = shadowOf(main.get()).getNextStartedActivity()) != null
                || (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));   // the router's 500 ms guard
        // Only the target class is checked here; callers read the extras of the intent this
        // returns.
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    private int page() {
        // The pager with id container holds the three tabs: item 0 is Workout, 1 is Discover and 2
        // is Profile.
        return ((ViewPager) main.get().findViewById(R.id.container)).getCurrentItem();
    }

    /**
     * Clicks the tab at that index, then waits until the pager's current item matches, since the
     * page change is not checked straight after the click.
     */
    private void tab(int index) {
        ((ViewGroup) main.get().findViewById(R.id.tabs)).getChildAt(index).performClick();
        waitFor("tab " + index, () -> page() == index);
    }

    /**
     * Depth-first, pre-order search that returns the first view passing p. A view that is not
     * VISIBLE cuts off its whole subtree, so nothing inside a hidden parent is ever returned. A
     * null result can therefore mean that the view exists but is hidden.
     */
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

    /** The nearest view from v upwards that passes the check (the row a text sits in). */
    private static View up(View v, Predicate<View> p) {
        while (!p.test(v)) v = (View) v.getParent();
        // Nothing stops the climb at the top, so the start view or one of its parents must pass p.
        return v;
    }

    /**
     * A direct child of a RecyclerView counts as a list row, so up(label, row) climbs from a text
     * to the item that is clicked.
     */
    private static boolean row(View v) {
        return v.getParent() instanceof RecyclerView;
    }

    /** The shown view on the current tab that passes the check, once it is there. */
    private View shows(String what, Predicate<View> p) {
        // Carries the found view out of the lambda handed to waitFor.
        View[] f = new View[1];
        ViewPager pager = main.get().findViewById(R.id.container);
        waitFor(what, () -> {
            // a frame passes and what asked for a layout gets it (the host's frames do not run by themselves)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
            View d = main.get().getWindow().getDecorView();
            // The decor is measured again at its own size, EXACTLY, only when a layout was asked
            // for. Without this, rows bound after the first layout would keep no size and no
            // children to find.
            if (d.isLayoutRequested()) {
                d.measure(View.MeasureSpec.makeMeasureSpec(d.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(d.getHeight(), View.MeasureSpec.EXACTLY));
                d.layout(d.getLeft(), d.getTop(), d.getRight(), d.getBottom());
            }
            // The fragment must be user-visible and its view a direct child of the pager. This
            // keeps views on neighbouring tabs, which the pager keeps alive, from matching.
            for (Fragment fr : main.get().getSupportFragmentManager().getFragments())
                if (fr.getUserVisibleHint() && fr.getView() != null && fr.getView().getParent() == pager) {
                    if ((f[0] = find(fr.getView(), p)) != null) return true;
                    RecyclerView list = fr.getView().findViewById(R.id.recycler_view);   // scroll on, round and round
                    // At the bottom the list jumps back to the top; otherwise it moves down half
                    // its height each round. With a 2000 px list, each poll scrolls 1000 px, so a
                    // row far off screen is laid out after a few rounds.
                    if (list != null && !list.canScrollVertically(1)) list.scrollToPosition(0);
                    else if (list != null) list.scrollBy(0, list.getHeight() / 2);
                }
            // False keeps waitFor polling for another round.
            return false;
        });
        return f[0];
    }

    private View shows(String text) {
        // Matches only a TextView whose whole text equals the label. contentEquals compares
        // against the CharSequence, so styled text matches too.
        return shows("\"" + text + "\"", v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    private View view(int id) {
        // The id's entry name, for example "profile_user_icon", is used as the waiting label.
        return shows(app.getResources().getResourceEntryName(id), v -> v.getId() == id);
    }

    /**
     * Waits until a fragment of that type is in the fragment manager and has a view, meaning the
     * dialog was created. If several match, the last one in the list wins, because the loop keeps
     * overwriting f[0].
     */
    private <T extends DialogFragment> T dialog(Class<T> type) {
        Object[] f = new Object[1];
        waitFor(type.getSimpleName(), () -> {
            for (Fragment fr : main.get().getSupportFragmentManager().getFragments())
                if (type.isInstance(fr) && fr.getView() != null) f[0] = fr;
            return f[0] != null;
        });
        return type.cast(f[0]);
    }

    /**
     * A ResultCallback that overrides only onSuccess. Every other method keeps what ResultCallback
     * itself defines.
     */
    private static <T> ResultCallback<T> then(Consumer<T> done) {
        return new ResultCallback<T>() {
            @Override
            public void onSuccess(T result) {
                done.accept(result);
            }
        };
    }

    /** Logs in by SMS code as the login screen does (its sync of favourites and history is J45's). */
    private void logIn(String mobile) {
        // The answer is ignored; the code is read back from what the test server recorded for the
        // number, so no SMS is needed.
        ApiClient.getInstance().sendSmsVerifyCode(mobile, then(o -> { }));
        waitFor("sms code", () -> server.lastSmsCode(mobile) != null);
        // The user from the login answer is saved as the login screen saves it, and isLoggedIn
        // turns true once that callback has run.
        ApiClient.getInstance().smsLogin(mobile, server.lastSmsCode(mobile), then(user -> UserPrefs.saveUserInfo(app, user)));
        waitFor("logged in", () -> UserPrefs.isLoggedIn(app));
    }

    // J06: opens on Workout with the notification prompt; tabs switch; fragment_index and router extras; back keeps the task
    @Test
    public void mainShellTabsExtrasAndBack() {
        // Notifications off and no stored answer are both needed for the prompt to show; setUp had
        // stored an answer, so it is removed again.
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        PreferenceUtils.remove(app, PreferenceUtils.requestPushPermission);
        MainActivity activity = openMain();
        assertEquals(0, page());
        // On Workout the SimpleDialog is the notification prompt. Its right button starts the
        // app's notification settings, which is checked through the action of the next started
        // intent.
        dialog(SimpleDialog.class).getView().findViewById(R.id.btnRight).performClick();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // Answering stores a new time, so the prompt is not shown again.
        assertTrue((Long) PreferenceUtils.get(app, PreferenceUtils.requestPushPermission, 0L) > 0);
        tab(1);
        tab(2);
        AppRouter.navigateToMainFragment(app, 0);   // a "home" button
        Intent[] next = new Intent[1];
        waitFor("main again", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        // newIntent hands the router's second intent to the running activity instead of starting
        // another. After the pause and resume, the test waits for the Workout page.
        main.newIntent(next[0]).pause().resume();
        waitFor("workout tab", () -> page() == 0);
        main.newIntent(new Intent(app, MainActivity.class).putExtra("router", "/app/about"));   // a push
        opens(AboutActivity.class);
        // The back key is consumed and the activity does not finish.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(activity.isFinishing());
    }

    // J07: back from the login screen (not logged in) on a stat channel: the phone-state guide, then the report
    @Test
    public void channelActivationIsReportedAfterThePhoneStateGuide() {
        // The channel is read from preferences under "channel". The server's count before opening
        // makes the check relative: with 0 reports before, the test waits for exactly 1.
        PreferenceUtils.put(app, "channel", "oppo_rlb");
        int before = server.activeReports("oppo_rlb");
        openMain();
        tab(2);
        view(R.id.profile_user_icon).performClick();
        Intent login = opens(LoginActivity.class);
        // Cancelling the login result, as backing out of the login screen does, is what brings up
        // the phone-state guide dialog whose right button is clicked next.
        shadowOf(main.get()).receiveResult(login, Activity.RESULT_CANCELED, null);
        dialog(SimpleDialog.class).getView().findViewById(R.id.btnRight).performClick();
        waitFor("activation report", () -> server.activeReports("oppo_rlb") == before + 1);
    }

    // J08: the banner shows on Discover and the dialog for a logged-in user; each leads to its router; once a day
    @Test
    public void marketingFollowsTheServerOncePerDay() {
        logIn("13900000406");
        openMain();
        // The banner belongs to the activity, not to a tab, so one view is watched across every
        // tab switch.
        View banner = main.get().findViewById(R.id.marketingRoot);
        assertEquals(View.GONE, banner.getVisibility());   // not on Workout
        tab(1);
        waitFor("banner on Discover", () -> banner.getVisibility() == View.VISIBLE);
        // The dialog's header image routes to the plan screen with pid "201", the plan the test
        // server offers.
        dialog(MarketingDialog.class).getView().findViewById(R.id.imgHeader).performClick();
        assertEquals("201", opens(PlanItemActivity.class).getStringExtra("pid"));
        banner.performClick();
        // The banner leads to the pay screen tagged "marketing"; its close button then hides it.
        assertEquals("marketing", opens(PaymentActivity.class).getStringExtra("params_from_page"));
        banner.findViewById(R.id.imgClose).performClick();
        assertEquals(View.GONE, banner.getVisibility());

        main.pause().resume();   // the same day: neither comes back
        tab(0);
        tab(1);
        // Runs everything posted by the resume and the tab switches before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, banner.getVisibility());
        // Neither a visible banner nor an added MarketingDialog is allowed after the same-day
        // return.
        for (Fragment f : main.get().getSupportFragmentManager().getFragments())
            assertFalse(f instanceof MarketingDialog && f.isAdded());
    }

    // J08: a member whose membership ends within the week: one renew dialog, on Workout and Discover only, once a day
    @Test
    public void renewDialogShowsOneCopyOnItsPagesOncePerDay() {
        logIn("13900000407");
        // The end time is in seconds: now/1000 + 3 * 86400 puts it 259200 seconds, or three days,
        // ahead, which is inside the week.
        server.memberUntil(UserPrefs.getUid(app), System.currentTimeMillis() / 1000 + 3 * 86400);
        // Logging out and in again saves the user info afresh after the server's change.
        UserPrefs.clearUserInfo(app);
        logIn("13900000407");
        openMain();
        RenewDialog renew = dialog(RenewDialog.class);   // on Workout
        tab(1);
        View banner = main.get().findViewById(R.id.marketingRoot);
        waitFor("renew banner on Discover", () -> banner.getVisibility() == View.VISIBLE);
        tab(2);
        // The dialog shown on Workout is not added a second time when Discover also asks for it.
        assertEquals(1, main.get().getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof RenewDialog).count());
        // btn0 of the renew dialog opens the pay screen tagged "renew".
        renew.getView().findViewById(R.id.btn0).performClick();
        assertEquals("renew", opens(PaymentActivity.class).getStringExtra("params_from_page"));
        main.pause().resume();
        tab(0);
        tab(1);
        shadowOf(Looper.getMainLooper()).idle();
        // After the same-day return, no RenewDialog is in the fragment manager at all.
        assertFalse(main.get().getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof RenewDialog));
    }

    // J09: recommended lessons and the plan card from the server; logged in, the user's schedule; each opens its screen
    @Test
    public void workoutShowsTheServersLessonsAndSchedules() {
        openMain();
        // Waits for the plan card while logged out, so Workout has loaded from the server.
        shows("Make my plan");
        up(shows("FAT BURN HIIT"), MainTabsTest::row).performClick();
        Intent details = opens(LessonDetailsActivity.class);
        assertEquals("2", details.getStringExtra("lesson_id"));
        // Extras are strings; a lesson opened while logged out carries locked "true".
        assertEquals("true", details.getStringExtra("locked"));

        logIn("13900000401");
        boolean[] added = new boolean[1];
        // The plan is added on the server and lesson 3 is saved as a favourite. Both are awaited
        // before the resume, so Workout reloads with them.
        ApiClient.getInstance().hotPlan(app, "201", then(r -> added[0] = true));
        SyncManager.getInstance().addCollection(app, "3");
        waitFor("plan and favourite added", () -> added[0] && SyncManager.getInstance().findCollection(app, "3") != null);
        // Pausing and resuming makes the tab load again, now with the user's data.
        main.pause().resume();
        shows("User0401");
        up(shows("7-DAY BEGINNER PLAN"), MainTabsTest::row).performClick();
        assertEquals("201", opens(ScheduleActivity.class).getStringExtra("pid"));
        View favourite = up(shows("Core Builder"), MainTabsTest::row);
        favourite.performClick();
        assertEquals("3", opens(LessonDetailsActivity.class).getStringExtra("lesson_id"));
        assertTrue(favourite.performLongClick());   // remove it; consumed, so the release opens no lesson
        dialog(ChooseDialog.class).getView().findViewById(R.id.choose_dialog_ok).performClick();
        // Confirming the dialog takes lesson 3 out of SyncManager's favourites.
        waitFor("favourite removed", () -> SyncManager.getInstance().findCollection(app, "3") == null);
    }

    // J10: the feed from the server; a plan card, a subject card and a recommended lesson open their screens
    @Test
    public void discoverShowsTheServersFeedAndOpensPlanSubjectAndLesson() {
        openMain();
        tab(1);
        up(shows("7-Day Beginner Plan"), MainTabsTest::row).performClick();
        assertEquals("201", opens(PlanItemActivity.class).getStringExtra("pid"));
        // The subject card is the root view that has no tvTitle inside. This sets it apart from
        // other cards that share the root id.
        shows("subject card", v -> v.getId() == R.id.root && v.findViewById(R.id.tvTitle) == null).performClick();
        assertEquals("301", opens(SubjectItemActivity.class).getStringExtra("sid"));
        up(shows("Morning Wake-up"), MainTabsTest::row).performClick();
        assertEquals("1", opens(LessonDetailsActivity.class).getStringExtra("lesson_id"));
        up(shows("Evening Stretch"), MainTabsTest::row).performClick();   // the last section, after the clips
        assertEquals("6", opens(LessonDetailsActivity.class).getStringExtra("lesson_id"));
        // find skips hidden views, so null means the scan button is not shown while logged out.
        assertNull(find(main.get().getWindow().getDecorView(), v -> v.getId() == R.id.scan));

        logIn("13900000402");
        main.pause().resume();
        shows("7-Day Beginner Plan");
        view(R.id.scan);   // the TV-client scan shows once logged in
    }

    // J10's banner bound again, as a refresh does, with fewer images, then one, then several
    @Test
    public void discoverBannerIsBoundAgainWithAnotherNumberOfImages() {
        // A bare host activity, so the flipper is tested alone, outside MainActivity.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WkImageFlipper flipper = new WkImageFlipper(host);
        // Gives the flipper a parent, as it has in a layout.
        new FrameLayout(host).addView(flipper);
        flipper.setFactory(() -> new ImageView(host));
        LinearLayout dots = new LinearLayout(host);
        flipper.setSources(List.of("a.png", "b.png", "c.png"), false);
        // Two showNext calls move to the third source. Binding two sources and then one must cope
        // with a current position past the new list's end.
        flipper.showNext();
        flipper.showNext();
        flipper.setSources(List.of("a.png", "b.png"), false);
        flipper.setSources(List.of("a.png"), false);
        // Dot indicators are built for one image and then for two in the same layout; with two,
        // the dots must be visible.
        new DotIndicator(host, dots, 1);
        flipper.setSources(List.of("a.png", "b.png"), false);
        new DotIndicator(host, dots, 2);
        assertEquals(View.VISIBLE, dots.getVisibility());
        // Down at x 200 and up at x 20 is a 180 px move to the left, read as a swipe to the next
        // image, which ends on index 1.
        flipper.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 10, 0));
        flipper.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 20, 10, 0));   // a swipe to the left
        assertEquals(1, flipper.getCurrentSourceIndex());
    }

    // J11: logged out and logged in, the user, the history and the rows that lead to other screens
    @Test
    public void profileShowsTheUserAndItsRowsOpenTheirScreens() {
        openMain();
        tab(2);
        shows(app.getString(R.string.not_login));
        // The rows and screens arrays are paired by index. Logged out, every row that needs a user
        // leads to the login screen.
        int[] rows = {R.id.profile_user_icon, R.id.profile_get_premium, R.id.profile_free_layout, R.id.profile_item_about,
                R.id.profile_item_setting, R.id.profile_item_service_protocol, R.id.profile_item_private_protocol};
        Class<?>[] screens = {LoginActivity.class, LoginActivity.class, LoginActivity.class, AboutActivity.class,
                SettingActivity.class, WebActivity.class, WebActivity.class};   // pay and invite need a login (P12)
        for (int i = 0; i < rows.length; i++) {
            view(rows[i]).performClick();
            opens(screens[i]);
        }

        logIn("13900000403");
        // The history entry is awaited before the resume, so Profile loads it.
        SyncManager.getInstance().addHistory(app, "1");
        waitFor("history", () -> !SyncManager.getInstance().getHistory(app).isEmpty());
        main.pause().resume();
        shows("User0403");
        // The history item is found by climbing to the lesson_item_00 view that holds the title,
        // not to a list row.
        up(shows("Morning Wake-up"), v -> v.getId() == R.id.lesson_item_00).performClick();
        assertEquals("1", opens(LessonDetailsActivity.class).getStringExtra("lesson_id"));
        // The clean button asks through a ChooseDialog; only after confirming is the history
        // emptied.
        view(R.id.profile_history_clean).performClick();
        dialog(ChooseDialog.class).getView().findViewById(R.id.choose_dialog_ok).performClick();
        waitFor("history cleared", () -> SyncManager.getInstance().getHistory(app).isEmpty());
        // Once logged in, the same user rows lead to the user's own screens.
        int[] rowsIn = {R.id.profile_user_icon, R.id.profile_get_premium, R.id.profile_free_layout, R.id.profile_activation_layout};
        Class<?>[] screensIn = {MyInfoActivity.class, PaymentActivity.class, InvitionActivity.class, ActivitionCodeActivity.class};
        for (int i = 0; i < rowsIn.length; i++) {
            view(rowsIn[i]).performClick();
            opens(screensIn[i]);
        }
    }

    // J13
    @Test
    public void logOutReturnsProfileToLoggedOut() {
        logIn("13900000404");
        openMain();
        tab(2);
        shows("User0404");
        // The login-or-logout row, while logged in, asks for confirmation first.
        view(R.id.profile_login_or_logout).performClick();
        dialog(LogoutConfirmDialog.class).getView().findViewById(R.id.dialog_ok).performClick();
        shows(app.getString(R.string.not_login));
        assertFalse(UserPrefs.isLoggedIn(app));
        assertEquals("", UserPrefs.getUid(app));
    }

    /**
     * Opens the reminder picker from the Profile row, switches it on and confirms.
     */
    private void pickReminderOn() {
        view(R.id.profile_exercise_time).performClick();
        TimeSelectBottomDialog picker = dialog(TimeSelectBottomDialog.class);
        ((CompoundButton) picker.getView().findViewById(R.id.time_select_switchbutton)).setChecked(true);   // on: 19:00
        picker.getView().findViewById(R.id.time_select_ok).performClick();
    }

    // J14
    @Test
    public void reminderDialogPostsTheTimeAndTheRowShowsIt() {
        logIn("13900000405");
        openMain();
        tab(2);
        pickReminderOn();
        // The new time must show on the Profile row and be stored, with the switch stored as on.
        shows("19:00");
        assertEquals("19:00", UserPrefs.getPushDate(app));
        assertTrue(UserPrefs.getPushSwitch(app));
    }

    // J14 checks: no uid leads to login; a refused post keeps the stored time
    @Test
    public void reminderNeedsAUserAndKeepsTheOldTimeWhenRefused() {
        openMain();
        tab(2);
        view(R.id.profile_exercise_time).performClick();
        // Without a uid, the reminder row leads to login instead of the picker.
        opens(LoginActivity.class);

        UserPrefs.setUid(app, "999999");   // a user the server does not know
        pickReminderOn();
        // The refusal shows as a toast. The stored time is left as it was, which here means none,
        // and the switch stays off.
        waitFor("refused", () -> ShadowToast.getLatestToast() != null);
        assertEquals("", UserPrefs.getPushDate(app));
        assertFalse(UserPrefs.getPushSwitch(app));
    }
}
