package app.monitor;

import android.os.SystemClock;
import android.util.Log;

/** Notes when the app's first activity comes to the foreground. */
public class ForegroundMonitor {
    private static long firstActivityAt;

    public static void onFirstActivity() {
        if (firstActivityAt == 0) {
            firstActivityAt = SystemClock.elapsedRealtime();
            Log.i("ForegroundMonitor", "First activity in the foreground");
        }
    }
}
