/*
 * Sets up the shared base for the job tests: a single BackendServer per JVM on port 18080, a
 * paused main looper, and helpers that step it until asynchronous answers arrive. In paused looper
 * mode, posted main-thread work runs only when a test idles the looper. That is why waitFor idles
 * on every round, and why every helper that expects UI change goes through it. Before each test,
 * newProcess points ARouter and AppRouter's static state at the current Robolectric application,
 * so state left by earlier tests does not carry over. follow and launch turn intents the app
 * started into built activities, checking the target class.
 */
package com.calbera.pocketfitness;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import java.io.InputStream;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.alibaba.android.arouter.facade.template.IInterceptor;
import com.calbera.pocketfitness.ui.activity.LoginActivity;
import com.calbera.pocketfitness.utils.AppRouter;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import stubserver.BackendServer;

/** Job tests: the app under Robolectric against the backend stand-in on the base URL's port. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {
    /**
     * Static and started once. Every subclass in the JVM shares this server and whatever state it
     * has recorded.
     */
    protected static BackendServer server;
    private static FileChannel portLock;

    @BeforeClass
    public static void startServer() throws Exception {
        // Later test classes in the same JVM reuse the running server and the lock already held.
        if (server != null) return;
        // one run at a time on this machine holds the base URL's port; others wait here
        portLock = FileChannel.open(Paths.get(System.getProperty("java.io.tmpdir"), "pocketfitness-18080.lock"),
                StandardOpenOption.CREATE, StandardOpenOption.WRITE);
        // Blocks until no other process holds the lock file. The lock is kept for the rest of the
        // JVM's life.
        portLock.lock();
        server = BackendServer.start(18080);
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    protected static void waitFor(String what, BooleanSupplier done) {
        // A 15-second wall-clock limit. The condition is checked after each idle, so a condition
        // already true returns without sleeping.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            // The 20 ms pause lets background network threads deliver their answers before the
            // next idle.
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** Lets {@code ms} pass while the main looper runs, for late answers that nothing else shows. */
    protected static void settle(long ms) {
        // Uses waitFor so the looper keeps running while the time passes. The ms value must stay
        // below waitFor's 15 s limit, or the wait fails.
        long end = System.currentTimeMillis() + ms;
        waitFor("time to pass", () -> System.currentTimeMillis() > end);
    }

    /** Runs the steps and fails on a crash in them that RxJava hands to the main thread's uncaught handler. */
    protected static void withoutCrash(Runnable steps) {
        Thread main = Thread.currentThread();
        Thread.UncaughtExceptionHandler was = main.getUncaughtExceptionHandler();
        Throwable[] crash = new Throwable[1];
        // Only the current (main) thread's handler is replaced, and it records the last uncaught
        // throwable.
        main.setUncaughtExceptionHandler((t, e) -> crash[0] = e);
        try {
            steps.run();
        } finally {
            // Restored before the assertion, so a failing test does not leave the recording
            // handler installed.
            main.setUncaughtExceptionHandler(was);
        }
        assertNull(crash[0]);
    }

    /** The stand-in's answer to a GET of {@code path} (relative to the base URL), as text. */
    protected static String serverGet(String path) {
        // Resolved against the server's base URL, e.g. "api/mobi/userinfo?uid=7". Any I/O failure
        // becomes unchecked, so callers can use it inside waitFor lambdas.
        try (InputStream in = new URL(server.getBaseUrl() + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Fills the login screen as a user does: phone, the SMS code the stand-in sent, the agreement ticked. */
    protected static void enterCode(LoginActivity login, String mobile) {
        ((EditText) login.findViewById(R.id.edit_phone)).setText(mobile);
        // The server records the code when the request arrives, so the code is read only after
        // lastSmsCode has one.
        login.findViewById(R.id.get_verify_code).performClick();
        waitFor("sms code", () -> server.lastSmsCode(mobile) != null);
        ((EditText) login.findViewById(R.id.edit_verify)).setText(server.lastSmsCode(mobile));
        ((CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next activity that {@code from} started, started in turn as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        // Unlike AccountTest's nextStarted, this consumes the intent, so each start is followed
        // once.
        Intent[] next = new Intent[1];
        // routes pass ARouter's interceptors on its own thread before the start
        waitFor("an activity to start", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null
                || (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return launch(type, checked(next[0], type));
    }

    private static Intent checked(Intent next, Class<?> type) {
        // Fails with both class names, so a wrong route shows what actually started.
        if (!type.getName().equals(next.getComponent().getClassName()))
            fail("started " + next.getComponent().getClassName() + ", not " + type.getName());
        return next;
    }

    /** ARouter keeps this JVM's first application (also in its interceptors) and AppRouter its 500 ms guard:
     *  each test starts as a new process would. */
    @Before
    @SuppressWarnings("unchecked")
    public void newProcess() throws Exception {
        // Must run before each test. Robolectric gives each test a new application, while the
        // static fields below would still hold an earlier one.
        Application app = RuntimeEnvironment.getApplication();
        // Reads ARouter's internal context field by name through reflection, which breaks if the
        // library renames it.
        Field context = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
        context.setAccessible(true);
        context.set(null, app);
        Field f = Class.forName("com.alibaba.android.arouter.core.Warehouse").getDeclaredField("interceptors");
        f.setAccessible(true);
        // Re-runs init on the already-registered interceptors, so they hold the new application
        // too.
        for (IInterceptor i : (List<IInterceptor>) f.get(null)) i.init(app);
        Field navigating = AppRouter.class.getDeclaredField("navigating");
        navigating.setAccessible(true);
        // Clears a guard left set by a navigation in an earlier test, which would otherwise stop
        // the first navigation of this one.
        navigating.set(null, false);
    }
}
