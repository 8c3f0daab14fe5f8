/*
 * Runs the launcher path from splash through privacy consent, pre-sign-in and main, plus refusal,
 * questionnaire routing and the wake-up ad, checking preferences, logs and analytics records.
 * Singletons and static flags survive between tests in one JVM. freshInstall therefore resets them
 * by reflection and clears shared preferences before each test, and forgetProcess repeats the
 * reset afterwards. Analytics records are read after a marker event written at setup, so
 * newRecords returns only what the current test produced. Screen changes are seen through started,
 * which passes over intents without a component, and next, which launches the found screen and
 * destroys the one behind it.
 */
package com.calbera.pocketfitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.calbera.pocketfitness.ad.AdConfigManager;
import com.calbera.pocketfitness.analytics.UmengStatistics;
import com.calbera.pocketfitness.ui.activity.MainActivity;
import com.calbera.pocketfitness.ui.activity.PreSignInActivity;
import com.calbera.pocketfitness.ui.activity.QAActivity;
import com.calbera.pocketfitness.ui.activity.SimpleWebViewbActivity;
import com.calbera.pocketfitness.ui.activity.SplashActivity;
import com.calbera.pocketfitness.ui.activity.WakeUpAdActivity;
import com.calbera.pocketfitness.utils.AppRouter;
import com.calbera.pocketfitness.utils.OnlineConfigManager;
import com.calbera.pocketfitness.utils.PreferenceUtils;
import com.calbera.pocketfitness.utils.PreviewPermission;
import com.calbera.pocketfitness.utils.UserPrefs;
import com.calbera.pocketfitness.widget.dialog.PrivacyDialog;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContextWrapper;
import org.robolectric.shadows.ShadowLog;

/** J01–J05, J46, J47: the start from the launcher, consent, configs, splash routing, wake-up ad, analytics. */
public class StartTest extends AppTestBase {
    private Application app;
    private String mark;

    /** The singletons live on between tests in this JVM; each test starts as a new install in a new process. */
    @Before
    public void freshInstall() throws Exception {
        // Field.set ignores the owner argument for static fields. The application is still passed
        // in case sdksStarted belongs to the instance.
        app = RuntimeEnvironment.getApplication();
        forgetProcess();
        setStatic(PocketApp.class, "sdksStarted", app, false);
        // commit writes synchronously, so the first read in the test already sees empty
        // preferences.
        app.getSharedPreferences(PreferenceUtils.prefsName, 0).edit().clear().commit();
        // nanoTime makes each marker unique, so lastIndexOf finds this test's marker rather than
        // one left by an earlier test.
        mark = "StartTest " + System.nanoTime();   // the stand-in keeps only its newest records
        // The marker is stored as "event " plus the marker text, which is what newRecords searches
        // for.
        MobclickAgent.onEvent(app, mark);
    }

    /**
     * The same reset also runs at the start of freshInstall, so a test starts clean even if an
     * earlier class skipped it.
     */
    @After
    public void forgetProcess() throws Exception {
        // Null owners are used because these fields are reached statically, and null or false puts
        // each one back to its unset state.
        AdConfigManager.setConfig(null);
        setStatic(PreferenceUtils.class, "protocolAgreed", null, false);
        setStatic(UmengStatistics.class, "instance", null, null);
        setStatic(OnlineConfigManager.class, "instance", null, null);
    }

