/*
 * Sets private static fields of the context holder and notice manager back to empty through
 * reflection; each shown test class calls reset first in its @Before.
 */
package app.nativebridge;

import java.lang.reflect.Field;
import java.util.Stack;

/** Robolectric keeps static fields between tests: clears what the protection layer holds. */
public class ProtectionState {
    public static void reset() throws Exception {
        set(AppContextHolder.class, "context", null);
        set(NoticeManager.class, "exiting", false);
        set(NoticeManager.class, "pendingMessage", null);
        set(NoticeManager.class, "currentActivity", null);
        // The toast stack is cleared in place rather than set to null, so the field keeps its
        // Stack object for later pushes.
        Field stack = NoticeManager.class.getDeclaredField("toastStack");
        stack.setAccessible(true);
        ((Stack<?>) stack.get(null)).clear();
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
