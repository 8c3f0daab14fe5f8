/*
 * Drives lesson screens end to end against the test server: lesson details, favourites, course
 * downloads, the cache directory choice and the lists opened from router strings. Screens are
 * opened through `open`, which records each controller in the static `opened` list so `leave` can
 * pause the ones still running after each test. `freshBusAndNotice` nulls two static singletons
 * before each test. Navigation follows one pattern: a route or tap makes the app start an
 * activity, `started` picks up that intent, and `next` or `route` builds and sets up the screen.
 * Finders such as `shows` and `scriptLoaded` poll through `waitFor` because server answers and
 * routing arrive on other threads. `tap` and `pause` advance the main looper between steps.
 */
package com.calbera.pocketfitness;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calbera.pocketfitness.http.ApiClient;
import com.calbera.pocketfitness.http.CourseDownloadManager;
import com.calbera.pocketfitness.http.ResultCallback;
import com.calbera.pocketfitness.model.PayStatus;
import com.calbera.pocketfitness.model.WxOrder;
import com.calbera.pocketfitness.ui.activity.*;
import com.calbera.pocketfitness.utils.AppRouter;
import com.calbera.pocketfitness.utils.AppUtils;
import com.calbera.pocketfitness.utils.CacheDirManager;
import com.calbera.pocketfitness.utils.PlayerManager;
import com.calbera.pocketfitness.utils.RoundedCornersTransformation;
import com.calbera.pocketfitness.utils.UserPrefs;
import com.calbera.pocketfitness.widget.VideoTopSheetDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import rx.observers.TestSubscriber;

/** J22–J24, J32–J37: lesson details, favourites, course download, and the lists reached by router strings. */
public class LessonsTest extends AppTestBase {
    /**
     * Static and shared by every test in the class; cleared after each test once its screens are
     * paused.
     */
    static final List<ActivityController<?>> opened = new ArrayList<>();

