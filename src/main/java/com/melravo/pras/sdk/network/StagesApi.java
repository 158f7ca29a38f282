/*
 * Keeps the chosen stage and the optional host in static fields for building the payments service
 * URLs. Both are copied through a saved Bundle so they survive recreation.
 */
package com.melravo.pras.sdk.network;

import android.os.Bundle;

/** The stage of the payments service and its address: serverHost when set, else the stage's host. */
public class StagesApi {
    private static String stage = "prod";
    private static String serverHost;

    public static void init(String stageName, String host) {
        stage = stageName;
        serverHost = host;
    }

    public static String getServiceUrl() {
        if (serverHost != null) {
            // Trailing slashes are stripped, so a host ending in "//" yields the bare host before
            // paths are appended.
            return serverHost.replaceAll("/+$", "");
        }
        // Lowercased, so "PROD" also maps to the production host; any other stage builds its host
        // from its name, for example "qa" followed by "-api-billing".
        String name = stage.toLowerCase();
        return name.equals("prod") ? "https://billing.example" : "https://" + name + "-api-billing.example";
    }

    public static String getPaymentSettingsUrl() {
        return getServiceUrl() + "/pras-service/1.0/payment-settings";
    }

    public static void save(Bundle outState) {
        outState.putString("pras_sdk_stage", stage);
        outState.putString("pras_sdk_server_host", serverHost);
    }

    public static void restore(Bundle savedState) {
        init(savedState.getString("pras_sdk_stage", "prod"), savedState.getString("pras_sdk_server_host"));
    }
}
