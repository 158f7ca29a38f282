package com.pelvotix.sdk;

/** The link the app was opened with, kept for the game to read. */
public class AppLinkData {
    public static String appLinkData;

    public static void set__appLinkData(String dataString) {
        appLinkData = dataString;
    }
}
