/*
 * Starts each wrapped SDK activity under Robolectric and checks two things the protection layer
 * adds. The opened activity must be reported as NoticeManager's current activity. Touches flagged
 * as coming through an obscured window must be consumed without reaching the content view. Touch
 * events are built by hand and sent both through dispatchTouchEvent and straight to onTouchEvent.
 */
package com.applovin.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.braintreepayments.popupbridge.PopupBridgeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.nativebridge.NoticeManager;
import app.nativebridge.ProtectionState;

/** The SDK screens wrapped by the protection layer. */
@RunWith(RobolectricTestRunner.class)
public class WrappedActivitiesTest {
    /**
     * All eight activities are expected to behave alike, so one loop checks each one and labels
     * failures with its simple name.
     */
    private static final List<Class<? extends Activity>> WRAPPED = Arrays.asList(
            MaxDebuggerTcfConsentStatusesListActivity.class, MaxDebuggerTcfInfoListActivity.class,
            MaxDebuggerTcfStringActivity.class, MaxDebuggerTestLiveNetworkActivity.class,
            MaxDebuggerTestModeNetworkActivity.class, MaxDebuggerUnifiedFlowActivity.class,
            MaxDebuggerWaterfallSegmentsActivity.class, PopupBridgeActivity.class);

    @Before
    public void reset() throws Exception {
        ProtectionState.reset();
    }

    /**
     * Builds a one-pointer ACTION_DOWN 10 pixels right of and below the view's window position, so
     * it lands inside the view; flags is the last argument of obtain, where
     * FLAG_WINDOW_IS_OBSCURED goes.
     */
    private static MotionEvent touch(View view, int flags) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
        coords[0].x = at[0] + 10;
        coords[0].y = at[1] + 10;
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, properties, coords, 0, 0, 1, 1, 0, 0, 0, flags);
    }

    @Test
    public void openReportToNoticeManagerAndPassOnlyUnobscuredTouches() {
        for (Class<? extends Activity> type : WRAPPED) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).setup();
            Activity activity = controller.get();
            assertSame(type.getSimpleName(), activity, NoticeManager.getCurrentActivity());

            AtomicInteger touches = new AtomicInteger();
            View view = new View(activity);
            // The listener counts each delivery and returns true, so every touch that reaches it
            // is consumed.
            view.setOnTouchListener((v, event) -> touches.incrementAndGet() > 0);
            activity.setContentView(view);
            // Idling the main looper runs pending layout work before touch positions are read from
            // the view.
            shadowOf(Looper.getMainLooper()).idle();

            assertTrue(activity.dispatchTouchEvent(touch(view, 0)));
            assertEquals(1, touches.get());
            // Both obscured touches are expected to report handled, yet the count must stay at 1,
            // so they were swallowed before reaching the view.
            assertTrue(activity.dispatchTouchEvent(touch(view, MotionEvent.FLAG_WINDOW_IS_OBSCURED)));
            assertTrue(activity.onTouchEvent(touch(view, MotionEvent.FLAG_WINDOW_IS_OBSCURED)));
            assertEquals(type.getSimpleName(), 1, touches.get());
            // An unobscured touch sent straight to onTouchEvent is expected to return false, since
            // no activity-level handler takes it.
            assertFalse(activity.onTouchEvent(touch(view, 0)));
            // The activity is torn down so that none is left running when the next type is built.
            controller.pause().stop().destroy();
        }
    }
}
