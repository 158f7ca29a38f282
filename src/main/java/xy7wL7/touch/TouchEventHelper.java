package xy7wL7.touch;

import android.view.MotionEvent;

/**
 * Sees every touch of the wrapped activities first. A touch that reaches the window through an
 * overlay (the window is obscured) is consumed, so taps can't be passed on by another app's
 * window on top.
 */
public class TouchEventHelper {
    public static boolean interceptDispatchTouchEvent(MotionEvent event) {
        return isObscured(event);
    }

    public static boolean interceptTouchEvent(MotionEvent event) {
        return isObscured(event);
    }

    private static boolean isObscured(MotionEvent event) {
        return (event.getFlags() & (MotionEvent.FLAG_WINDOW_IS_OBSCURED | MotionEvent.FLAG_WINDOW_IS_PARTIALLY_OBSCURED)) != 0;
    }
}
