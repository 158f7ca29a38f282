package com.melravo.pras.update.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The update SDK's preferences: the version code of the last downloaded APK. */
public class PrefsManager {
    public static PrefsManager instance;

    public final SharedPreferences preferences;

    public PrefsManager(Context context) {
        preferences = context.getSharedPreferences("pras_update_sdk", Context.MODE_PRIVATE);
    }

    /** Throws IllegalStateException until an UpdatesManager has made the instance. */
    public static PrefsManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("PrefsManager is not initialised");
        }
        return instance;
    }

    public void saveVersionCode(long versionCode) {
        preferences.edit().putLong("last_downloaded_app_version_code", versionCode).apply();
    }
}
