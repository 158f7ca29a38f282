/*
 * Prints, for a single launch, what came of it. The -Dintent property decides which activity and
 * intent are used. Otherwise the package's launcher intent is used. After the lifecycle runs, the
 * main looper is idled so work posted during startup also runs before the recorded activities,
 * services and broadcasts are read. The view tree is printed last.
 */
package net.pelvotix.junes_journey;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as its host does, under Robolectric (see README): the launcher activity, or the
 * activity and intent given as an intent URI in -Dintent, through create, start and resume; then
 * prints the log, the activities, services and broadcasts it started and the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        // Routing ShadowLog to standard output prints log lines as they are written, ahead of the
        // summary printed below.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        String uri = System.getProperty("intent", "");
        Intent intent = uri.isEmpty()
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : Intent.parseUri(uri, 0);
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs tasks posted to the main thread during create, start and resume, so their starts
        // and broadcasts are recorded before they are printed.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== started");
        // Each call removes one recorded start, so the loop drains them all and stops at null.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("activity: " + started.toUri(Intent.URI_INTENT_SCHEME));
        }
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            System.out.println("service: " + started.toUri(Intent.URI_INTENT_SCHEME));
        }
        // Broadcasts are listed rather than drained: getBroadcastIntents returns every one sent so
        // far.
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            System.out.println("broadcast: " + broadcast.toUri(Intent.URI_INTENT_SCHEME));
        }
        System.out.println("== on screen" + (activity.isFinishing() ? " (finishing)" : ""));
        printTexts(activity.getWindow().getDecorView());
    }

    /**
     * Walks the tree depth-first and prints the text of each TextView that is shown, including
     * subclasses such as buttons; a hidden ancestor makes isShown false, so its texts are skipped.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
