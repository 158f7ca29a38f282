/*
 * Reads ints and booleans from the app's preferences through the context that AppContextHolder
 * keeps. Until AppInit has set that context, get returns null and each read gives back the
 * caller's default.
 */
package app.network.caller;

import android.content.Context;
import android.content.SharedPreferences;

import app.nativebridge.AppContextHolder;

/** The app's default preferences; each read gives the default while there is no context. */
public class Preferences {
    private static SharedPreferences get() {
        Context context = AppContextHolder.get();
        // The package name plus "_preferences" is the same file name the platform's default
        // preferences use.
        return context == null ? null : context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static int getInt(String key, int defaultValue) {
        SharedPreferences prefs = get();
        return prefs == null ? defaultValue : prefs.getInt(key, defaultValue);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        SharedPreferences prefs = get();
        return prefs == null ? defaultValue : prefs.getBoolean(key, defaultValue);
    }
}
