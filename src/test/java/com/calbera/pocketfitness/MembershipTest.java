/*
 * Robolectric tests of the membership flows: the pay screen, the WeChat pay answer, activation
 * codes, invitation links and the older pay screen, all against the base class's test server.
 * Users log in on the real login screen with fresh random numbers. A pay tap makes the order on
 * the server and hands it to the WeChat SDK, which shows a toast because WeChat is not installed.
 * The test then reads the order id from the server and may mark it paid. The WeChat answer is
 * played by starting the app's callback activity with an intent built the way the OpenSDK reads
 * it, and the pay screen checks the order again when it is resumed.
 */
package com.calbera.pocketfitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.calbera.pocketfitness.ui.activity.ActionLibraryActivity;
import com.calbera.pocketfitness.ui.activity.ActivitionCodeActivity;
import com.calbera.pocketfitness.ui.activity.InvitionActivity;
import com.calbera.pocketfitness.ui.activity.LoginActivity;
import com.calbera.pocketfitness.ui.activity.MainActivity;
import com.calbera.pocketfitness.ui.activity.PayNewActivity;
import com.calbera.pocketfitness.ui.activity.PaymentActivity;
import com.calbera.pocketfitness.ui.activity.SplashActivity;
import com.calbera.pocketfitness.utils.AppRouter;
import com.calbera.pocketfitness.utils.PreferenceUtils;
import com.calbera.pocketfitness.utils.UserPrefs;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.velletia.wxapi.WXPayEntryActivity;

import java.time.Duration;
import java.util.Random;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Jobs J26–J31, J48: pay screen and WeChat answer, activation code, invitations, the older pay screen. */
@Config(qualifiers = "w360dp-h2400dp")
public class MembershipTest extends AppTestBase {
    /**
     * A random number per login gives every test its own user on the shared server.
     */
    private static final Random RND = new Random();

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** ... and this test's login does not stay behind in them for the next test class. */
    @After
    public void loggedOut() {
        // Clears the stored login after every test.
        UserPrefs.clearUserInfo(app());
    }

