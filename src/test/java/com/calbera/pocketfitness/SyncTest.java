/*
 * Checks that favourites, lesson history and training totals saved on one install come back from
 * the server once local tables and preferences are wiped and the same phone logs in again. It also
 * checks that removals and clears reach the server and the screens. The test registers itself on
 * the app's EventBus, and onSync collects each SyncManager event into a synchronized list. It
 * unregisters in finally so later tests never receive events. login and online are static, so
 * other tests can reuse them.
 */
package com.calbera.pocketfitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.calbera.pocketfitness.cache.SyncManager;
import com.calbera.pocketfitness.db.DbUtils;
import com.calbera.pocketfitness.db.model.LessonCollectionModel;
import com.calbera.pocketfitness.db.model.LessonHistoryModel;
import com.calbera.pocketfitness.ui.activity.LoginActivity;
import com.calbera.pocketfitness.ui.activity.MainActivity;
import com.calbera.pocketfitness.utils.EventBusHolder;
import com.calbera.pocketfitness.utils.UserPrefs;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

/** J45: favourites, history and training totals follow the server across installs. */
public class SyncTest extends AppTestBase {

    /** Logs in by phone code through LoginActivity, as a user does (login runs SyncManager.sync). */
    static void login(String mobile) {
        // LoginActivity is started from the application context, as a fresh entry.
        login(launch(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)), mobile);
    }

    /**
     * Overload for a LoginActivity already on screen. After enterCode, it clicks phone login and
     * polls until UserPrefs reports a user.
     */
    static void login(LoginActivity login, String mobile) {
        Context app = RuntimeEnvironment.getApplication();
        enterCode(login, mobile);
        login.findViewById(R.id.phone_login).performClick();
        waitFor("login", () -> UserPrefs.isLoggedIn(app));
    }

    /** What the server holds for the user (GET /api/mobi/user/online). */
    static JsonObject online(String uid) {
        // Returns the response's data object. A non-JSON or non-object reply throws here.
        return JsonParser.parseString(serverGet("api/mobi/user/online?uid=" + uid)).getAsJsonObject().getAsJsonObject("data");
    }

    /**
     * Synchronized because events may be posted from a thread other than the test's.
     */
    final List<SyncManager.SyncEvent> events = java.util.Collections.synchronizedList(new ArrayList<>());

    @Subscribe
    public void onSync(SyncManager.SyncEvent e) {
        events.add(e);
    }

    private static List<String> ids(List<?> rows) {
        List<String> out = new ArrayList<>();
        // Rows must be one of the two models. Any other type throws ClassCastException.
        for (Object r : rows) out.add(r instanceof LessonCollectionModel ? ((LessonCollectionModel) r).lessonId : ((LessonHistoryModel) r).lessonId);
        return out;
    }

    @Test
    public void userDataFollowsTheServerAcrossInstalls() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SyncManager sync = SyncManager.getInstance();
        // Registering before any login means events posted during the sync are captured.
        EventBusHolder.getEventBus().register(this);
        try {
            // first install: favourite lesson 3, finish lesson 1
            login("13900000601");
            String uid = UserPrefs.getUid(app);
            // These writes complete asynchronously, hence the waitFor. cals above zero shows
            // reportLessonDone updated the totals.
            sync.addCollection(app, "3");
            sync.addHistory(app, "1");
            sync.reportLessonDone(app, "1");
            waitFor("favourite and history saved", () -> sync.findCollection(app, "3") != null
                    && ids(sync.getHistory(app)).contains("1") && sync.getTraining(app).cals > 0);

            // fresh install of the same user: empty tables and prefs, then log in
            DbUtils.deleteAll(LessonCollectionModel.class);
            // Emptying both tables and the preferences file mimics a new install. The uid check
            // below shows the same user came back.
            DbUtils.deleteAll(LessonHistoryModel.class);
            app.getSharedPreferences("mySharedPreferences", Context.MODE_PRIVATE).edit().clear().commit();
            // Main is built before the login, so the history can only reach Profile through the
            // sync's events.
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                    new Intent(app, MainActivity.class).putExtra("fragment_index", "2")).setup();
            // the Profile tab stays on screen: only the sync's events can bring the history to it
            login("13900000601");
            assertEquals(uid, UserPrefs.getUid(app));
            View root = main.get().getWindow().getDecorView();
            waitFor("history on Profile", () -> "Morning Wake-up".equals(PlayTest.text(root, R.id.course_title)));
            // Comparing equal to ["1"] also shows the sync added no duplicate history rows.
            waitFor("synced", () -> sync.findCollection(app, "3") != null && ids(sync.getHistory(app)).equals(List.of("1")));
            JsonObject training = online(uid).getAsJsonObject("training");
            // Local calories must equal the server's calorie value, and cycles must equal the
            // server's duration value.
            waitFor("totals", () -> sync.getTraining(app).cals == training.get("calorie").getAsLong());
            assertEquals(training.get("duration").getAsLong(), sync.getTraining(app).cycles);

            // remove the favourite (as the details toolbar does) and clear the history on Profile:
            // both sides empty, screens told
            events.clear();
            sync.removeCollection(app, "3");
            waitFor("removed", () -> sync.findCollection(app, "3") == null);
            main.get().findViewById(R.id.profile_history_clean).performClick();
            // Idling adds the confirm dialog before it is looked up by tag.
            shadowOf(Looper.getMainLooper()).idle();
            ((androidx.fragment.app.DialogFragment) main.get().getSupportFragmentManager().findFragmentByTag("clear_history"))
                    .getView().findViewById(R.id.choose_dialog_ok).performClick();
            // find returns null once the history layout has been removed from Profile.
            waitFor("history gone from Profile", () -> PlayTest.find(root, R.id.profile_history_layout) == null);
            assertTrue(sync.getHistory(app).isEmpty());
            // Exactly two events were posted: one for the favourite removal and one for the
            // history clear.
            assertEquals(2, events.size());
            assertEquals(0, online(uid).getAsJsonArray("collection").size());
            assertEquals(0, online(uid).getAsJsonArray("history").size());

            // reset the training totals: listeners are told of a clear, not a save
            events.clear();
            sync.clearTraining(app);
            // The event is read without waiting, so it must be delivered before clearTraining
            // returns.
            assertEquals(SyncManager.ACTION_CLEAR, events.get(0).action);
            assertEquals(0, sync.getTraining(app).cals);
        } finally {
            // Runs even when an assertion fails, so this instance never stays registered.
            EventBusHolder.getEventBus().unregister(this);
        }
    }
}
