package app.nativebridge;

import android.app.Activity;
import android.content.Intent;

/** Ends the app for NoticeManager's exit notice, and keeps it ended while it exits. */
public class LifecycleBridge {
    public static void onActivityCreate() {
        // Nothing to do on the Java side; the native engine hears of it through NativeBridge.
    }

    public static void onActivityPause() {
        // Nothing to do on the Java side.
    }

    /** The app leaves the screen while the exit notice shows: it exits at once. */
    public static void onPauseWhileExiting() {
        NoticeManager.exitProcess();
    }

    /** An activity that comes up while the app exits is closed. */
    public static void handleExitingActivity(Activity activity) {
        activity.finish();
    }

    /**
     * Finishes the activity with its task and ends the process; with restartFlag the launcher
     * activity is started first, so the app comes back in a new process.
     */
    public static void exitActivity(Activity activity, Boolean restartFlag) {
        if (activity != null) {
            if (restartFlag) {
                Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
                if (launch != null) {
                    launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(launch);
                }
            }
            activity.finishAffinity();
        }
        NoticeManager.exitProcess();
    }
}
