package com.melravo.pras.sdk.update.network;

/** The update service's stage and, when set, its address (serverHost). */
public class EnvironmentConfig {
    private static final EnvironmentConfig INSTANCE = new EnvironmentConfig();

    private volatile String stageName = "prod";
    private volatile String serverHost;

    public static void init(String stageName, String serverHost) {
        INSTANCE.stageName = stageName;
        INSTANCE.serverHost = serverHost;
    }

    public static EnvironmentConfig getInstance() {
        return INSTANCE;
    }

    public String getStageName() {
        return stageName;
    }

    public String getServerHost() {
        return serverHost;
    }
}
