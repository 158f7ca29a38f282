/*
 * Holds the payment pages' display options in static fields. openPaymentSettings writes them with
 * set before it starts the page, and the page reads them back. save and restore copy the options
 * through a Bundle so they survive recreation; restore falls back to the field defaults, which are
 * true for both flags and null for the orientation.
 */
package com.melravo.pras.sdk.network;

import android.os.Bundle;

/** How the payment pages show: full screen or as a dialog, the orientation lock, the redirect browser. */
public class SdkConfig {
    private static boolean fullScreen = true;
    private static String lockOrientation;
    private static boolean internalBrowserForRedirects = true;

    /**
     * All three are replaced together, so callers pass every value each time.
     */
    public static void set(boolean isFullScreen, String orientation, boolean internalBrowser) {
        fullScreen = isFullScreen;
        lockOrientation = orientation;
        internalBrowserForRedirects = internalBrowser;
    }

    public static boolean isFullScreen() {
        return fullScreen;
    }

    public static String getLockOrientation() {
        return lockOrientation;
    }

    public static boolean useInternalBrowserForRedirects() {
        return internalBrowserForRedirects;
    }

    public static void save(Bundle outState) {
        outState.putBoolean("pras_sdk_config_full_screen", fullScreen);
        outState.putString("pras_sdk_config_lock_orientation", lockOrientation);
        outState.putBoolean("pras_sdk_config_internal_browser", internalBrowserForRedirects);
    }

    public static void restore(Bundle savedState) {
        set(savedState.getBoolean("pras_sdk_config_full_screen", true),
                savedState.getString("pras_sdk_config_lock_orientation"),
                savedState.getBoolean("pras_sdk_config_internal_browser", true));
    }
}
