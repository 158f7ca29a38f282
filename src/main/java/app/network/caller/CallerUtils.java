package app.network.caller;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.ProxyInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.stringcache.NativeStringDecoder;
import app.nativebridge.AppContextHolder;
import app.nativebridge.NativeBridge;

/// Helpers for the default network proxy and for checks on the callers of the current method.
public class CallerUtils {
    /// Call sites already seen by [isFirstCall].
    private static final Map<StackTraceElement, Boolean> already_called = new ConcurrentHashMap<>();

    public static boolean isEnabled() {
        return NativeBridge.isEnabled();
    }

    /**
     * Returns the fallback string when no ConnectivityManager is available or no default proxy is
     * set; otherwise host and port joined by a separator.
     */
    public static String getProxyAddress() {
        Context context = AppContextHolder.get();

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(NativeStringDecoder.decodeString("PUtb"));
        String result = NativeStringDecoder.decodeString("PUtt");
        if (cm == null)
            return result;

        ProxyInfo proxy = cm.getDefaultProxy();
        if (proxy == null)
            return result;

        String host = proxy.getHost();
        int port = proxy.getPort();
        result = host + NativeStringDecoder.decodeString("PUtq") + port;

        return result;
    }

    /// Snapshot of the current stack trace of the calling thread.
    private static class StackSnapshot {
        private final StackTraceElement[] stack_trace;

        public StackSnapshot() {
            this.stack_trace = Thread.currentThread().getStackTrace();
        }

        /// [Returns](getFrame) the current function frame.
        ///
        /// The first 5 elements in the stack trace are skipped.
        private StackTraceElement getCurrentFrame() {
            return this.getFrame(0);
        }

        /// Return the `n`th frame in the stack trace, or a placeholder frame if there is none.
        private StackTraceElement getFrame(int n) {
            // Frame 0 sits five entries below the top of the trace taken in the constructor. A
            // trace that is too short yields a placeholder frame with line -1 instead of throwing.
            if (this.stack_trace.length <= n + 5) {
                String c = NativeStringDecoder.decodeString("PUtA");
                return new StackTraceElement(c, c, c, -1);
            }

            return this.stack_trace[n + 5];
        }
    }

    /// Returns true if a frame further up the stack runs the same method in a superclass
    /// of the current frame's class.
    public static boolean isCalledFromSubclass() {
        // Construct the snapshot directly in this method, because the offset of 5 counts from the
        // constructor call and one extra call level would shift every frame.
        final StackSnapshot stack_trace = new StackSnapshot();

        // Method of the current frame
        final String method = stack_trace.getCurrentFrame().getMethodName();

        // Class of the current frame
        final Class<?> callerClass;
        try {
            callerClass = Class.forName(stack_trace.getCurrentFrame().getClassName());
        } catch (Exception e) {
            return false;
        }

        // Skip the current frame and check the parent
        StackTraceElement parent = stack_trace.getFrame(1);

        // Walk up the frames until the placeholder frame that getFrame gives past the trace's end
        for (
                int i = 1;
                !parent.getMethodName().equals(NativeStringDecoder.decodeString("PUtA"));
                parent = stack_trace.getFrame(++i)
        ) {
            // Verify that the frame runs the same method
            if (method.equals(parent.getMethodName())) {
                // Verify that trace's class is a superclass
                final Class<?> traceClass;
                try {
                    // A frame whose class cannot be loaded ends the whole search with false, even
                    // if a later frame would match.
                    traceClass = Class.forName(parent.getClassName());
                } catch (Exception e) {
                    return false;
                }

                // From a subclass
                if (traceClass.isAssignableFrom(callerClass) && !callerClass.equals(traceClass)) {
                    return true;
                }
            }
        }

        return false;
    }

    /// Returns true only if this function is called for the first time from the caller's frame.
    public static boolean isFirstCall() {
        // The snapshot is created here for the same reason as above: the frame offset depends on
        // the call depth.
        final StackTraceElement caller = new StackSnapshot().getCurrentFrame();

        // putIfAbsent is atomic, so only one of several concurrent calls from the same site gets
        // true. Sites compare by class, method, file and line, and entries are never removed.
        return CallerUtils.already_called.putIfAbsent(caller, true) == null;
    }
}
