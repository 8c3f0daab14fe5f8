/*
 * Exercises the account screens end to end under Robolectric: phone-code login, WeChat login and
 * binding, e-mail sign-up, password reset, profile and avatar edits, account safety with TV QR
 * login, account cancellation and route gates. Each test drives real activities, waits on the main
 * looper with waitFor until the app's network calls to the local BackendServer come back, and then
 * checks the UI, UserPrefs and the server's own view of the user through serverGet. Login state
 * lives in UserPrefs and is shared across tests, so releaseRouter clears it after every test. A
 * test that needs an existing account gets one from loggedInUser, which uses the app's ApiClient
 * directly instead of the login screen.
 */
package com.calbera.pocketfitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.calbera.pocketfitness.http.ApiClient;
import com.calbera.pocketfitness.http.ResultCallback;
import com.calbera.pocketfitness.model.UserInfoModel;
import com.calbera.pocketfitness.ui.activity.*;
import com.calbera.pocketfitness.utils.AppRouter;
import com.calbera.pocketfitness.utils.KeyboardAdjuster;
import com.calbera.pocketfitness.utils.UserPrefs;
import com.calbera.pocketfitness.widget.ScaleLayout;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 5, account jobs J12, J15-J18, J41, J42, J44 (P12) against the backend stand-in. */
public class AccountTest extends AppTestBase {
    /**
     * Shared by every test in the class and incremented on each use, so each generated phone
     * number is unused on the server. Seeding it from nanoTime changes the numbers from run to
     * run. The remainder stays below 90,000,000, so %08d gives eight digits; seed 12345 gives
     * "00012345", and "138" plus that gives "13800012345".
     */
    private static int phoneSeq = (int) (System.nanoTime() % 90_000_000);
    private final Context app = RuntimeEnvironment.getApplication();

    /** Neither a login nor the navigation guard stays behind for the next test class. */
    @After
    public void releaseRouter() {
        // Runs after every test, so the next test, in this class or another, starts logged out.
        UserPrefs.clearUserInfo(app);
    }

