package app.nativebridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.Process;
import android.widget.Toast;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NoticeManagerTest {
    @Before
    @After
    public void reset() throws Exception {
        ProtectionState.reset();
        ShadowProcess.clearKilledProcesses();
    }

    private static void notice(String title, boolean exit) {
        NoticeManager.enqueueNotice(title, null, exit, false, false, null, null, "body");
    }

    @Test
    public void noticesShowAsToastsUpToTheStackCapacity() {
        AppInit.init(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 25; i++) {
            notice("t" + i, false);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The default capacity is 20 and the check is <=, so 21 toasts are shown.
        assertEquals(21, ShadowToast.shownToastCount());
        // Once they have been on screen, they leave the stack and later notices show again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        notice("later", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(22, ShadowToast.shownToastCount());
    }

    @Test
    public void exitNoticeCancelsToastsShowsItselfAndEndsTheActivityLater() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppInit.init(activity);
        NoticeManager.setCurrentActivity(activity);
        notice("plain", false);
        shadowOf(Looper.getMainLooper()).idle();
        Toast plain = ShadowToast.getLatestToast();

        notice("exit", true);
        notice("after", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(plain).isCancelled());
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void exitNoticeBeforeAContextIsParkedUntilAppInitSetsIt() {
        notice("early", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());

        AppInit.init(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void displayNameIsTheAppLabel() {
        AppInit.init(RuntimeEnvironment.getApplication());
        assertEquals("Pelvotix Game", NoticeManager.getDisplayName());
    }

    @Test
    public void activityCreatedWhileExitingIsFinished() {
        AppInit.init(RuntimeEnvironment.getApplication());
        notice("exit", true);
        shadowOf(Looper.getMainLooper()).idle();
        Activity late = Robolectric.buildActivity(Activity.class).create().get();
        NoticeManager.onActivityCreated(late, null);
        assertTrue(late.isFinishing());
    }
}
