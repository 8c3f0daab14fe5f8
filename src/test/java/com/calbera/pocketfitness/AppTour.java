/*
 * Walks the whole app once as a user would and saves a screenshot of each screen reached, rather
 * than asserting behaviour. It collects every failure along the way and fails only if no screen
 * was captured. A stack of ActivityControllers stands for the back stack. open pushes and starts
 * an activity, back pops it and resumes the one below, and follow turns the next intent the app
 * started into an open. Every action goes through step, which records a throw in failures, prints
 * new warning logs and lets the walk continue. settle advances the paused main looper in 100 ms
 * slices while real time passes, so background answers and timed UI can arrive.
 */
package com.calbera.pocketfitness;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.*;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.*;
import android.view.View.MeasureSpec;

import java.io.*;
import java.time.Duration;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import stubserver.BackendServer;

/**
 * The start command (`mvn -B -q -Pstart test`, not in `mvn test`): starts the backend stand-in on 127.0.0.1:18080,
 * runs the app from its launcher activity (manifest's Application) and walks it as a user would, writing a PNG of
 * each screen to target/screens/. Classes not in the build are skipped with a note; runtime failures are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class AppTour {
    /**
     * Activity classes are looked up by this prefix plus the simple name from TAPS.
     */
    private static final String PKG = "com.calbera.pocketfitness.ui.activity.";
    private static final File OUT = new File("target/screens");
    /** {main tab, view id to tap, activity expected, optional id to tap there}. */
    private static final String[][] TAPS = {
            {"0", "schedule_btn", "QAActivity"},
            {"2", "profile_login_or_logout", "LoginActivity"},
            {"2", "profile_item_setting", "SettingActivity", "item_personalise_service"},
            {"2", "profile_item_about", "AboutActivity"},
            {"2", "profile_item_service_protocol", "WebActivity"},
            {"2", "profile_activation_layout", "ActivitionCodeActivity"},
            {"2", "profile_get_premium", "PaymentActivity"},
    };
    /**
     * Indexed the same as the bottom bar's children, and used for labels and screenshot names.
     */
    private static final String[] TAB_NAMES = {"Workout", "Discover", "Profile"};

    /**
     * Holds saved file names, and its size numbers the next file. The failures list holds full
     * reports, of which tour prints the first line of each.
     */
    private final List<String> shots = new ArrayList<>(), failures = new ArrayList<>();
    /**
     * Ordered bottom to top; the last element is the activity in front.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private Application app;
    /**
     * How many ShadowLog entries have already been printed, so each log line is shown once.
     */
    private int logIndex;

    @Test
    public void tour() {
        OUT.mkdirs();
        // Earlier screenshots are removed, so the folder holds only this run's numbered files.
        for (File f : OUT.listFiles()) f.delete();
        // Throws on other threads are recorded the same way as step failures instead of ending the
        // run.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> fail("thread " + t.getName(), e));
        BackendServer server = null;
        try {
            server = BackendServer.start(18080);
            say("backend stand-in listening on http://127.0.0.1:18080/");
        } catch (Exception e) {
            // A failed start, for example a port already in use, only yields a note, and the tour
            // talks to whatever answers on that port.
            say("NOTE backend stand-in not started here (" + e + "); using whatever listens on 18080");
        }
        step(() -> { walk(); return null; }, "tour");
        if (server != null) server.stop();
        say("screens (" + shots.size() + ") in " + OUT.getAbsolutePath() + ": " + shots);
        say("runtime failures (" + failures.size() + "):");
        // Prints only each failure's first line; the full trace was printed when it was recorded.
        for (String f : failures) System.out.println("  " + f.substring(0, (f + "\n").indexOf('\n')));
        assertFalse("the tour reached no screen", shots.isEmpty());
    }

    private void walk() throws Exception {
        app = RuntimeEnvironment.getApplication();
        say("application: " + app.getClass().getName());
        PackageManager pm = app.getPackageManager();
        // Grants every permission the manifest requests, so no permission dialog blocks a screen.
        shadowOf(app).grantPermissions(pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Resolves the launcher activity from the manifest instead of naming it.
        launch.setClassName(app.getPackageName(), pm.resolveActivity(launch, 0).activityInfo.name);
        if (open(launch) != null) {
            tap("dialog_ok");                                   // privacy dialog: agree
            // Skips the first-launch sign-in prompt only if that screen is actually on top, then
            // follows to whatever it opens.
            if (follow(5000) != null && isTop("PreSignInActivity") && tap("tv_skip")) follow(5000); // first launch
        }
        if (!isTop("MainActivity")) say("NOTE the walk did not reach MainActivity; starting it directly");
        if (!isTop("MainActivity")) open(new Intent().setClassName(app, PKG + "MainActivity"));
        boolean main = isTop("MainActivity");
        // Shoots each tab once at the start. The TAPS loop below selects tabs again without
        // shooting.
        for (int i = 0; main && i < TAB_NAMES.length; i++) tab(i, true);
        for (String[] t : TAPS) {
            if (main) {
                tab(Integer.parseInt(t[0]), false);
                // If the tap found no view or started nothing, a dialog it opened is dismissed so
                // it does not cover the next tap.
                if (!tap(t[1]) || follow(4000) == null) {
                    Dialog d = topDialog();
                    if (d != null) step(() -> { d.dismiss(); return null; }, "dismiss dialog");
                    continue;
                }
            } else if (open(new Intent().setClassName(app, PKG + t[2])) == null) {
                continue;
            }
            // The optional second tap is made on the opened screen, and a screen it starts is
            // closed first, so the two backs return to Main.
            if (t.length > 3 && tap(t[3]) && follow(4000) != null) back();
            back();
        }
    }

    /** Selects a tab of MainActivity's bottom bar (id "tabs") by tapping its button. */
    private void tab(int i, boolean shoot) {
        View tabs = find("tabs");
        // Skips with a note when the bar is missing or has fewer than i + 1 children.
        if (!(tabs instanceof ViewGroup) || ((ViewGroup) tabs).getChildCount() <= i) { say("NOTE no tab " + i); return; }
        step(() -> ((ViewGroup) tabs).getChildAt(i).performClick(), "tab " + TAB_NAMES[i]);
        settle(1500, false);
        if (shoot) shot("MainActivity-" + TAB_NAMES[i]);
    }

    /** Taps the view with this id name in the topmost window (a showing dialog, else the top activity). */
    private boolean tap(String idName) {
        View v = find(idName);
        if (v == null) { say("NOTE no view '" + idName + "' on " + top()); return false; }
        // Drains any starts the app made unprompted before this tap, so follow afterwards sees
        // only what the tap caused.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) say("NOTE at t=" + SystemClock.uptimeMillis() + " ms the app started " + i + " on its own (" + i.getExtras() + "); not followed");
        say("tap " + idName);
        return step(v::performClick, "tap " + idName);
    }

    /** Waits for the activity the app starts next, builds it with its intent and shoots it; null if none. */
    private Activity follow(long maxMs) {
        // Returns early once a start is queued, and otherwise waits the full maxMs.
        settle(maxMs, true);
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null) { say("NOTE no activity started"); shot(top() == null ? "-" : top().getClass().getSimpleName() + "-after-tap"); return null; }
        // An implicit intent is resolved through the package manager to a concrete class. Left
        // unresolved, it is only noted.
        ResolveInfo ri = next.getComponent() != null ? null : app.getPackageManager().resolveActivity(next, 0);
        if (ri != null) next.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
        if (next.getComponent() != null) return open(next);
        say("NOTE nothing here handles " + next);
        return null;
    }

    @SuppressWarnings("unchecked")
    private Activity open(Intent intent) {
        String name = intent.getComponent().getClassName();
        Class<? extends Activity> cls;
        // Catches Throwable, since a class that fails to load can raise errors as well as
        // ClassNotFoundException.
        try { cls = (Class<? extends Activity>) Class.forName(name); } catch (Throwable e) {
            say("NOTE skipped " + name + ": not in the build yet (" + e + ")"); return null;
        }
        say("open " + cls.getSimpleName() + " at t=" + SystemClock.uptimeMillis() + " ms: " + intent);
        ActivityController<? extends Activity> parent = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        // The parent is paused before the new activity starts and stopped after it is up, in the
        // order Android uses for a forward transition.
        if (parent != null) step(parent::pause, "pause " + parent.get().getClass().getSimpleName());
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        stack.add(c);
        // setup is tried first, and visible only if setup threw. Only when both fail is the screen
        // shot as failed and taken off the stack.
        if (!step(c::setup, "start " + cls.getSimpleName()) && !step(c::visible, "show " + cls.getSimpleName())) {
            shot(cls.getSimpleName() + "-failed");
            stack.remove(c);
            return null;
        }
        if (parent != null) step(parent::stop, "stop " + parent.get().getClass().getSimpleName());
        // Iterates over a copy because entries are removed while looping. An activity that
        // finished itself, such as a splash screen that opened this one, is destroyed and dropped.
        for (ActivityController<? extends Activity> p : new ArrayList<>(stack)) {   // e.g. the splash finished
            if (p != c && p.get().isFinishing() && stack.remove(p)) step(p::destroy, "destroy " + p.get().getClass().getSimpleName());
        }
        settle(1500, false);
        shot(cls.getSimpleName());
        return c.get();
    }

    /** Leaves the top activity (as Back would) and brings the one below it back to the front. */
    private void back() {
        // The bottom activity is never closed, so the walk always keeps a screen.
        if (stack.size() < 2) return;
        ActivityController<? extends Activity> c = stack.remove(stack.size() - 1), p = stack.get(stack.size() - 1);
        step(() -> c.pause().stop().destroy(), "close " + c.get().getClass().getSimpleName());
        step(() -> p.restart().start().resume(), "resume " + p.get().getClass().getSimpleName());
        settle(500, false);
        // Starts made while the lower screen resumed are dropped, so a later follow does not
        // mistake them for a tap's result.
        shadowOf(app).clearNextStartedActivities();
    }

    private Activity top() { return stack.isEmpty() ? null : stack.get(stack.size() - 1).get(); }
    private boolean isTop(String name) { return top() != null && top().getClass().getSimpleName().equals(name); }

    private Dialog topDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i).isShowing()) return shown.get(i);
        return null;
    }

    private View find(String idName) {
        // getIdentifier returns 0 for an unknown name, in which case no lookup is tried and null
        // is returned.
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        Dialog d = topDialog();
        View v = id == 0 || d == null || d.getWindow() == null ? null : d.getWindow().getDecorView().findViewById(id);
        // The dialog is searched first, and the activity window only when the dialog lacks the
        // view or no dialog is showing.
        return v != null || id == 0 || top() == null ? v : top().getWindow().getDecorView().findViewById(id);
    }

    /** Runs the main looper (and the clock) while background calls finish; early out when an activity starts. */
    private void settle(long maxMs, boolean untilStart) {
        long end = System.currentTimeMillis() + maxMs;
        while (System.currentTimeMillis() < end) {
            // Each round moves the looper clock forward 100 ms, and the sleep below lets real
            // threads run, so timers and network answers both get a chance.
            step(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); return null; }, "main looper");
            // peek rather than get, so the start stays queued for follow to read.
            if (untilStart && shadowOf(app).peekNextStartedActivity() != null) break;
            try { Thread.sleep(100); } catch (InterruptedException e) { return; }
        }
    }

    /** Draws the top activity's window and any showing dialog over it into target/screens/NN-name.png. */
    private void shot(String screen) {
        Activity a = top();
        if (a == null) return;
        step(() -> {
            String name = screen;
            View decor = a.getWindow().getDecorView();
            // A window not yet laid out falls back to the screen size from display metrics.
            int w = decor.getWidth() > 0 ? decor.getWidth() : app.getResources().getDisplayMetrics().widthPixels;
            int h = decor.getHeight() > 0 ? decor.getHeight() : app.getResources().getDisplayMetrics().heightPixels;
            Bitmap layer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888), bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas lc = new Canvas(layer), canvas = new Canvas(bmp);
            lc.drawColor(Color.WHITE);
            draw(decor, lc, w, h, 0, 0);
            canvas.drawColor(Color.BLACK); // a TextureView (video) drawn in software clears its area: show it black
            // The white-backed layer is drawn over black, so any area the software draw left
            // transparent shows black.
            canvas.drawBitmap(layer, 0, 0, null);
            Dialog d = topDialog();
            if (d != null && d.getWindow() != null) {
                View dv = d.getWindow().getDecorView();
                // Dims the activity under the dialog before the dialog is drawn on top.
                canvas.drawColor(0x99000000);
                int g = d.getWindow().getAttributes().gravity & Gravity.VERTICAL_GRAVITY_MASK;
                if (dv.getWidth() == 0) dv.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
                int dw = Math.max(dv.getWidth(), dv.getMeasuredWidth()), dh = Math.max(dv.getHeight(), dv.getMeasuredHeight());
                // The dialog is centered horizontally and placed vertically by its gravity: at the
                // bottom edge, at the top, or centered. For a 740 px tall screen and a 300 px
                // dialog with no vertical gravity, y is (740-300)/2 = 220.
                draw(dv, canvas, dw, dh, (w - dw) / 2, g == Gravity.BOTTOM ? h - dh : g == Gravity.TOP ? 0 : (h - dh) / 2);
                name += "-dialog";
            }
            // Numbered by how many shots exist, so the third shot of LoginActivity becomes
            // "03-LoginActivity.png".
            File f = new File(OUT, String.format("%02d-%s.png", shots.size() + 1, name));
            try (OutputStream out = new FileOutputStream(f)) { bmp.compress(Bitmap.CompressFormat.PNG, 100, out); }
            shots.add(f.getName());
            say("screen " + f.getPath());
            return null;
        }, "screenshot " + screen);
    }

    private static void draw(View v, Canvas canvas, int w, int h, int x, int y) {
        // Only a view never laid out (width 0) is measured and laid out at exactly w by h, so
        // views already on screen keep their real layout.
        if (v.getWidth() == 0) v.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        if (v.getWidth() == 0) v.layout(0, 0, w, h);
        canvas.save();
        // Translating inside save/restore places the view at (x, y) without moving later drawing
        // on the same canvas.
        canvas.translate(x, y);
        v.draw(canvas);
        canvas.restore();
    }

    interface Step { Object run() throws Exception; }
    /** Runs one action; a throw is recorded (with the top of its stack trace) and the walk goes on. */
    private boolean step(Step s, String what) {
        // Logs are printed in finally, so warnings from a failing action still show up next to its
        // failure.
        try { s.run(); return true; } catch (Throwable t) { fail(what, t); return false; } finally { printLogs(); }
    }

    private synchronized void fail(String what, Throwable t) {
        StringBuilder b = new StringBuilder("FAILURE in " + what + ": " + t);
        // Follows the cause chain, and stops where a throwable is its own cause to avoid looping
        // forever. Each level contributes at most eight stack frames.
        for (Throwable c = t; c != null; c = c.getCause() == c ? null : c.getCause()) {
            if (c != t) b.append("\n  caused by: ").append(c);
            for (int i = 0; i < Math.min(8, c.getStackTrace().length); i++) b.append("\n    at ").append(c.getStackTrace()[i]);
        }
        failures.add(b.toString());
        System.out.println(b);
    }

    /** Prints the app's warnings and errors from the Android log since the last call. */
    private void printLogs() {
        for (List<ShadowLog.LogItem> logs = ShadowLog.getLogs(); logIndex < logs.size(); logIndex++) {
            ShadowLog.LogItem l = logs.get(logIndex);
            // Log.VERBOSE is 2, so l.type - 2 indexes one letter per priority; WARN (5) gives
            // index 3. Only WARN and higher are printed.
            if (l.type >= Log.WARN) say("  log " + "VDIWEA".charAt(l.type - 2) + "/" + l.tag + ": " + l.msg + (l.throwable != null ? " (" + l.throwable + ")" : ""));
        }
    }

    private static void say(String s) { System.out.println("[tour] " + s); }
}
