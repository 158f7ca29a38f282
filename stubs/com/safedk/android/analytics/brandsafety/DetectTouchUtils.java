package com.safedk.android.analytics.brandsafety;

import android.app.Activity;
import android.view.MotionEvent;

/** Stand-in for SafeDK's touch recorder: the ad-safety service isn't here, touches pass untouched. */
public class DetectTouchUtils {
    public static void activityOnTouch(Activity activity, String sdkPackage, MotionEvent event) {
    }
}
