/*
 * Reads the support view's stored look from the SDK's own preferences file, named by the
 * preference_file_key string resource. The file is opened once per instance.
 */
package com.elmeren.sdk.android;

import android.content.Context;
import android.content.SharedPreferences;

/** The look of the support view, kept in the SDK's preferences (preference_file_key). */
public class PersistedConfig {
    static final String STATUS_BAR_STYLE_KEY = "status_bar_style";

    private final SharedPreferences preferences;

    public PersistedConfig(Context context) {
        preferences = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
    }

    public int getColor(String key, int defaultColor) {
        return preferences.getInt(key, defaultColor);
    }

    public String getStatusBarStyle() {
        // Gives an empty string when no style is stored.
        return preferences.getString(STATUS_BAR_STYLE_KEY, "");
    }
}
