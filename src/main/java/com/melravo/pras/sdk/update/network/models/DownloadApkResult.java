package com.melravo.pras.sdk.update.network.models;

import java.io.File;

/** The end of an APK download: its response code and, on success, the file. */
public class DownloadApkResult {
    private final int responseCode;
    private final File file;

    public DownloadApkResult(int responseCode, File file) {
        this.responseCode = responseCode;
        this.file = file;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public File getFile() {
        return file;
    }
}
