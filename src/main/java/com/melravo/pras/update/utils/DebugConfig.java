package com.melravo.pras.update.utils;

import android.util.Log;

/** Whether the update SDK logs; off until a DebugConfig with enabled set is made. */
public class DebugConfig {
    public static DebugConfig instance;

    public boolean enabled = false;

    public static void log(String message) {
        if (instance != null && instance.enabled) {
            Log.d("PrasUpdateSDK", message);
        }
    }
}