    /** Taps "pay": the order is made on the server and the app hands the pay request to the real WeChat SDK. */
    private static String payOrder(View button, String uid) {
        // Cleared first, so the toast waited for is the one from this tap.
        ShadowToast.reset();
        button.performClick();
        waitFor("pay request", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("微信未安装", ShadowToast.getTextOfLatestToast());   // the SDK finds no WeChat here
        // The server's last order for this uid, which is the one this tap made.
        return server.lastOrderId(uid);
    }

    /** The activity the app starts next (routes pass ARouter's interceptors on another thread). */
    private static <T extends Activity> ActivityController<T> next(Class<T> type) {
        // peek waits without taking the intent out of the queue; the next line takes it.
        waitFor(type.getSimpleName(), () -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The screen the app opened is built and set up with that intent.
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static MainActivity profileTab() {
        // Child 2 of the tab strip is Profile; idling lets the page switch run.
        MainActivity main = launch(MainActivity.class, new Intent(app(), MainActivity.class));
        ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Logs in on the login screen as a user does: phone, SMS code, agreement, login. */
    private static String logIn(LoginActivity login) {
        // "139" followed by 10000000 + nextInt(89999999), which ranges from 10000000 to 99999998,
        // gives an 11-digit number such as 13912345678.
        String mobile = "139" + (10000000 + RND.nextInt(89999999));
        SyncTest.login(login, mobile);
        return mobile;
    }

    private static String logIn() {
        return logIn(launch(LoginActivity.class, new Intent(app(), LoginActivity.class)));
    }

    /** WeChat starts its pay callback with the answer, the way the OpenSDK's handleIntent reads it. */
    private static void weChatAnswers(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle extras = new Bundle();
        // toBundle writes errCode into the extras in the SDK's own form.
        resp.toBundle(extras);
        String content = "weixin://pay", pkg = "com.tencent.mm";
        int sdk = com.tencent.mm.opensdk.constants.Build.SDK_INT;
        // The checksum comes from the SDK's a.b.a over the same content, version and package the
        // intent carries, so the callback reads the intent as coming from WeChat.
        Intent intent = weChatStarts("WXPayEntryActivity").putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", sdk)
                .putExtra("_mmessage_appPackage", pkg)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, sdk, pkg));
        // Finishing shows that the callback took the answer and closed.
        assertTrue("the pay callback closes", launch(WXPayEntryActivity.class, intent).isFinishing());
    }

    /** WeChat starts <package>.wxapi.X; the manifest's alias leads it to the app's callback activity. */
    private static Intent weChatStarts(String name) {
        // The name is the app's package plus ".wxapi." plus the name, for example the package
        // followed by .wxapi.WXPayEntryActivity.
        Intent intent = new Intent().setClassName(app(), app().getPackageName() + ".wxapi." + name);
        ResolveInfo ri = app().getPackageManager().resolveActivity(intent, 0);
        // The name resolves to an alias whose target is the class under com.velletia.wxapi.
        assertEquals("com.velletia.wxapi." + name, ri.activityInfo.targetActivity);
        return intent;
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View root, int id) {
        // Pre-order search that includes the root and, unlike a visibility-aware search, also
        // looks inside hidden views; the cast is unchecked.
        if (root.getId() == id) return (T) root;
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), id);
            if (v != null) return (T) v;
        }
        return null;
    }

    @Test
    public void premiumNeedsLoginAndOnlyAPaidOrderMakesAMember() {
        MainActivity main = profileTab();
        main.findViewById(R.id.profile_get_premium).performClick();
        logIn(next(LoginActivity.class).get());
        // After login, the pay screen is started as the next activity.
        ActivityController<PaymentActivity> c = next(PaymentActivity.class);   // the login continues to the pay screen
        PaymentActivity pay = c.get();
        RecyclerView list = pay.findViewById(R.id.list);
        waitFor("pay screen", () -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 4);   // banners, tips, products, features
        RecyclerView products = find(list, R.id.recyclerview);
        assertEquals(3, products.getAdapter().getItemCount());
        // Tapping the second of the three products sets the price shown to 45.
        products.getChildAt(1).performClick();
        assertEquals("45", ((TextView) pay.findViewById(R.id.tvPrice)).getText().toString());

        String uid = UserPrefs.getUid(pay);
        String first = payOrder(pay.findViewById(R.id.btnPay), uid);
        assertNotNull(first);
        // WeChat reports success but the order is unpaid. On resume the screen checks the order,
        // shows the failure toast, stays open and makes no member.
        weChatAnswers(0);
        c.pause().resume();
        waitFor("status check", () -> pay.getString(R.string.txt_purchase_failure).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserPrefs.isFormalUser(pay));
        assertFalse(pay.isFinishing());

        String second = payOrder(pay.findViewById(R.id.btnPay), uid);
        // Every tap makes a new order.
        assertFalse(first.equals(second));
        // With the order marked paid on the server, the same success answer makes a member and
        // closes the screen.
        assertTrue(server.markOrderPaid(second));
        weChatAnswers(0);
        c.pause().resume();
        waitFor("member", pay::isFinishing);
        assertTrue(UserPrefs.isFormalUser(pay));
        // The membership end is stored in seconds, so it is multiplied by 1000 before it is
        // compared with the millisecond clock.
        assertTrue(UserPrefs.getVipOverTime(pay) * 1000 > System.currentTimeMillis());
    }

    // J44/P12: a paid order on the pay screen that the membership gate opened goes on to the page asked for
    @Test
    public void paidOrderAtTheLibraryGateOpensTheLibrary() {
        logIn();
        // A logged-in non-member routed to the library lands on the pay screen first.
        AppRouter.navigateToUrl(app(), "/app/library");
        ActivityController<PaymentActivity> c = next(PaymentActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));   // the router's 500 ms guard
        waitFor("products", () -> ((TextView) c.get().findViewById(R.id.tvPrice)).length() > 0);
        assertTrue(server.markOrderPaid(payOrder(c.get().findViewById(R.id.btnPay), UserPrefs.getUid(app()))));
        weChatAnswers(0);
        c.pause().resume();
        waitFor("member", c.get()::isFinishing);
        // Once the pay screen closes, the next screen expected is the library that was asked for.
        follow(c.get(), ActionLibraryActivity.class);
    }

    @Test
    public void cancelledWeChatPayAsksNothing() {
        logIn();
        ActivityController<PaymentActivity> c = Robolectric.buildActivity(PaymentActivity.class,
                new Intent(app(), PaymentActivity.class)).setup();
        waitFor("products", () -> ((TextView) c.get().findViewById(R.id.tvPrice)).length() > 0);
        String uid = UserPrefs.getUid(app());
        assertTrue(server.markOrderPaid(payOrder(c.get().findViewById(R.id.btnPay), uid)));
        weChatAnswers(-2);   // the user cancelled in WeChat: even a paid order is not asked about
        c.pause().resume();
        // The main looper runs for 1.5 s of wall time, so a status check would have had time to
        // run; the screen must still be open.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idle();
        assertFalse(c.get().isFinishing());
        assertFalse(UserPrefs.isFormalUser(app()));
    }

    @Test
    public void activationCodeIsRefused() {
        logIn();
        MainActivity main = profileTab();
        main.findViewById(R.id.profile_activation_layout).performClick();
        ActivityController<ActivitionCodeActivity> c = next(ActivitionCodeActivity.class);
        ActivitionCodeActivity act = c.get();
        View button = act.findViewById(R.id.activition_btn);
        assertFalse(button.isEnabled());   // an empty code cannot be sent
        ((EditText) act.findViewById(R.id.activition_edit_text)).setText("ABCD-1234");
        // Any non-empty code enables the button.
        assertTrue(button.isEnabled());
        button.performClick();
        // The refusal shows err_msg, and the user stays a non-member.
        waitFor("refusal", () -> act.findViewById(R.id.err_msg).getVisibility() == View.VISIBLE);
        assertFalse(UserPrefs.isFormalUser(act));
        assertFalse(act.isFinishing());

        UserPrefs.setUid(act, "999999");   // a user the server does not know: the request fails
        button.performClick();
        c.pause().stop().destroy();          // the user left before the answer
        withoutCrash(() -> settle(1500));   // the answer arrives: no crash
    }

    @Test
    public void inviteLinkCreditsTheInviterOnce() {
        logIn();
        String inviter = UserPrefs.getUid(app());
        MainActivity main = profileTab();
        main.findViewById(R.id.profile_free_layout).performClick();
        ActivityController<InvitionActivity> c = next(InvitionActivity.class);
        c.get().findViewById(R.id.btn_invite_friends_go).performClick();
        // Inviting starts a chooser; the shared text sits in EXTRA_TEXT of the wrapped intent, and
        // its inuid parameter is the inviter's uid.
        Intent chooser = shadowOf(app()).getNextStartedActivity();
        String link = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertEquals(inviter, Uri.parse(link).getQueryParameter("inuid"));

        // a new install on another phone opens the app from the shared link, then signs in
        app().getSharedPreferences("mySharedPreferences", 0).edit().clear().commit();
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "0a1b2c3d4e5f6789");
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo ri = app().getPackageManager().resolveActivity(open, 0);
        // The link is a browsable view intent that resolves to the splash screen.
        assertEquals(SplashActivity.class.getName(), ri.activityInfo.name);
        launch(SplashActivity.class, open);
        // Opening from the link uploads the inviter, and the upload sets invitorUploaded to true.
        waitFor("upload", () -> Boolean.TRUE.equals(PreferenceUtils.get(app(), PreferenceUtils.invitorUploaded, false)));
        String mobile = logIn();

        // Back as the inviter, the resume makes the screen load its invitees again.
        UserPrefs.setUid(app(), inviter);     // back on the inviter's phone
        c.pause().resume();
        RecyclerView friends = c.get().findViewById(R.id.invite_friends_recyclerview);
        waitFor("invitees", () -> friends.getAdapter() != null && friends.getChildCount() > 0);
        assertEquals(2, friends.getAdapter().getItemCount());   // the newcomer and the Add cell
        TextView name = find(friends, R.id.invite_friend_layout_txt);
        // The name is "User" plus the last four digits: substring(7) of 13912345678 is "5678",
        // giving "User5678".
        assertEquals("User" + mobile.substring(7), name.getText().toString());
    }

    @Test
    public void weChatSignInAnswerIsTakenAndClosed() {
        // The sign-in callback, reached through its alias, closes straight away.
        assertTrue(launch(com.velletia.wxapi.WXEntryActivity.class, weChatStarts("WXEntryActivity")).isFinishing());
    }

    @Test
    public void olderPayScreenOrdersAndRatingUnlocksNothing() {
        PayNewActivity pay = launch(PayNewActivity.class, new Intent(app(), PayNewActivity.class));
        View priority = pay.findViewById(R.id.new_pay_priority_layout);
        waitFor("products", () -> priority.getVisibility() == View.VISIBLE);
        // The products are loaded and shown with their price.
        assertEquals("¥18.0", ((TextView) pay.findViewById(R.id.new_pay_priority_price)).getText().toString());
        View page = priority;
        while (!(page instanceof NestedScrollView)) page = (View) page.getParent();
        assertTrue(page.startNestedScroll(View.SCROLL_AXIS_VERTICAL));
        assertFalse(page.dispatchNestedPreFling(0, 3000));             // a fling is the page's own, not the toolbar's
        priority.performClick();
        assertEquals("暂未登录", ShadowToast.getTextOfLatestToast());   // no order without login
        pay.findViewById(R.id.rl_comment_unlock_root).performClick();   // P11: nothing to send without a uid
        assertFalse(UserPrefs.isFormalUser(pay));
        logIn();
        assertFalse(UserPrefs.isFormalUser(pay));   // the server's word
        String uid = UserPrefs.getUid(pay);
        // Once logged in, the same product makes an order on the server.
        assertNotNull(payOrder(priority, uid));

        pay.findViewById(R.id.rl_comment_unlock_root).performClick();
        // With a uid, the rating row opens a market: link.
        Intent market = shadowOf(app()).getNextStartedActivity();
        assertNotNull(market);
        assertEquals("market", market.getData().getScheme());
        // The rating stores KEY_IS_COMMENT_BEFORE as true but still makes no member.
        waitFor("rate_active", () -> Boolean.TRUE.equals(PreferenceUtils.get(pay, "KEY_IS_COMMENT_BEFORE", false)));
        assertFalse(UserPrefs.isFormalUser(pay));
    }
}