    /**
     * Reflection reaches private fields. A renamed field makes getDeclaredField throw, which fails
     * the test.
     */
    private static void setStatic(Class<?> c, String name, Object owner, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, value);
    }

    private List<String> newRecords() {
        List<String> all = MobclickAgent.getRecords();
        // If the marker is missing, lastIndexOf returns -1 and the whole list is returned. For
        // example, records [a, event M, b, c] give [b, c].
        return all.subList(all.lastIndexOf("event " + mark) + 1, all.size());
    }

    private SplashActivity launcher() {
        return launch(SplashActivity.class, launcherIntent());
    }

    private Intent launcherIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The class comes from resolving MAIN/LAUNCHER within this package, so the intent is the
        // one a launcher would send. If nothing resolves, resolveActivity returns null and this
        // throws.
        return intent.setClassName(app, app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
    }

    /** The screen that {@code from} opened, started as the system would, with {@code from} stopped behind it. */
    private <T extends Activity> ActivityController<T> next(ActivityController<?> from, Class<T> type) {
        // setup runs create, start and resume, and the class assertion catches a route to the
        // wrong screen.
        ActivityController<T> c = Robolectric.buildActivity(type, started(from.get())).setup();
        assertEquals(type, c.get().getClass());
        // Queued application starts are cleared, so a later started call cannot pick up a stale
        // intent.
        shadowOf(app).clearNextStartedActivities();
        // The previous screen is stopped and destroyed, as the system would do once it is covered.
        from.pause().stop().destroy();
        return c;
    }

    private static PrivacyDialog privacyDialog(FragmentActivity a) {
        // Idling commits pending fragment transactions, so a dialog shown in onCreate is visible
        // to the scan.
        shadowOf(Looper.getMainLooper()).idle();
        // Only a dialog that is still added counts, so a dismissed one makes this return null.
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof PrivacyDialog && f.isAdded()) return (PrivacyDialog) f;
        return null;
    }

    private static void tap(PrivacyDialog d, int id) {
        d.getView().findViewById(id).performClick();
    }

    /** The next screen started from {@code from} (or the application), once there is one; system prompts are passed over. */
    private static Intent started(Activity from) {
        Intent[] next = new Intent[1];
        // Peeking leaves the intent queued for follow or next to take.
        waitFor("an activity started", () -> (next[0] = peek(shadowOf(from))) != null
                || (next[0] = peek(shadowOf(RuntimeEnvironment.getApplication()))) != null);
        return next[0];
    }

    private static Intent peek(ShadowContextWrapper started) {
        Intent i;
        while ((i = started.peekNextStartedActivity()) != null && i.getComponent() == null) started.getNextStartedActivity();
        return i;
    }

    @Test
    public void firstLaunchAgreeStoresConfigsThenPreSignInSkipToMainAndNextLaunchToMain() {
        SplashActivity splash = launcher();
        assertTrue(app instanceof PocketApp);
        PrivacyDialog dialog = privacyDialog(splash);
        // The dialog's first showing is the unrefused one.
        assertFalse(dialog.refused);
        // Nothing may be recorded before consent.
        assertTrue(newRecords().isEmpty());   // no analytics before consent
        tap(dialog, R.id.dialog_ok);
        assertTrue(PreferenceUtils.isProtocolAgreed(app));

        assertEquals(PreSignInActivity.class.getName(), started(splash).getComponent().getClassName());
        // The ad log line shows the ad config was fetched once consent was given.
        assertTrue(ShadowLog.getLogsForTag("adlog").stream().anyMatch(l -> l.msg.equals("screenAd id : standin_screen")));
        // The run counter starts from cleared preferences, so the first launch makes it 1.
        assertEquals(1, PreferenceUtils.get(app, "APP_RUN_COUNT", 0));
        // The stored config defaults to the empty string, so the test waits until it is written.
        waitFor("online config stored", () -> !"".equals(PreferenceUtils.get(app, PreferenceUtils.onlineConfigKey, "")));
        assertTrue(newRecords().containsAll(Arrays.asList("event active_user", "event new_user label=ymm")));
        int pages = OnlineConfigManager.getConfig().introductions.size();
        assertTrue(pages > 0);
        assertTrue(PreviewPermission.canPreviewSchedule());   // custom_trysee of the served config
        PreSignInActivity pre = follow(splash, PreSignInActivity.class);
        // The pager has one page per introduction in the served config.
        assertEquals(pages, ((ViewPager) pre.findViewById(R.id.view_pager)).getAdapter().getCount());
        // the splash's 10 s timeout must not open a second screen
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        settle(1000);
        assertNull(shadowOf(splash).peekNextStartedActivity());

        pre.findViewById(R.id.tv_skip).performClick();
        Intent main = started(pre);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Skipping opens Main on tab "0".
        assertEquals("0", main.getStringExtra("fragment_index"));
        assertEquals(true, PreferenceUtils.get(app, "KEY_PRE_SIGN_IN_SKIP", false));
        assertTrue(pre.isFinishing());
        assertTrue(newRecords().containsAll(Arrays.asList("pageStart PreSignInActivity",
                "event STAT_PAGE_START label=PreSignInActivity", "event USER_GUIDSNCE_SKIP_BUTTON_CLICK")));

        // Consent is already stored, so the second launch shows no dialog and the counter becomes
        // 2.
        SplashActivity next = launcher();
        assertNull(privacyDialog(next));
        assertEquals(2, PreferenceUtils.get(app, "APP_RUN_COUNT", 0));
        // a returning user is asked for the phone-state permission; denying still goes on
        waitFor("permission request", () -> shadowOf(next).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest asked = shadowOf(next).getLastRequestedPermission();
        // Denial is delivered straight to the activity, and the route to Main must still follow.
        next.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(MainActivity.class.getName(), started(next).getComponent().getClassName());
    }

    @Test
    public void refusingTwiceClosesTheAppAndAsksAgainNextLaunch() {
        SplashActivity splash = launcher();
        // the policy link opens the page the stand-in serves
        TextView content = privacyDialog(splash).getView().findViewById(R.id.dialog_content);
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        // The last clickable span in the text is the policy link.
        links[links.length - 1].onClick(content);
        SimpleWebViewbActivity page = follow(splash, SimpleWebViewbActivity.class);
        waitFor("privacy page", () -> ((TextView) page.findViewById(R.id.html_text)).getText().toString().contains("Privacy policy"));

        // The first cancel shows the dialog again in its refused form, and the second cancel
        // finishes the splash.
        tap(privacyDialog(splash), R.id.dialog_cancel);
        PrivacyDialog second = privacyDialog(splash);
        assertTrue(second.refused);
        tap(second, R.id.dialog_cancel);
        assertTrue(splash.isFinishing());
        assertFalse(PreferenceUtils.isProtocolAgreed(app));
        // Without consent, no ad config is stored and no analytics are recorded.
        assertEquals("", PreferenceUtils.get(app, "AD_CONFIG", ""));
        assertTrue(newRecords().isEmpty());
        // A new launch shows the first, unrefused dialog again, so the refusal is not kept.
        assertFalse(privacyDialog(launcher()).refused);
    }

    @Test
    public void customiseOnPreSignInOpensTheQuestionnaireForALoggedOutUser() {
        AppRouter.navigateToPreSignin(app);
        // The route was given the application, so its intent waits on the application's queue and
        // is taken there for launch.
        waitFor("pre-sign-in", () -> shadowOf(app).peekNextStartedActivity() != null);
        PreSignInActivity pre = launch(PreSignInActivity.class, shadowOf(app).getNextStartedActivity());
        pre.findViewById(R.id.tv_sign_in).performClick();
        // /app/qa carries the login flag 1, but LoginInterceptor lets the questionnaire through
        Intent qa = started(pre);
        assertEquals(QAActivity.class.getName(), qa.getComponent().getClassName());
        // The questionnaire is told which page opened it.
        assertEquals("PreSignInActivity", qa.getStringExtra("params_from_page"));
        assertTrue(pre.isFinishing());
    }

    @Test
    public void returnFromBackgroundShowsTheWakeUpAdButNotToAMember() {
        // Storing consent up front makes the splash skip the dialog and go straight on.
        PreferenceUtils.put(app, "AGREE_PROTOCOL", true);
        // the splash fetches the ad config; pre-sign-in's skip leads to Main
        ActivityController<PreSignInActivity> pre = next(Robolectric.buildActivity(SplashActivity.class, launcherIntent()).setup(),
                PreSignInActivity.class);
        pre.get().findViewById(R.id.tv_skip).performClick();
        ActivityController<MainActivity> main = next(pre, MainActivity.class);
        main.pause().stop();
        // Stopping Main and then trimming memory with UI_HIDDEN is how the app learns it went to
        // the background. The leave event names the page and tab.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        assertTrue(newRecords().contains("event STAT_LEAVE_APP label=MainActivity/Workout"));
        // One minute passes in the background before Main returns, which triggers the wake-up ad.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        main.restart().resume();
        WakeUpAdActivity wake = follow(main.get(), WakeUpAdActivity.class);
        // the ad stand-in fills nothing, so the ad screen closes again
        waitFor("wake-up ad closed", wake::isFinishing);
        // The ad screen's page start is recorded even though it closes at once.
        assertTrue(newRecords().contains("pageStart WakeUpAdActivity"));

        // After setFormal(app, 1), the same one-minute round trip must start nothing.
        UserPrefs.setFormal(app, 1);
        main.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        main.restart().resume();
        settle(500);
        // settle first lets any delayed start happen, so an empty queue here is meaningful.
        assertNull(shadowOf(main.get()).getNextStartedActivity());
    }
}
