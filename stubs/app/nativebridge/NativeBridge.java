package app.nativebridge;

/**
 * Stand-in for the Java face of the native protection engine, which can't be had here. The engine
 * is never loaded: its lifecycle calls do nothing and it reports itself disabled.
 */
public class NativeBridge {
    public static void onCreate() {
    }

    public static void onResume() {
    }

    public static void onDestroy() {
    }

    public static void onExit() {
    }

    public static boolean isEnabled() {
        return false;
    }
}
