/*
 * Maps an orientation name to an ActivityInfo constant. Matching is exact and case-sensitive, so
 * "Portrait" or null fall through to the sensor's choice.
 */
package com.melravo.pras.device;

import android.content.pm.ActivityInfo;

public class OrientationUtils {
    /** "portrait", "landscape", or anything else for the sensor's choice. */
    public static int fromString(String orientation) {
        if ("portrait".equals(orientation)) {
            return ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        }
        if ("landscape".equals(orientation)) {
            return ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        }
        return ActivityInfo.SCREEN_ORIENTATION_SENSOR;
    }
}