    /** As a new process: screens that other tests left resumed are off the event bus, no notice is showing. */
    @Before
    public void freshBusAndNotice() throws Exception {
        for (String f : new String[]{"com.calbera.pocketfitness.utils.EventBusHolder.eventBus",
                "com.calbera.pocketfitness.widget.VideoTopSheetDialog.instance"}) {
            // Each entry is split at its last dot into a class name and a field name, so
            // "EventBusHolder.eventBus" loads EventBusHolder and finds eventBus; setting it on a
            // null target works only because both fields are static.
            Field field = Class.forName(f.substring(0, f.lastIndexOf('.'))).getDeclaredField(f.substring(f.lastIndexOf('.') + 1));
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Screens left resumed would stay on the shared event bus for the next test. */
    @After
    public void leave() {
        // Screens that are already finishing are skipped, since pausing them again is not needed.
        for (ActivityController<?> c : opened) if (!c.get().isFinishing()) c.pause();
        opened.clear();
    }

    static <T extends Activity> ActivityController<T> open(Intent intent, Class<T> type) {
        // setup() takes the activity through create, start and resume, so it is live and bound
        // when returned.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c;
    }

    /** The next activity the app starts (routes pass ARouter's interceptors on another thread). */
    static Intent started(Activity from, Class<? extends Activity> type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] n = new Intent[1];
        // The activity's own queue is checked first and the application's only if that is empty,
        // or always when `from` is null; the assignment inside the condition keeps the intent
        // found on the pass that succeeds.
        waitFor("a started " + type.getSimpleName(), () -> (from != null && (n[0] = shadowOf(from).getNextStartedActivity()) != null)
                || (n[0] = shadowOf(app).getNextStartedActivity()) != null);
        // Fails if the app started some other screen first, since only the next started intent is
        // examined.
        assertEquals(type.getName(), n[0].getComponent().getClassName());
        return n[0];
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        // The intent is consumed by `started`, so a second call for the same navigation waits for
        // a new start.
        return open(started(from, type), type).get();
    }

    /** Opens a server router string as the app does (AppRouter.navigateToUrl). */
    static <T extends Activity> ActivityController<T> route(String router, Class<T> type) {
        AppRouter.navigateToUrl(RuntimeEnvironment.getApplication(), router);
        // Lets the routing work posted to the main looper run before looking for the started
        // intent.
        pause();
        return open(started(null, type), type);
    }

    /** A user's pause between taps: AppRouter.navigateToUrl ignores a route within 500 ms of the last. */
    static void pause() {
        // 600 ms clears the 500 ms window with 100 ms to spare, and runs every main-looper task
        // due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A shown text view with this text (lists scrolled to it), once the server's answer is bound. */
    static View shows(Activity a, String text) {
        View[] hit = new View[1];
        // The lookup runs again on each poll, so text bound after a network answer is found once
        // it appears.
        waitFor("\"" + text + "\" on " + a.getClass().getSimpleName(), () -> (hit[0] = findText(a.getWindow().getDecorView(), text)) != null);
        return hit[0];
    }

    static View findText(View v, String text) {
        // Only visible TextViews match, and the comparison ignores case, so "plank" would match
        // "Plank".
        if (v instanceof TextView && v.isShown() && text.equalsIgnoreCase(((TextView) v).getText().toString())) return v;
        // A hidden group stops the search, so text inside a collapsed area is never returned.
        if (!(v instanceof ViewGroup) || !v.isShown()) return null;
        ViewGroup g = (ViewGroup) v;
        // A RecyclerView is walked once per adapter item; any other group is walked once. With 12
        // items the children are searched 12 times, once after each scroll, so off-screen rows get
        // bound and checked; with 0 items nothing inside it is searched.
        int pages = g instanceof RecyclerView && ((RecyclerView) g).getAdapter() != null ? ((RecyclerView) g).getAdapter().getItemCount() : 1;
        for (int p = 0; p < pages; p++) {
            if (g instanceof RecyclerView) {
                ((RecyclerView) g).scrollToPosition(p);
                // Measuring and laying out at its current size makes the scroll take effect now,
                // so the children read below belong to position p.
                g.measure(View.MeasureSpec.makeMeasureSpec(g.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(g.getHeight(), View.MeasureSpec.EXACTLY));
                g.layout(g.getLeft(), g.getTop(), g.getRight(), g.getBottom());
            }
            for (int i = 0; i < g.getChildCount(); i++) {
                // Depth-first: the first match in child order is returned.
                View hit = findText(g.getChildAt(i), text);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    /** Taps the view, or the nearest parent that listens for taps, and gives that back. */
    static View tap(View v) {
        pause();
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        // The pause after the click lets posted work run, and the one before it keeps the tap
        // clear of AppRouter's 500 ms window.
        pause();
        return v;
    }

    static void opensLesson(Activity from, String lessonId) {
        // Reads the lessonId field of the LessonDetailsActivity that the last tap started.
        assertEquals(lessonId, next(from, LessonDetailsActivity.class).lessonId);
    }

    /** Logs in on the login screen the app opened, as a user types it. */
    static void logIn(LoginActivity login, String mobile) {
        enterCode(login, mobile);
        pause();
        // The phone login button is pressed only after the pause, so work queued while typing has
        // run.
        login.findViewById(R.id.phone_login).performClick();
        // A finishing login screen is taken as a completed login.
        waitFor("login", login::isFinishing);
    }

    /** The user pays an order (the billing stand-in pays only when the test says so), confirmed as PaymentActivity does. */
    static void becomeMember(Context ctx) {
        AtomicReference<String> order = new AtomicReference<>();
        // "vip_month" is the product asked for; the order number arrives on success.
        ApiClient.getInstance().fetchWxOrder("vip_month", new ResultCallback<WxOrder>() {
            @Override public void onSuccess(WxOrder o) { order.set(o.outTradeNo); }
        });
        waitFor("order", () -> order.get() != null);
        // The test server must know the order and mark it paid; otherwise the status check could
        // not report success.
        assertTrue(server.markOrderPaid(order.get()));
        ApiClient.getInstance().fetchWxPayStatus(UserPrefs.getUid(ctx), order.get(), new ResultCallback<PayStatus>() {
            // Only a successful status makes the user a member: formal is set to 1 and the expiry
            // is stored.
            @Override public void onSuccess(PayStatus s) { if (s.success) { UserPrefs.setFormal(ctx, 1); UserPrefs.setVipOverTime(ctx, s.overTime); } }
        });
        // Waits on the stored membership rather than the callback, so failure shows as a timeout.
        waitFor("member", () -> UserPrefs.isMember(ctx));
    }

    /** The days (lesson ids, 0 = rest) of the stand-in's first plan, 201, which a test changes for a while to give the app another answer. */
    static List<Integer> firstPlanDays() {
        // Walks server.cat.d.plans by reflection and returns the live days list of plan 201, so
        // any change made to it alters the next answer and must be undone.
        List<?> plans = ReflectionHelpers.getField(ReflectionHelpers.getField(ReflectionHelpers.getField(server, "cat"), "d"), "plans");
        return ReflectionHelpers.getField(plans.get(0), "days");
    }

    static boolean serverHasFavourite(String uid, String lessonId) {
        // The match includes the closing quote, so lesson "3" does not match a favourite for
        // lesson "31".
        return serverGet("api/mobi/user/online?uid=" + uid).contains("\"lesson_id\":\"" + lessonId + "\"");
    }

    /** The play button once the lesson's player script has arrived. */
    static View scriptLoaded(LessonDetailsActivity details, String lessonId) {
        // Ready only when the global player belongs to this lesson and the play button exists; a
        // player left from an earlier lesson does not count.
        waitFor("player script", () -> PlayerManager.getPlayer() != null && lessonId.equals(PlayerManager.getPlayer().getLessonId())
                && details.findViewById(R.id.btn_detail_progress) != null);
        return details.findViewById(R.id.btn_detail_progress);
    }

    @Test
    public void lessonDetailsShowExercisesAndExpandOne() {
        // The main screen opens on Workout, where this lesson is listed.
        MainActivity main = open(new Intent(), MainActivity.class).get();
        tap(shows(main, "Morning Wake-up"));                             // a lesson on Workout
        LessonDetailsActivity details = next(main, LessonDetailsActivity.class);
        shows(details, "A gentle full-body start for the day.");
        assertEquals("Morning Wake-up", text(details.getWindow().getDecorView(), R.id.base_toolbar_title));
        // The exercise clip is deleted first, so its reappearance shows that expanding the row
        // downloaded it.
        File video = AppUtils.getCacheFile(details, server.getBaseUrl() + "media/clip_b.mp4");
        video.delete();
        View row = tap(shows(details, "Arm Circles"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.hide_area).getVisibility());
        // Tips are numbered "1." and "2." and joined by newlines.
        assertEquals("1.Keep the arms straight.\n2.Make the circles bigger over time.", text(row, R.id.hide_action_content));
        waitFor("exercise video cached", video::exists);
        tap(row);
        // A second tap on the same row collapses it.
        assertEquals(View.GONE, row.findViewById(R.id.hide_area).getVisibility());

        View plank = shows(details, "Plank");
        while (!plank.hasOnClickListeners()) plank = (View) plank.getParent();
        ((LessonDetailsActivity.ExerciseViewHolder) plank.getTag()).exercise.tips.clear();  // an exercise without tips
        tap(plank);
        assertEquals(View.VISIBLE, plank.findViewById(R.id.hide_area).getVisibility());
        // With no tips the hidden area still opens, with empty text.
        assertEquals("", text(plank, R.id.hide_action_content));
    }

    @Test
    public void favouriteNeedsLoginThenMembershipAndIsRemovedAgain() {
        ActivityController<LessonDetailsActivity> c = route("/app/details?lesson_id=3&locked=false&trysee=false", LessonDetailsActivity.class);
        LessonDetailsActivity details = c.get();
        View fav = details.findViewById(R.id.base_toolbar_right_icon);
        // Not yet logged in, so the tap opens the login screen.
        fav.performClick();
        logIn(next(details, LoginActivity.class), "13900000701");
        // Pausing and resuming makes the screen read the new login state.
        c.pause().resume();
        fav.performClick();
        next(details, PaymentActivity.class).finish();                   // not a member: sent to pay, adds nothing
        String uid = UserPrefs.getUid(details);
        // The refused tap must not have reached the server.
        assertFalse(serverHasFavourite(uid, "3"));

        becomeMember(details);
        fav.performClick();
        waitFor("added on the server", () -> serverHasFavourite(uid, "3"));
        Object[] notice = new Object[1];
        // The added notice is a fragment found by its tag, kept to compare after the screen
        // closes.
        waitFor("added notice", () -> (notice[0] = details.getFragmentManager().findFragmentByTag("VideoTopSheetNotice")) != null);

        fav.performClick();                                              // now a favourite: confirm the removal
        // Idling shows the confirmation dialog before its OK button is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_dialog_ok).performClick();
        // The toast text comes from the removed string resource.
        waitFor("removed toast", () -> details.getString(R.string.removed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(serverHasFavourite(uid, "3"));
        details.finish();
        c.pause().stop().destroy();                                      // the notice does not keep the closed screen
        // After destroy, the static notice instance no longer refers to the notice this screen
        // showed.
        assertNotSame(notice[0], VideoTopSheetDialog.getInstance());
    }

    @Test
    public void playChecksTheCourseMd5DownloadsWithProgressThenOpensThePlayer() throws Exception {
        LessonDetailsActivity details = route("/app/details?lesson_id=4&locked=false&trysee=false", LessonDetailsActivity.class).get();
        View play = scriptLoaded(details, "4");
        Map<String, String> media = PlayerManager.getPlayer().getResources();
        assertFalse(media.isEmpty());
        // Every resource of the script is deleted, so the play tap must fetch all of them.
        for (String url : media.keySet()) AppUtils.getCacheFile(details, url).delete();
        File spoilt = AppUtils.getCacheFile(details, media.keySet().iterator().next());
        // The first resource gets wrong content, so only an md5 check, not an existence check,
        // makes it download again.
        Files.write(spoilt.toPath(), "not the file".getBytes());        // a cached file whose md5 no longer matches

        play.performClick();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        Drawable download = details.getDrawable(R.drawable.ic_download);
        boolean progressShown = false;
        long end = System.currentTimeMillis() + 15000;
        // The loop stops when the player screen starts or after 15 s, whichever comes first.
        while (shadowOf(details).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            // Running one task at a time lets the button background be seen between tasks instead
            // of only the final state.
            if (looper.isIdle()) Thread.sleep(10); else looper.runOneTask();   // one main-thread step at a time
            // The shared constant state identifies the download drawable even though getDrawable
            // returns a new object.
            progressShown |= play.getBackground().getConstantState() == download.getConstantState();
        }
        assertTrue("download progress shown", progressShown);
        for (Map.Entry<String, String> e : media.entrySet())
            assertEquals(e.getKey(), e.getValue(), AppUtils.fileMd5(AppUtils.getCacheFile(details, e.getKey())));
        Intent player = started(details, PlayActivity.class);
        assertEquals("4", player.getStringExtra("ARG_LESSONID"));
        assertFalse(player.getBooleanExtra("ARG_IS_PREVIEW", true));
        // Checking again after the download must complete without error, showing nothing is left
        // to fetch.
        TestSubscriber<Boolean> check = new TestSubscriber<>();       // all cached and matching: completes, and only that
        CourseDownloadManager.checkResources(details, PlayerManager.getPlayer()).unsafeSubscribe(check);
        check.assertCompleted();
        check.assertNoErrors();
    }

    @Test
    public void aFileThatFailsLeavesTheQueueGoingAndLeavingStopsItsRetries() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        String rest = server.getBaseUrl() + "media/rest.png";
        File restFile = AppUtils.getCacheFile(ctx, rest);
        restFile.delete();
        Map<String, String> urls = new LinkedHashMap<>();
        // LinkedHashMap keeps insertion order, so the five missing files are queued before the one
        // the server has.
        for (int i = 0; i < 5; i++) urls.put(server.getBaseUrl() + "media/gone" + i + ".png", "");   // files the server lacks
        urls.put(rest, "");
        CourseDownloadManager.create(ctx, new CourseDownloadManager.DownloadListener()).download(urls);
        // The last file arriving shows five failures did not halt the queue.
        waitFor("the sixth file after five failed", restFile::exists);

        // the first attempt fails (a folder stands where the file goes) as the screen closes: no retry follows
        assertTrue(restFile.delete() && restFile.mkdir());
        CourseDownloadManager left = CourseDownloadManager.create(ctx, new CourseDownloadManager.DownloadListener());
        left.download(Map.of(rest, ""));
        Thread.sleep(500);                                      // its failure waits for the main thread
        // Cancelling after the failure, while its retry would still be pending, stands for leaving
        // the screen.
        left.cancelAll();
        // Removing the folder lets a later retry write the file, which the final assertion would
        // then see.
        assertTrue(restFile.delete());
        settle(1000);                                           // late answers
        assertFalse(restFile.exists());
    }

    @Test
    public void anUnwritableCacheDirGivesWayToTheNextAndCornersKeepTheirRadius() {
        Context ctx = RuntimeEnvironment.getApplication();
        // External storage is reported mounted, so the external cache directory becomes a
        // candidate.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CacheDirManager dirs = new CacheDirManager(ctx);
        dirs.refresh();
        // A directory with the name journal.tmp occupies the external cache, so the manager must
        // fall back to the internal cache directory.
        assertTrue(new File(ctx.getExternalCacheDir(), "journal.tmp").mkdirs());   // no file can be written there
        assertEquals(ctx.getCacheDir(), dirs.getWritableCacheDir());

        RoundedCornersTransformation small = new RoundedCornersTransformation(ctx, 3);
        String id = small.getId();
        // A second transformation with another radius is built only to show it does not change the
        // first one's id.
        new RoundedCornersTransformation(ctx, 10);
        assertEquals(id, small.getId());
    }

    @Test
    public void aScheduleLessonWhoseDayHasNotComeDoesNotStart() {
        // canDo is false and the source is ScheduleActivity, so this lesson's day has not come.
        AppRouter.navigateToDetailsWithCanDo(RuntimeEnvironment.getApplication(), "1", false, "ScheduleActivity");
        LessonDetailsActivity details = next(null, LessonDetailsActivity.class);
        scriptLoaded(details, "1").performClick();
        // Two seconds lets any start the tap might post run before checking that none happened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(details.getString(R.string.courser_not_start), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(details).getNextStartedActivity());
    }

    @Test
    public void allLessonsShowTheServersTabsAndOpenALesson() {
        AllLessonActivity all = route("/app/alllesson", AllLessonActivity.class).get();
        shows(all, "HIIT");
        tap(shows(all, "Morning Wake-up"));
        // Morning Wake-up is lesson 1.
        opensLesson(all, "1");
    }

    @Test
    public void actionLibraryNeedsLoginAndMembershipThenPlaysAnAction() {
        Application app = RuntimeEnvironment.getApplication();
        AppRouter.navigateToUrl(app, "/app/library");
        // The library route sends a logged-out user to log in first.
        LoginActivity login = next(null, LoginActivity.class);
        logIn(login, "13900000702");
        next(login, PaymentActivity.class).finish();                     // logged in, not a member: the pay screen instead
        becomeMember(app);
        // Keeps the next route from being dropped within 500 ms of the previous one.
        pause();
        ActionLibraryActivity library = route("/app/library", ActionLibraryActivity.class).get();
        shows(library, "Upper body");
        File video = AppUtils.getCacheFile(library, server.getBaseUrl() + "media/clip_b.mp4");
        video.delete();
        tap(shows(library, "Arm Circles"));
        // The library numbers tips with "、" where the details screen uses ".", so the same tips
        // appear differently.
        shows(library, "1、Keep the arms straight.\n2、Make the circles bigger over time.");
        waitFor("action video cached", video::exists);
    }

    // a short screen: a row below an open video row is first bound there when scrolled to
    @Test
    @Config(qualifiers = "h160dp")
    public void actionLibraryRowBelowAnOpenVideoShowsItsOwnAction() {
        // Logs in directly rather than through the login screen.
        SyncTest.login("13900000704");
        becomeMember(RuntimeEnvironment.getApplication());
        ActionLibraryActivity library = route("/app/library", ActionLibraryActivity.class).get();
        tap(shows(library, "Push-up"));
        View arms = tap(shows(library, "Arm Circles"));                  // below Push-up's video: closes it
        // The second tap opens Arm Circles itself.
        tap(arms);
        shows(library, "1、Keep the arms straight.\n2、Make the circles bigger over time.");
        tap(arms);
        // The two clicks with no pause between them open and close the row before its video row is
        // bound, which must not throw.
        arms.performClick();
        arms.performClick();                                             // closed before its video row is bound
    }

    @Test
    public void knowledgeTipsOpenTheirRouter() {
        TipsActivity tips = route("/app/tips", TipsActivity.class).get();
        tap(shows(tips, "Slow or fast reps?"));
        opensLesson(tips, "3");
    }

    @Test
    public void lessonGroupAndTagListsOpenALesson() {
        LessonMoreActivity group = route("/app/lessonmore?lesson_more_id=401", LessonMoreActivity.class).get();
        shows(group, "Quick workouts");
        tap(shows(group, "Evening Stretch"));
        opensLesson(group, "6");
        TagActivity tag = route("/app/tag?tid=2&name=HIIT", TagActivity.class).get();
        shows(tag, "HIIT");
        tap(shows(tag, "Leg Day Basics"));
        opensLesson(tag, "4");
    }

    @Test
    public void subjectsListTheirLessons() {
        SubjectListActivity subjects = route("/app/subject", SubjectListActivity.class).get();
        tap(shows(subjects, "Burn it off"));
        SubjectItemActivity subject = next(subjects, SubjectItemActivity.class);
        tap(shows(subject, "Fat Burn HIIT"));
        opensLesson(subject, "2");
    }

    @Test
    public void planListOpensAPlanWhoseAddNeedsLoginAndRepeatsShowTheServersMessage() {
        PlanListActivity plans = route("/app/plan", PlanListActivity.class).get();
        tap(shows(plans, "7-Day Beginner Plan"));
        // The plan screen is opened by hand to keep its controller for the resume below.
        ActivityController<PlanItemActivity> c = open(started(plans, PlanItemActivity.class), PlanItemActivity.class);
        PlanItemActivity plan = c.get();
        shows(plan, "One easy week to build the habit.");
        // A day's lesson card is tappable from the plan.
        tap(shows(plan, "Core Builder"));                                // a day's lesson
        opensLesson(plan, "3");
        // Adding a plan needs a login, so this tap opens the login screen.
        plan.findViewById(R.id.btnAdd).performClick();
        logIn(next(plan, LoginActivity.class), "13900000703");
        // Pausing and resuming makes the screen read the new login state.
        c.pause().resume();
        plan.findViewById(R.id.btnAdd).performClick();
        waitFor("added", () -> plan.getSupportFragmentManager().findFragmentByTag("AddPlanSuccessDialog") != null);
        // The success dialog is removed at once so it is gone before the repeat add.
        plan.getSupportFragmentManager().beginTransaction()
                .remove(plan.getSupportFragmentManager().findFragmentByTag("AddPlanSuccessDialog")).commitNow();
        plan.findViewById(R.id.btnAdd).performClick();
        // Adding the same plan again is refused, and the dialog shows the server's message.
        waitFor("refused", () -> plan.getSupportFragmentManager().findFragmentByTag("AddPlanFailureDialog") != null);
        assertEquals("This plan is already in your schedules",
                text(plan.getSupportFragmentManager().findFragmentByTag("AddPlanFailureDialog").getView(), R.id.tvContent));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aPlansLastLoneLessonShowsOneCard() throws Exception {
        List<Integer> days = firstPlanDays();
        // With five lessons in rows of two, the plan has three lesson rows and the last holds one
        // lesson.
        days.add(2);                                                     // a fifth lesson: the last row holds one
        try {
            PlanItemActivity plan = route("/app/planitem?pid=201", PlanItemActivity.class).get();
            shows(plan, "One easy week to build the habit.");
            RecyclerView list = plan.findViewById(R.id.list);
            RecyclerView.Adapter<RecyclerView.ViewHolder> rows = list.getAdapter();
            // Two positions before the end is the last lesson row, since the closing title follows
            // it.
            int last = rows.getItemCount() - 2;                          // before the closing title
            RecyclerView.ViewHolder holder = rows.createViewHolder(list, rows.getItemViewType(last));
            rows.bindViewHolder(holder, last - 1);                       // a two-lesson row's holder ...
            // Binding the same holder twice imitates recycling; the second card slot left from the
            // full row must be hidden.
            rows.bindViewHolder(holder, last);                           // ... recycled for the last row
            assertEquals(View.INVISIBLE, holder.itemView.findViewById(R.id.fl_root1).getVisibility());
        } finally {
            // Removing the added lesson in finally restores plan 201 even when an assertion fails.
            days.remove(days.size() - 1);
        }
    }
}
