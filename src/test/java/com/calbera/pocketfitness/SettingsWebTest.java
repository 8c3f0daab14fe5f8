/*
 * Drives the settings, about and debug, web page and push-click screens in Robolectric, then
 * checks what each one stores in preferences or sends to the `server` used throughout. Tests that
 * need a user call loggedIn, which chains the SMS code request and the SMS login through their
 * callbacks and blocks in waitFor until the user arrives. Moves between screens are followed with
 * started, routed and the base class's follow and launch. started polls both the activity and the
 * application for the next started intent, because routes handed the application context land on
 * the application, not on any activity.
 */
package com.calbera.pocketfitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calbera.pocketfitness.http.ApiClient;
import com.calbera.pocketfitness.http.ResultCallback;
import com.calbera.pocketfitness.model.UserInfoModel;
import com.calbera.pocketfitness.ui.activity.*;
import com.calbera.pocketfitness.utils.AppRouter;
import com.calbera.pocketfitness.utils.PreferenceUtils;
import com.calbera.pocketfitness.utils.UserPrefs;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Issue 11: J38–J40, J43 (settings, about and debug, web pages, push clicks). */
public class SettingsWebTest extends AppTestBase {
    /**
     * Starts from a different value on each JVM run and stays below 90,000,000, so "%08d" gives at
     * most eight digits. For example, 1234 becomes "13700001234". The value is incremented on
     * every login, so each login in the run uses its own number.
     */
    private static int phoneSeq = (int) (System.nanoTime() % 90_000_000);
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Only onSuccess is handled. If either call fails, the user is never set and the waitFor below
     * times out.
     */
    private UserInfoModel loggedIn() {
        String phone = "137" + String.format("%08d", phoneSeq++);
        AtomicReference<UserInfoModel> user = new AtomicReference<>();
        ApiClient.getInstance().sendSmsVerifyCode(phone, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object o) {
                // The code is read back from the server's record for this phone, not from any SMS.
                ApiClient.getInstance().smsLogin(phone, server.lastSmsCode(phone), new ResultCallback<UserInfoModel>() {
                    @Override
                    public void onSuccess(UserInfoModel u) {
                        user.set(u);
                    }
                });
            }
        });
        // The callbacks can arrive after sendSmsVerifyCode returns, so the method polls until the
        // login result has been set.
        waitFor("phone login", () -> user.get() != null);
        // Saving the user means activities launched afterwards read a logged-in state.
        UserPrefs.saveUserInfo(app, user.get());
        return user.get();
    }

    /** The next activity started by {@code from} or the application, once there is one. */
    static Intent started(Activity from) {
        // A one-element array lets the lambda hand out the intent it found, since a lambda can
        // only capture effectively final locals.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent from the queue, so the same start is never
        // returned twice. With a null activity, only the application is checked.
        waitFor("a started activity", () -> (from != null && (next[0] = shadowOf(from).getNextStartedActivity()) != null)
                || (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The activity the app started from its application context (routes given the application). */
    private static <T extends Activity> T routed(Class<T> type) {
        // Passing null skips the activity check, because routes given the application are queued
        // on the application.
        Intent next = started(null);
        // The class is checked before launching, and the same intent is passed on so its extras
        // reach the new activity.
        assertEquals(type.getName(), next.getComponent().getClassName());
        return launch(type, next);
    }

    // J40: Profile → Settings → personalised service; the push switch reaches the server's user config
    @Test
    public void settingsPushSwitchGoesToServer() {
        // Logging in first is what makes Settings show account and safety.
        UserInfoModel user = loggedIn();
        // The "2" extra picks the tab that holds profile_item_setting.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("fragment_index", "2")).setup().get();
        // The tab's views may be inflated after setup, so the test waits for them before clicking.
        waitFor("profile", () -> main.findViewById(R.id.profile_item_setting) != null);
        main.findViewById(R.id.profile_item_setting).performClick();
        SettingActivity settings = follow(main, SettingActivity.class);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.item_account_safe).getVisibility());

        // Device authorization opens the system's app-details page for this package, with data of
        // the form "package:<name>".
        settings.findViewById(R.id.item_devices_authorization).performClick();
        Intent details = started(settings);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + app.getPackageName(), details.getDataString());

        settings.findViewById(R.id.item_personalise_service).performClick();
        SettingPersonaliseServiceActivity personalise = follow(settings, SettingPersonaliseServiceActivity.class);
        View push = personalise.findViewById(R.id.switch_button_notification);
        assertTrue(push.isShown());
        push.performClick();
        // Reads the user's push entry from the server, keyed by this user's id.
        String config = "api/mobi/v2/user/config?type=notification&key=push&uid=" + user.userId;
        // The first click turns push off. The server write is asynchronous, so the test polls the
        // config.
        waitFor("server config off", () -> serverGet(config).contains("\"push\":false"));
        // The local flag defaults to true, so reading false proves the switch wrote it.
        assertEquals(false, PreferenceUtils.get(app, "PERSIONALISE_NOTIFICATION", true));
        // The second click turns push back on, so both directions are shown to reach the server.
        push.performClick();
        waitFor("server config on", () -> serverGet(config).contains("\"push\":true"));
    }

    // J40: logged out, Settings has no account & safety and the personalised page no push switch
    @Test
    public void loggedOutSettingsHideAccountAndPush() {
        // With no saved user, both screens take their logged-out layouts.
        UserPrefs.clearUserInfo(app);
        SettingActivity settings = launch(SettingActivity.class, new Intent(app, SettingActivity.class));
        assertEquals(View.GONE, settings.findViewById(R.id.item_account_safe).getVisibility());
        settings.findViewById(R.id.item_personalise_service).performClick();
        SettingPersonaliseServiceActivity personalise = follow(settings, SettingPersonaliseServiceActivity.class);
        assertEquals(View.GONE, personalise.findViewById(R.id.llNotificationRoot).getVisibility());
        // The general service switch still works when logged out and writes PERSIONALISE_SERVICE
        // as false.
        personalise.findViewById(R.id.switch_button).performClick();
        assertEquals(false, PreferenceUtils.get(app, "PERSIONALISE_SERVICE", true));
    }

    // J39: About shows the version; the seventh logo tap opens debug: its list, copy on long press, the proxy switch
    @Test
    public void aboutSevenTapsOpenDebug() {
        // The route is given the application context, so routed finds the intent on the
        // application.
        AppRouter.navigateToAbout(app);
        AboutActivity about = routed(AboutActivity.class);
        assertEquals(app.getString(R.string.current_version, "1.1.5"), ((TextView) about.findViewById(R.id.app_version)).getText().toString());
        View logo = about.findViewById(R.id.app_logo);
        // Six taps must start nothing. peekNextStartedActivity looks without removing, so follow
        // still sees the seventh tap's start.
        for (int i = 0; i < 6; i++) logo.performClick();
        assertEquals(null, shadowOf(about).peekNextStartedActivity());
        logo.performClick();
        DebugActivity debug = follow(about, DebugActivity.class);

        RecyclerView list = debug.findViewById(R.id.recyclerview);
        // Rows are bound after layout, so the test waits for at least one row before pressing it.
        waitFor("debug rows", () -> list.getChildCount() > 0);
        // A long press copies the row's text to the clipboard. The first row carries the version
        // name and code as JSON keys.
        list.getChildAt(0).performLongClick();
        String copied = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied, copied.contains("\"vn\":\"1.1.5\"") && copied.contains("\"vc\":\"215\""));
        debug.findViewById(R.id.enableProxy).performClick();
        // The proxy flag defaults to false, so true here shows the switch stored it.
        assertEquals(true, PreferenceUtils.get(app, "KEY_ENABLE_PROXY", false));
    }

    // J38: a web page loads its address; a hiittime:// link routes inside the app, mailto: goes out
    @Test
    public void webPageRoutesAppLinks() {
        String page = server.getBaseUrl() + "agreement/member.html";
        // The flags are read before the page opens, then compared with what WebActivity reports
        // afterwards.
        int flags = app.getApplicationInfo().flags;
        AppRouter.openWebView(app, page, "Member");
        WebActivity web = routed(WebActivity.class);
        WebView view = web.findViewById(R.id.webview_layout);
        assertEquals(page, shadowOf(view).getLastLoadedUrl());
        assertTrue(view.getSettings().getJavaScriptEnabled());          // the page can call its bridge
        assertEquals(flags, web.getApplicationInfo().flags);

        // Returning true means the client handles the link itself. A mail link leaves the app as
        // an intent that carries the same data string.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "mailto:help@app.example"));
        assertEquals("mailto:help@app.example", started(web).getDataString());
        // The app-scheme link is routed to the lesson screen, with lesson_id taken from the query.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "hiittime://app/app/details?lesson_id=3"));
        assertEquals("3", follow(web, LessonDetailsActivity.class).getIntent().getStringExtra("lesson_id"));
    }

    // J38/J02: the simple page viewer fetches a page on this machine and shows its text
    @Test
    public void simplePageShowsText() {
        // start needs an activity to launch from, so a bare host activity is built.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SimpleWebViewbActivity.start(host, server.getBaseUrl() + "legal/privacy.html", "Privacy");
        SimpleWebViewbActivity page = follow(host, SimpleWebViewbActivity.class);
        TextView text = page.findViewById(R.id.html_text);
        // With DOTALL, the greedy leading .* makes this capture the last <h1> text. For example,
        // "<h1>A</h1><h1>B</h1>" gives "B". If the page has no <h1>, the whole page text is left
        // unchanged.
        String title = serverGet("legal/privacy.html").replaceAll("(?s).*<h1>(.*?)</h1>.*", "$1");
        // The title comes from the served page itself, and the text arrives asynchronously, hence
        // the wait.
        waitFor("page text", () -> text.getText().toString().contains(title));
        // tvTitle shows the title passed to start, not the page heading.
        assertEquals("Privacy", ((TextView) page.findViewById(R.id.tvTitle)).getText().toString());
    }

    // J43: a push click with a router opens that screen and the message activity finishes
    @Test
    public void pushClickOpensItsRouter() {
        // body.title is shown in the message screen, and extra.router names the screen to open.
        String body = "{\"body\":{\"title\":\"New lesson\"},\"extra\":{\"router\":\"/app/details?lesson_id=3\"}}";
        MfrMessageActivity push = launch(MfrMessageActivity.class, new Intent(app, MfrMessageActivity.class).putExtra("body", body));
        LessonDetailsActivity details = follow(push, LessonDetailsActivity.class);
        assertEquals("3", details.getIntent().getStringExtra("lesson_id"));
        // The message activity finishes once it has routed.
        assertTrue(push.isFinishing());
        assertTrue(((TextView) push.findViewById(R.id.tv)).getText().toString().contains("New lesson"));
    }
}
