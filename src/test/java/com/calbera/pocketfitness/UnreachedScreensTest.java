/*
 * Starts screens and dialogs directly and checks that each renders and passes its callbacks on.
 * One test runs them in order. MyActivity hosts the captcha dialog, and a bare FragmentActivity
 * hosts the fragment and the two other dialogs. The main looper is idled after each show, so
 * fragment transactions have run before views are read.
 */
package com.calbera.pocketfitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calbera.pocketfitness.ui.activity.MyActivity;
import com.calbera.pocketfitness.ui.activity.SignUpTipsActivity;
import com.calbera.pocketfitness.ui.activity.TipsActivity;
import com.calbera.pocketfitness.ui.fragment.InstructionFragment;
import com.calbera.pocketfitness.widget.CommentUnlockDialog;
import com.calbera.pocketfitness.widget.TwoLevelDialog;
import com.calbera.pocketfitness.widget.dialog.CaptchaDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J49, J50: the screens nothing in the app reaches, each started directly. */
public class UnreachedScreensTest extends AppTestBase {
    private final android.app.Application app = RuntimeEnvironment.getApplication();

    private static String text(View root, int id) {
        // The id must name a TextView in root. Otherwise the cast or the null view throws.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void eachScreenWorksWhenStartedDirectly() {
        MyActivity my = launch(MyActivity.class, new Intent(app, MyActivity.class));
        assertEquals(app.getString(R.string.my), text(my.getWindow().getDecorView(), R.id.base_toolbar_title));
        SignUpTipsActivity tips = launch(SignUpTipsActivity.class, new Intent(app, SignUpTipsActivity.class));
        assertEquals(app.getString(R.string.txt_sign_up_desc), text(tips.getWindow().getDecorView(), R.id.base_toolbar_title));

        // CaptchaDialog: the server's image for the token; an empty code is refused, a typed one submitted
        List<String> heard = new ArrayList<>();
        // A token unique per run asks the server for a new image. The listener records each
        // callback in the order it arrives.
        CaptchaDialog captcha = new CaptchaDialog().setToken("t" + System.nanoTime()).setListener(new CaptchaDialog.CaptchaListener() {
            public void onDismiss() { heard.add("dismiss"); }
            public void onMessage(String msg) { heard.add("message " + msg); }
            public void onSubmit(String code) { heard.add("submit " + code); }
            public void onLoadingStart() { heard.add("loading"); }
        });
        // Showing goes through a fragment transaction, so the looper is idled before getView.
        captcha.showInActivity(my);
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = captcha.getView();
        // The image arrives from the server asynchronously, so the test waits for a drawable.
        waitFor("captcha image", () -> ((ImageView) dialog.findViewById(R.id.imgCaptcha)).getDrawable() != null);
        // Confirm with an empty field yields only the please-enter message, with no submit.
        dialog.findViewById(R.id.rlConfirm).performClick();
        ((EditText) dialog.findViewById(R.id.edtCode)).setText("4821");
        // Loading is turned off before the second confirm. The expected list then ends with the
        // typed code submitted.
        captcha.setLoading(false);
        dialog.findViewById(R.id.rlConfirm).performClick();
        // The order matters: the loading callback first, then the empty-code message, then the
        // submit.
        assertEquals(List.of("loading", "message " + app.getString(R.string.txt_input_captcha_pls), "submit 4821"), heard);

        // InstructionFragment (the old tab 1): banners and classifications from /api/mobi/teach, shortcuts route on
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its views exist on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, InstructionFragment.newInstance()).commitNow();
        RecyclerView rows = host.findViewById(R.id.recycler_view);
        // More than one row means the banner row and at least one more have been bound.
        waitFor("instruction rows", () -> rows.getChildCount() > 1);
        assertTrue(text(rows.getChildAt(0), R.id.banner_title).length() > 0);
        rows.getChildAt(0).findViewById(R.id.layout_tips).performClick();
        Intent[] next = new Intent[1];
        // The start may be queued on the host or on the application, so both are polled.
        waitFor("tips opened", () -> (next[0] = shadowOf(host).getNextStartedActivity()) != null
                || (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(TipsActivity.class.getName(), next[0].getComponent().getClassName());

        // TwoLevelDialog (grade): the first OK flips to the second level, whose OK reaches its listener
        boolean[] secondOk = new boolean[1];
        TwoLevelDialog twoLevel = TwoLevelDialog.newInstance().setFirstContent("first").setFirstButtons("ok1", "no1")
                .setSecondContent("second").setSecondButtons("ok2", "no2").setSecondOkListener(v -> secondOk[0] = true);
        twoLevel.show(host.getSupportFragmentManager(), "two");
        shadowOf(Looper.getMainLooper()).idle();
        View two = twoLevel.getView();
        assertNotNull(two);
        assertEquals("first", text(two, R.id.twolevel_dialog_content));
        two.findViewById(R.id.twolevel_dialog_ok).performClick();
        // The switch to the second level may be posted with a delay, so the clock is advanced
        // before reading.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("second", text(two, R.id.twolevel_dialog_content));
        two.findViewById(R.id.twolevel_dialog_ok).performClick();
        assertTrue(secondOk[0]);

        // CommentUnlockDialog: shown once per key; its OK reaches the listener
        boolean[] ok = new boolean[1];
        // A new key per run means this first call has never been marked as shown.
        String key = "unlock" + System.nanoTime();
        CommentUnlockDialog unlock = CommentUnlockDialog.newInstance().setContent("rate us").setButtonTexts("ok", "no")
                .setOkListener(v -> ok[0] = true);
        unlock.showOnce(host, key, host.getSupportFragmentManager(), "unlock");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("rate us", text(unlock.getView(), R.id.twolevel_dialog_content));
        unlock.getView().findViewById(R.id.twolevel_dialog_ok).performClick();
        assertTrue(ok[0]);
        // A second showOnce with the same key adds nothing, so the dialog is never attached.
        CommentUnlockDialog again = CommentUnlockDialog.newInstance();
        again.showOnce(host, key, host.getSupportFragmentManager(), "unlock2");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(again.isAdded());
    }
}
