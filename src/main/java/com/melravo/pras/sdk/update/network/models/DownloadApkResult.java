package com.melravo.pras.sdk.update.network.models;

/** The end of an APK download: its response code. */
public class DownloadApkResult {
    private final int responseCode;

    public DownloadApkResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
