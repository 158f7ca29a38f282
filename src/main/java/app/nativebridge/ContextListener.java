package app.nativebridge;

/** Told once AppContextHolder holds the application context. */
public interface ContextListener {
    void onContextSet();
}
