/*
 * Robolectric tests that drive the workout player from start to finish. Lesson details opens the
 * player once PlayerManager holds the lesson's script, the main looper is then advanced in whole
 * seconds to move through the items, and each check reads text from visible views found by a
 * depth-first search. One test plays a lesson with pause, next and previous all the way to the
 * feedback dialog, then checks the local and server totals. Another runs a preview up to its
 * paywall, then through login and a paid order. Two more test the count widget and CountdownTimer
 * directly. The player state is global in PlayerManager, so openAndPlay must run before the items
 * are read.
 */
package com.calbera.pocketfitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.view.ViewGroup;

import com.calbera.pocketfitness.cache.SyncManager;
import com.calbera.pocketfitness.model.item.BaseItem;
import com.calbera.pocketfitness.model.item.VideoItem;
import com.calbera.pocketfitness.model.playable.CountDownTimeWidget;
import com.calbera.pocketfitness.model.playable.CountNumberWidget;
import com.calbera.pocketfitness.player2.SoundPlayer;
import com.calbera.pocketfitness.ui.activity.LessonDetailsActivity;
import com.calbera.pocketfitness.ui.activity.LoginActivity;
import com.calbera.pocketfitness.ui.activity.MainActivity;
import com.calbera.pocketfitness.ui.activity.PaymentActivity;
import com.calbera.pocketfitness.ui.activity.PlayActivity;
import com.calbera.pocketfitness.utils.CountdownTimer;
import com.calbera.pocketfitness.utils.PlayerManager;
import com.calbera.pocketfitness.utils.UserPrefs;
import com.calbera.pocketfitness.widget.DonutProgress;
import com.calbera.pocketfitness.widget.PlayerWidgetView;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

/** J25: play a workout from lesson details to the feedback dialog; the preview paywall (P1, P2). */
public class PlayTest extends AppTestBase {

