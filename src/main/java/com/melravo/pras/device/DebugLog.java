/*
 * Writes debug logs under the PrasSDK tag, with any details appended after the message, separated
 * by spaces.
 */
package com.melravo.pras.device;

import android.util.Log;

public class DebugLog {
    public static void log(String message, String... details) {
        Log.d("PrasSDK", details.length == 0 ? message : message + " " + String.join(" ", details));
    }
}
