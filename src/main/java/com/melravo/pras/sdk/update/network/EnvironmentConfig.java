package com.melravo.pras.sdk.update.network;

/** The update service's address when set (serverHost); without it, callers build the stage's own host. */
public class EnvironmentConfig {
    private static final EnvironmentConfig INSTANCE = new EnvironmentConfig();

    private volatile String serverHost;

    public static void init(String stageName, String serverHost) {
        INSTANCE.serverHost = serverHost;
    }

    public static EnvironmentConfig getInstance() {
        return INSTANCE;
    }

    public String getServerHost() {
        return serverHost;
    }
}
