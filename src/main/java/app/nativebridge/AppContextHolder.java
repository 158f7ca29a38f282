package app.nativebridge;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Holds the application context that AppInit sets, and tells the listeners when it is set. */
public class AppContextHolder {
    private static volatile Context context;
    private static final List<ContextListener> listeners = new CopyOnWriteArrayList<>();

    public static Context get() {
        return context;
    }

    static void set(Context appContext) {
        context = appContext;
        for (ContextListener listener : listeners) {
            listener.onContextSet();
        }
    }

    public static void addContextListener(ContextListener listener) {
        listeners.add(listener);
    }
}