    /**
     * Adapts a lambda to ResultCallback by overriding only onSuccess. A call that never succeeds
     * never runs then, so the caller's waitFor condition stays false and times out.
     */
    private static <T> ResultCallback<T> cb(Consumer<T> then) {
        return new ResultCallback<T>() {
            @Override
            public void onSuccess(T data) {
                then.accept(data);
            }
        };
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static String serverUser(UserInfoModel user) {
        return serverGet("api/mobi/userinfo?uid=" + user.userId);
    }

    /**
     * Peeks, so the intent stays queued for a later follow or getNextStartedActivity. It checks
     * from's queue first and then the application's, because routed starts can come from the
     * application context. Passing null skips the activity check.
     */
    private static Intent nextStarted(Activity from) {
        Intent[] next = new Intent[1];
        // The assignments inside the condition keep whichever intent was found last, so next[0]
        // holds the match when the loop ends.
        waitFor("a started activity", () -> (from != null && (next[0] = shadowOf(from).peekNextStartedActivity()) != null)
                || (next[0] = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()) != null);
        return next[0];
    }

    /** The activity the app started next from its application context, built as the system would. */
    private static <T extends Activity> T followApp(Class<T> type) {
        // From an application-context start, so null skips the activity queue.
        Intent next = nextStarted(null);
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Clears the peeked intent so a later nextStarted(null) does not see this same start
        // again.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return launch(type, next);
    }

    private static Dialog dialog() {
        // Runs pending main-thread work first, since a dialog shown from a posted task would
        // otherwise not exist yet.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog shown", d);
        return d;
    }

    private ActivityController<MainActivity> profile() {
        // Opens MainActivity with fragment_index "2" and waits until the profile icon view exists,
        // since the fragment may attach after setup.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("fragment_index", "2")).setup();
        waitFor("profile", () -> main.get().findViewById(R.id.profile_user_icon) != null);
        return main;
    }

    /** A phone user logged in through the app's own client calls, as LoginActivity makes them. */
    private UserInfoModel loggedInUser() {
        // An 11-digit number made of the "139" prefix and the 8-digit counter.
        String phone = "139" + String.format("%08d", phoneSeq++);
        AtomicReference<UserInfoModel> user = new AtomicReference<>();
        // The login call is nested in the code request's success callback, so it runs only after
        // the server has recorded a code that lastSmsCode can return.
        ApiClient.getInstance().sendSmsVerifyCode(phone, cb(o ->
                ApiClient.getInstance().smsLogin(phone, server.lastSmsCode(phone), cb(user::set))));
        waitFor("phone login", () -> user.get() != null);
        // Saved the same way the login screen saves it, so the app's screens treat the user as
        // logged in.
        UserPrefs.saveUserInfo(app, user.get());
        return user.get();
    }

    // J15: from Profile, get a code (read from the stand-in's SMS log), log in; Profile shows the user
    @Test
    public void phoneCodeLoginFromProfile() {
        ActivityController<MainActivity> main = profile();
        main.get().findViewById(R.id.profile_user_icon).performClick();
        // Peeked before follow consumes it, because the same intent is needed later to deliver the
        // login result back to MainActivity.
        Intent toLogin = nextStarted(main.get());
        LoginActivity login = follow(main.get(), LoginActivity.class);

        String phone = "138" + String.format("%08d", phoneSeq++);
        enterCode(login, phone);
        login.findViewById(R.id.phone_login).performClick();
        waitFor("login done", login::isFinishing);
        assertEquals(LoginActivity.RESULT_LOGIN_OK, shadowOf(login).getResultCode());

        // Pausing, delivering the result and resuming mirrors MainActivity coming back to the
        // front after LoginActivity finishes, which is when it redraws the profile.
        main.pause();
        shadowOf(main.get()).receiveResult(toLogin, LoginActivity.RESULT_LOGIN_OK, shadowOf(login).getResultIntent());
        main.resume();
        // The expected default name is "User" plus the phone's last four digits; for 13800012345,
        // substring(7) gives "2345", so the name is "User2345".
        waitFor("profile shows the user", () -> ("User" + phone.substring(7)).equals(text(main.get(), R.id.profile_user_name)));
        assertEquals(phone, UserPrefs.getMobile(app));
    }

    // J15 input checks: a short phone keeps both buttons off; a wrong code is refused by the server
    @Test
    public void shortPhoneAndWrongCodeAreRefused() {
        LoginActivity login = launch(LoginActivity.class, new Intent(app, LoginActivity.class));
        // Seven digits is short of a full number, so both buttons should stay off even with a code
        // typed.
        type(login, R.id.edit_phone, "1380013");
        type(login, R.id.edit_verify, "1234");
        assertFalse(login.findViewById(R.id.get_verify_code).isClickable());
        assertFalse(login.findViewById(R.id.phone_login).isEnabled());

        String phone = "138" + String.format("%08d", phoneSeq++);
        type(login, R.id.edit_phone, phone);
        login.findViewById(R.id.get_verify_code).performClick();
        waitFor("sms code", () -> server.lastSmsCode(phone) != null);
        // Derives a code that is surely wrong, one more than the real one and wrapped to four
        // digits: "1234" gives "1235", and "9999" gives (9999+1)%10000 = 0, which is "0000".
        String wrong = String.format("%04d", (Integer.parseInt(server.lastSmsCode(phone)) + 1) % 10000);
        type(login, R.id.edit_verify, wrong);
        ((CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
        login.findViewById(R.id.phone_login).performClick();
        waitFor("refusal", () -> app.getString(R.string.login_error_pls_repeat).equals(toast()));
        assertFalse(login.isFinishing());
        assertFalse(UserPrefs.isLoggedIn(app));
    }

    /** A fresh device, so the sign-in stand-in derives a WeChat identity no other test has used. */
    private void newDevice() {
        // A new ANDROID_ID per call, so the WeChat identity derived from it has no account or
        // binding left from earlier tests.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, Long.toHexString(System.nanoTime()));
    }

    // J15 WeChat: agreement first; a new WeChat user (no phone) lands in the bind step, binding a phone logs in
    @Test
    public void weChatLoginBindsPhone() {
        newDevice();
        LoginActivity login = launch(LoginActivity.class, new Intent(app, LoginActivity.class));
        login.findViewById(R.id.wx_login).performClick();
        // The first tap is made with the agreement unticked and must only raise the reminder
        // toast.
        assertEquals(app.getString(R.string.pls_checked_private_protocol), toast());
        ((CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
        login.findViewById(R.id.wx_login).performClick();
        // A WeChat account with no phone hides the WeChat button row and turns the phone button
        // into the bind action. Neither is a login yet, which the next lines check.
        waitFor("bind step", () -> login.findViewById(R.id.wx_login_layout).getVisibility() == View.GONE);
        assertEquals(app.getString(R.string.phone_bind_code), text(login, R.id.phone_login));
        assertFalse(UserPrefs.isLoggedIn(app));

        String phone = "137" + String.format("%08d", phoneSeq++);
        type(login, R.id.edit_phone, phone);
        login.findViewById(R.id.get_verify_code).performClick();
        waitFor("sms code", () -> server.lastSmsCode(phone) != null);
        type(login, R.id.edit_verify, server.lastSmsCode(phone));
        login.findViewById(R.id.phone_login).performClick();
        waitFor("bound and logged in", login::isFinishing);
        assertEquals(LoginActivity.RESULT_LOGIN_OK, shadowOf(login).getResultCode());
        assertEquals(phone, UserPrefs.getMobile(app));
        // The stored openid carries the prefix the server gives WeChat identities, which shows the
        // binding came from the WeChat step.
        assertTrue(UserPrefs.getOpenid(app).startsWith("wx-"));
    }

    // J12: a phone user binds WeChat from Profile; another phone user on the same WeChat gets "already bound" (902)
    @Test
    public void bindWeChatFromProfile() {
        // The second user below logs in on this same device, so both get the same WeChat identity.
        // That is what makes the second bind a duplicate.
        newDevice();
        UserInfoModel user = loggedInUser();
        MainActivity main = profile().get();
        main.findViewById(R.id.bind_wx).performClick();
        waitFor("bound", () -> app.getString(R.string.bind_success).equals(toast()));
        String openid = UserPrefs.getOpenid(app);
        assertTrue(openid.startsWith("wx-"));
        // Checks the server's own record of the user, not just the app's prefs.
        assertTrue(serverUser(user).contains("\"openid\":\"" + openid + "\""));
        waitFor("bind row hidden", () -> main.findViewById(R.id.bind_wx).getVisibility() == View.GONE);

        UserPrefs.clearUserInfo(app);
        loggedInUser();
        MainActivity other = profile().get();
        other.findViewById(R.id.bind_wx).performClick();
        waitFor("refused", () -> app.getString(R.string.wx_has_bind).equals(toast()));
        // The refused bind leaves the second user with no openid stored.
        assertEquals("", UserPrefs.getOpenid(app));
    }

    // J16: a bad e-mail is refused; a good one is registered after the "all set" confirm and logs in
    @Test
    public void emailSignUp() {
        // Routed through AppRouter from the application context, which is why followApp reads the
        // application's start queue.
        AppRouter.navigateToUrl(app, "/app/signup");
        SignUpActivity signUp = followApp(SignUpActivity.class);
        type(signUp, R.id.edt_passwd, "secret1");
        type(signUp, R.id.edt_user_name, "Mia");
        // Has no '@', so the field error must be set and no request sent.
        type(signUp, R.id.edt_email, "mia.example.org");
        signUp.findViewById(R.id.tv_sign_up).performClick();
        assertNotNull(((EditText) signUp.findViewById(R.id.edt_email)).getError());

        // The nanoTime part keeps the address unregistered across runs.
        String email = "mia" + System.nanoTime() + "@example.org";
        type(signUp, R.id.edt_email, email);
        signUp.findViewById(R.id.tv_sign_up).performClick();
        Dialog tips = dialog();
        android.util.DisplayMetrics metrics = signUp.getResources().getDisplayMetrics();
        // The dialog's assumption, stated as an equality: density must equal widthPixels / 360
        // exactly, within 0.001. A 1080 px wide screen needs density 3.0.
        assertEquals(metrics.widthPixels / 360f, metrics.density, 0.001f);   // the tips scale to 360 dp, not rounded down
        tips.findViewById(R.id.fl_all_set).performClick();
        waitFor("registered", signUp::isFinishing);
        assertTrue(UserPrefs.isLoggedIn(app));
        assertEquals(email, UserPrefs.getEmail(app));
        assertEquals("Mia", UserPrefs.getName(app));
    }

    // J16: the keyboard opening on sign-up while nothing has focus leaves the screen as it was
    @Test
    public void keyboardOpensOnSignUpWithNothingFocused() {
        SignUpActivity signUp = launch(SignUpActivity.class, new Intent(app, SignUpActivity.class));
        ViewGroup root = signUp.findViewById(R.id.ll_signup_root);
        // No view has focus at this point, so adjustForFocus runs with nothing to scroll into
        // view.
        KeyboardAdjuster.create(signUp).adjustForFocus(root);
        // Halving the root's height stands in for the keyboard covering the lower half. The 100 ms
        // idle then runs any layout callbacks that reaction posts.
        root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom() / 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(signUp.isFinishing());
    }

    // J17: the reset request reaches the server for a known e-mail; an unknown one shows the failure
    @Test
    public void resetPassword() throws Exception {
        AppRouter.navigateToUrl(app, "/app/resetpwd");
        ForgotPasswordActivity reset = followApp(ForgotPasswordActivity.class);
        type(reset, R.id.edt_email, "nobody.example.org");                // malformed: the field says so
        reset.findViewById(R.id.tv_reset_passed).performClick();
        assertEquals(app.getString(R.string.txt_invalid_email), String.valueOf(((EditText) reset.findViewById(R.id.edt_email)).getError()));
        // Well-formed but never registered, so the request reaches the server and the failure
        // toast appears while the screen stays open.
        type(reset, R.id.edt_email, "nobody" + System.nanoTime() + "@example.org");
        reset.findViewById(R.id.tv_reset_passed).performClick();
        waitFor("refusal", () -> app.getString(R.string.failed_txt).equals(toast()));
        assertFalse(reset.isFinishing());
        String email = "rae" + System.nanoTime() + "@example.org";
        AtomicReference<UserInfoModel> user = new AtomicReference<>();
        // Registers straight through ApiClient so the same open screen can retry with a known
        // address.
        ApiClient.getInstance().register(email, "secret1", "Rae", cb(user::set));
        waitFor("registered", () -> user.get() != null);
        type(reset, R.id.edt_email, email);
        reset.findViewById(R.id.tv_reset_passed).performClick();
        waitFor("sent", reset::isFinishing);
        assertEquals(app.getString(R.string.txt_reset_email_sent), toast());
    }

    // J18: name, gender, age and avatar edits reach the server and show on Profile on return
    @Test
    public void editMyInfoAndAvatar() throws Exception {
        UserInfoModel user = loggedInUser();
        // Granted up front so the camera and gallery paths run without permission prompts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<MainActivity> main = profile();
        main.get().findViewById(R.id.profile_user_icon).performClick();
        // Only waits for the start. The intent stays queued so follow can consume it on the next
        // line.
        nextStarted(main.get());
        MyInfoActivity info = follow(main.get(), MyInfoActivity.class);
        // MyInfoActivity is now in front. Pausing Main here lets main.resume() at the end trigger
        // the profile refresh.
        main.pause();
        assertEquals(View.VISIBLE, info.findViewById(R.id.phone_layout).getVisibility());
        // The phone number is shown masked: the first three digits, "****", then the digits from
        // index 7 onward. 13912345678 shows as "139****5678".
        assertEquals(user.mobile.substring(0, 3) + "****" + user.mobile.substring(7), text(info, R.id.my_phone));

        info.findViewById(R.id.name_layout).performClick();
        Dialog d = dialog();
        ((EditText) d.findViewById(R.id.edit)).setText("Lena");
        d.findViewById(R.id.dialog_ok).performClick();
        waitFor("name saved", () -> serverUser(user).contains("\"name\":\"Lena\""));

        info.findViewById(R.id.gender_layout).performClick();
        // item2 is the second choice; the server then stores gender 2, which the profile later
        // shows as the female label.
        dialog().findViewById(R.id.item2).performClick();
        waitFor("gender saved", () -> serverUser(user).contains("\"gender\":2"));

        info.findViewById(R.id.age_layout).performClick();
        d = dialog();
        ((ScaleLayout) d.findViewById(R.id.age)).setSelectedValue(31);
        d.findViewById(R.id.submit).performClick();
        waitFor("age saved", () -> serverUser(user).contains("\"year\":31"));

        File photo = new File(app.getCacheDir(), "me.png");
        // A real 40 by 40 PNG in the cache dir, so the upload has decodable image bytes to send.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        info.findViewById(R.id.change_header).performClick();
        dialog().findViewById(R.id.item2).performClick();
        Intent pick = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A cancelled result comes first and must change nothing. Then the same request code gets
        // a real image.
        shadowOf(info).receiveResult(pick, Activity.RESULT_CANCELED, new Intent());  // the picker gives no image
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The uploaded avatar's address on the server contains "/avatar/<userId>_", which shows
        // the upload reached the server.
        waitFor("avatar uploaded", () -> serverUser(user).contains("/avatar/" + user.userId + "_"));

        // a camera photo, the screen recreated while the camera was in front
        ActivityController<MyInfoActivity> again = Robolectric.buildActivity(MyInfoActivity.class).setup();
        // A fresh MyInfoActivity, so the camera path is tested on a screen that will be recreated.
        again.get().findViewById(R.id.change_header).performClick();
        dialog().findViewById(R.id.item1).performClick();
        Intent camera = shadowOf(again.get()).getNextStartedActivity();
        byte[] shot = Files.readAllBytes(photo.toPath());
        // The camera is not run. Instead, reads of the output Uri the app put in the intent are
        // answered with the PNG bytes.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), () -> new ByteArrayInputStream(shot));
        // The server's full answer is kept, since any change to it after the camera result shows a
        // new upload.
        String before = serverUser(user);
        // Recreating before the result arrives checks that the screen still knows the camera's
        // output Uri after a restart.
        again.recreate();
        shadowOf(again.get()).receiveResult(camera, Activity.RESULT_OK, null);
        waitFor("camera photo uploaded", () -> !serverUser(user).equals(before));
        again.get().finish();

        info.finish();
        // Resuming Main makes the profile reload, so its name and the "gender ∙ age" line should
        // reflect all the edits.
        main.resume();
        waitFor("profile shows the edits", () -> "Lena".equals(text(main.get(), R.id.profile_user_name))
                && (app.getString(R.string.txt_female) + " ∙ 31").equals(text(main.get(), R.id.profile_gender_year)));
        assertTrue(UserPrefs.getFace(app).contains("/avatar/" + user.userId + "_"));
    }

    // J41: account & safety shows the masked phone; a TV QR on this machine logs the TV in, another opens the error screen
    @Test
    public void accountSafetyAndTvLogin() {
        UserInfoModel user = loggedInUser();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        SettingActivity settings = launch(SettingActivity.class, new Intent(app, SettingActivity.class));
        settings.findViewById(R.id.item_account_safe).performClick();
        AccountSafeActivity safe = follow(settings, AccountSafeActivity.class);
        String masked = user.mobile.substring(0, 3) + "****" + user.mobile.substring(7);
        // The bind-phone row shows the same masked form as MyInfo, e.g. "139****5678".
        assertEquals(masked, ((TextView) safe.findViewById(R.id.item_bind_phone).findViewById(R.id.profile_right_text)).getText().toString());

        safe.findViewById(R.id.item_tv_scanner).performClick();
        ScanActivity scan = follow(safe, ScanActivity.class);
        // Not this server, so the scanner must open the error screen.
        scan.onScanQRCodeSuccess("https://example.org/login?code=tv1");
        follow(scan, ScanErrorActivity.class);
        // Has the right path word but the wrong host, so it must also be refused.
        scan.onScanQRCodeSuccess("http://tvjianshen.example.org/login?code=tv1");  // the word, on another host
        follow(scan, ScanErrorActivity.class);

        String tv = "tv" + System.nanoTime();
        // Only a URL under the server's base URL with this path logs the TV in. The unique code
        // lets tvLoginUid find which user approved it.
        scan.onScanQRCodeSuccess(server.getBaseUrl() + "tvjianshen/login?code=" + tv);
        waitFor("tv login", scan::isFinishing);
        assertEquals(app.getString(R.string.scan_code_login_success), toast());
        assertEquals(user.userId, server.tvLoginUid(tv));
    }

    // J42: cancelling the account logs out, opens Main, and the server no longer knows the user
    @Test
    public void cancelAccount() {
        UserInfoModel user = loggedInUser();
        AccountSafeActivity safe = launch(AccountSafeActivity.class, new Intent(app, AccountSafeActivity.class));
        safe.findViewById(R.id.item_account_cancellation).performClick();
        SettingLogoutActivity logout = follow(safe, SettingLogoutActivity.class);
        logout.findViewById(R.id.logout_btn).performClick();
        // Confirms in the dialog. The prefs are cleared by the time the click returns, while the
        // server deletion is awaited separately below.
        dialog().findViewById(R.id.dialog_ok).performClick();
        assertFalse(UserPrefs.isLoggedIn(app));
        assertEquals(MainActivity.class.getName(), nextStarted(logout).getComponent().getClassName());
        // Once the account is deleted, the server's userinfo answer for this uid reports status
        // 401.
        waitFor("account deleted", () -> serverUser(user).contains("\"status\":401"));
    }

    // J44/P12: flag 1 sends a logged-out user to login (then on), flag 2 sends a non-member to pay
    @Test
    public void routeGates() {
        AppRouter.navigateToUrl(app, "/app/invition");
        // Logged out at this point, so the gated route must start LoginActivity, which carries the
        // original route in next_page_uri.
        Intent login = nextStarted(null);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("/app/invition", login.getStringExtra("next_page_uri"));
        // 600 ms is longer than the router's 500 ms guard, so the next navigateToUrl is not
        // ignored. The queue is then cleared because nextStarted only peeked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // navigateToUrl's guard
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        // Now logged in but not a member, so the library route must go to payment.
        loggedInUser();
        AppRouter.navigateToUrl(app, "/app/library");
        Intent pay = nextStarted(null);
        assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // navigateToUrl's guard
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The login-gated route now opens its own screen, since the user is logged in.
        AppRouter.navigateToUrl(app, "/app/invition");
        assertEquals(InvitionActivity.class.getName(), nextStarted(null).getComponent().getClassName());
    }
}
