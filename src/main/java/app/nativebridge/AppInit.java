package app.nativebridge;

import android.content.Context;

/** Sets the application context on the first call, from the app's provider or its first activity. */
public class AppInit {
    public static synchronized void init(Context context) {
        if (AppContextHolder.get() == null) {
            AppContextHolder.set(context.getApplicationContext());
        }
    }
}