    /**
     * Depth-first search for the first view with this id that is also shown. isShown needs the
     * view and all its ancestors to be visible, so hidden views that reuse the id are skipped.
     * Returns null when none is shown, and the tests use that to check that a screen part is
     * absent.
     */
    static View find(View root, int id) {
        if (root.getId() == id && root.isShown()) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                // Recurse into each child in order, so the first shown match in tree order wins.
                View v = find(((ViewGroup) root).getChildAt(i), id);
                if (v != null) return v;
            }
        return null;
    }

    /** Opens lesson details as the lists do (the /app/details extras) and taps play once the script is loaded. */
    static ActivityController<PlayActivity> openAndPlay(String lessonId, String trysee) {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, LessonDetailsActivity.class).putExtra("lesson_id", lessonId)
                .putExtra("locked", "false").putExtra("trysee", trysee);
        LessonDetailsActivity details = launch(LessonDetailsActivity.class, intent);
        View root = details.getWindow().getDecorView();
        // The details screen loads the script in the background. Clicking before the global player
        // holds this lesson, and before the play button is visible, would find no button or start
        // a stale lesson.
        waitFor("player script", () -> PlayerManager.getPlayer() != null
                && lessonId.equals(PlayerManager.getPlayer().getLessonId()) && find(root, R.id.btn_detail_progress) != null);
        find(root, R.id.btn_detail_progress).performClick();
        // The player is started only after the lesson's download, so poll until some activity has
        // been started.
        waitFor("download", () -> shadowOf(details).peekNextStartedActivity() != null);
        Intent play = shadowOf(details).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        // Robolectric does not launch started activities by itself, so the captured intent is
        // built into a fresh controller and set up to the resumed state.
        return Robolectric.buildActivity(PlayActivity.class, play).setup();
    }

    @Test
    public void loggedInUserPlaysLessonToTheEnd() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SyncTest.login("13900000801");
        // Taken before playing, so completion is checked as a gain of 45 calories rather than as
        // an absolute total.
        long calsBefore = SyncManager.getInstance().getTraining(app).cals;
        PlayActivity play = openAndPlay("1", "false").get();
        View root = play.getWindow().getDecorView();
        List<BaseItem> items = PlayerManager.getPlayer().getItems();
        // item 0, the transition, shows the lesson's title; item 1 is the first exercise
        assertEquals("Morning Wake-up", text(root, R.id.transition_title_textview));
        idle(6);   // the count-in before the first exercise: the course title stays on screen
        assertEquals("Morning Wake-up", text(root, R.id.course_title));
        idle(3);
        assertEquals(((VideoItem) items.get(1)).getName(), text(root, R.id.widget_progress_textview));
        // pause: the exercise stays however long the user waits
        root.findViewById(R.id.play_control_root).performClick();
        root.findViewById(R.id.iv_play_pause).performClick();
        // Two idle minutes while paused must leave the same exercise on screen.
        idle(120);
        assertEquals(((VideoItem) items.get(1)).getName(), text(root, R.id.widget_progress_textview));
        root.findViewById(R.id.iv_play_pause).performClick();
        // next: the rest before the second exercise; previous: back to the transition
        root.findViewById(R.id.iv_next).performClick();
        idle(1);
        assertEquals(((VideoItem) items.get(4)).getName(), text(root, R.id.rest_title_next_name));
        // Back from the rest returns to the transition at item 0, not to item 1.
        root.findViewById(R.id.iv_back).performClick();
        idle(1);
        assertEquals("Morning Wake-up", text(root, R.id.transition_title_textview));
        // to the end: the feedback dialog; the lesson is reported done on both sides
        idle(400);
        waitFor("feedback dialog", () -> play.getSupportFragmentManager().findFragmentByTag("feedback") != null);
        // The local totals are updated asynchronously after the end, so poll for the expected
        // delta.
        waitFor("totals grown", () -> SyncManager.getInstance().getTraining(app).cals == calsBefore + 45);
        JsonObject online = SyncTest.online(UserPrefs.getUid(app));
        assertEquals(45, online.getAsJsonObject("training").get("calorie").getAsInt());
        assertEquals("1", online.getAsJsonArray("history").get(0).getAsJsonObject().get("lesson_id").getAsString());
        View feedback = ((androidx.fragment.app.DialogFragment) play.getSupportFragmentManager().findFragmentByTag("feedback")).getView();
        feedback.findViewById(R.id.btn_great).performClick();
        // Tapping a feedback button sets result code 100 and finishes the player.
        assertEquals(100, shadowOf(play).getResultCode());
        assertTrue(play.isFinishing());
        // Profile lists the lesson in the history
        MainActivity main = launch(MainActivity.class, new Intent(app, MainActivity.class).putExtra("fragment_index", "2"));
        View mroot = main.getWindow().getDecorView();
        waitFor("profile history", () -> "Morning Wake-up".equals(text(mroot, R.id.course_title)));
    }

    @Test
    public void previewStopsAtThePaywallUntilTheUserIsVip() {
        // logged out, try-see lesson 2: the login bar, then the paywall after item index 4
        ActivityController<PlayActivity> c = openAndPlay("2", "true");
        PlayActivity play = c.get();
        View root = play.getWindow().getDecorView();
        List<BaseItem> items = PlayerManager.getPlayer().getItems();
        assertTrue(find(root, R.id.preview_subscribe) != null);
        // Sum, in milliseconds, of the durations of items 0 to 4. The player is idled to two
        // seconds before the end of item 4. For example, 62000 ms gives 62 − 2 = 60 seconds, so
        // item 4 is still playing. Integer division truncates any part second.
        long upToIndex4 = 0;
        for (int i = 0; i <= 4; i++) upToIndex4 += items.get(i).getDuration();
        idle((int) (upToIndex4 / 1000) - 2);
        assertEquals(((VideoItem) items.get(4)).getName(), text(root, R.id.widget_progress_textview));
        // Five more seconds pass the end of item 4, where a preview stops at the paywall.
        idle(5);
        assertTrue(find(root, R.id.preview_finish_subscribe_btn) != null);
        // Even after two idle minutes the rest after item 4 never appears, so playback is held at
        // the paywall.
        idle(120);
        assertEquals(null, find(root, R.id.rest_layout));
        // logging in from the paywall does not lift it for a user who is not VIP
        find(root, R.id.preview_finish_login_btn).performClick();
        waitFor("login screen", () -> shadowOf(play).peekNextStartedActivity() != null);
        // Pausing mirrors the login screen covering the player, which must stay alive and not
        // finish.
        c.pause();
        assertTrue(!play.isFinishing());
        SyncTest.login(follow(play, LoginActivity.class), "13900000802");
        // Resuming makes the player check the user again. The user is logged in but not VIP, so
        // the login button goes while the subscribe button and the block remain.
        c.resume();
        idle(120);
        assertTrue(find(root, R.id.preview_finish_subscribe_btn) != null);
        assertEquals(null, find(root, R.id.preview_finish_login_btn));
        assertEquals(null, find(root, R.id.rest_layout));
        // subscribe from the paywall; once the order is paid and the app knows it, the lesson goes on
        find(root, R.id.preview_finish_subscribe_btn).performClick();
        waitFor("pay screen", () -> shadowOf(play).peekNextStartedActivity() != null);
        // The player is paused while the payment screen is in front, as in the app.
        c.pause();
        PaymentActivity pay = follow(play, PaymentActivity.class);
        waitFor("products", () -> ((TextView) pay.findViewById(R.id.tvPrice)).length() > 0);
        String uid = UserPrefs.getUid(play);
        pay.findViewById(R.id.btnPay).performClick();
        waitFor("order", () -> server.lastOrderId(uid) != null);
        // The test server marks the order paid; the app learns of it only through the auth check
        // below.
        assertTrue(server.markOrderPaid(server.lastOrderId(uid)));
        boolean[] known = {false};
        // checkAuth refreshes the membership state and reports through the callback, so a flag
        // array collects the result.
        UserPrefs.checkAuth(pay, ok -> known[0] = ok);
        waitFor("vip", () -> known[0] && UserPrefs.isFormalUser(play));
        // On resume the player sees the VIP status, removes the paywall and continues.
        c.resume();
        assertEquals(null, find(root, R.id.preview_finish_subscribe_btn));
        // Two seconds reach the rest that follows item 4.
        idle(2);
        assertTrue(find(root, R.id.rest_layout) != null);
    }

    /** The player's count widget as one follows another: each count starts afresh. */
    @Test
    public void countWidgetsStartAfresh() throws Exception {
        // A bare activity is enough to host the widget view and the sound player.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SoundPlayer sound = SoundPlayer.getInstance(host);
        PlayerWidgetView widgets = new PlayerWidgetView(host);
        DonutProgress ring = widgets.findViewById(R.id.widget_progress);
        // a count cut off by a timer after one beat, then a count of three beats
        widgets.playWidget(new CountNumberWidget(new JSONObject("{type:count_number,duration:6000,count_rhythm:[100,5000]}")), "a", sound);
        idle(1);
        widgets.playWidget(new CountDownTimeWidget(new JSONObject("{type:count_down_time,duration:3000}")), "b", sound);
        widgets.playWidget(new CountNumberWidget(new JSONObject("{type:count_number,duration:2000,count_rhythm:[100,200,300]}")), "c", sound);
        // The ring's maximum must come from the new widget's three rhythm entries, not from the
        // interrupted count.
        assertEquals(3, ring.getMax());
        // after a count that ran to its end, the next one shows 0
        idle(3);
        widgets.playWidget(new CountNumberWidget(new JSONObject("{type:count_number,duration:2000,count_rhythm:[1000]}")), "d", sound);
        List<String> drawn = new ArrayList<>();
        ring.layout(0, 0, 90, 90);
        // A Canvas subclass records every string passed to drawText; the first one is the count
        // the ring shows.
        ring.draw(new Canvas(Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String t, float x, float y, Paint p) { drawn.add(t); }
        });
        assertEquals("0", drawn.get(0));
    }

    @Test
    public void aCountdownStartedAgainAfterAPauseRunsItsWholeDuration() {
        // A countdown whose full time left is 1000 ms.
        CountdownTimer timer = new CountdownTimer(1000, 100, true) {
            @Override public void onTick(long millisUntilFinished) { }
            @Override public void onFinish() { }
            @Override public void onStop() { }
        };
        timer.start();
        // After 400 ms the timer is part-way through. Pause, resume, cancel and start must bring
        // it back to the full 1000 ms rather than the roughly 600 ms left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        timer.pause();
        timer.resume();
        timer.cancel();
        timer.start();
        assertEquals(1000, timer.getTimeLeft());
    }

    /**
     * Returns null when the view is not shown. Otherwise it assumes the view is a TextView.
     */
    static String text(View root, int id) {
        View v = find(root, id);
        return v == null ? null : ((android.widget.TextView) v).getText().toString();
    }

    /**
     * Advances Robolectric's main looper clock, running every task posted for that span, so player
     * timers move in virtual time.
     */
    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
