/*
 * Immutable record of one release answer in three forms: JSON from UpdatesApi through fromJson,
 * and a PersistableBundle for the download job through constructPersistableBundle and back through
 * fromPersistableBundle. The writer and both readers name the same eight keys, so a field added to
 * one must be added to the others and to the full constructor.
 */
package com.melravo.pras.sdk.update.network.models;

import android.os.PersistableBundle;

import org.json.JSONObject;

/** The update service's answer for a package and version: whether a newer release exists, and its APK. */
public class AppUpdateDto {
    private final int responseCode;
    private final int updateAvailable;
    private final String packageName;
    private final int versionCode;
    private final String versionName;
    private final String apkUrl;
    private final long apkSize;
    private final String sha256;

    /**
     * For an answer that carries only a code: the flags, version and size are 0 and the texts
     * null.
     */
    public AppUpdateDto(int responseCode) {
        this(responseCode, 0, null, 0, null, null, 0, null);
    }

    public AppUpdateDto(int responseCode, int updateAvailable, String packageName, int versionCode, String versionName, String apkUrl, long apkSize, String sha256) {
        this.responseCode = responseCode;
        this.updateAvailable = updateAvailable;
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.apkUrl = apkUrl;
        this.apkSize = apkSize;
        this.sha256 = sha256;
    }

    /**
     * The opt getters do not throw: a missing key reads as 0 or an empty string, so a reply
     * holding only responseCode still yields an object.
     */
    public static AppUpdateDto fromJson(JSONObject json) {
        return new AppUpdateDto(json.optInt("responseCode"), json.optInt("updateAvailable"), json.optString("packageName"),
                json.optInt("versionCode"), json.optString("versionName"), json.optString("apkUrl"),
                json.optLong("apkSize"), json.optString("sha256"));
    }

    /**
     * A key absent from the bundle reads as 0 for the numbers and null for the texts, unlike the
     * empty strings fromJson gives.
     */
    public static AppUpdateDto fromPersistableBundle(PersistableBundle bundle) {
        return new AppUpdateDto(bundle.getInt("responseCode"), bundle.getInt("updateAvailable"), bundle.getString("packageName"),
                bundle.getInt("versionCode"), bundle.getString("versionName"), bundle.getString("apkUrl"),
                bundle.getLong("apkSize"), bundle.getString("sha256"));
    }

    /** The release for the download job's extras. */
    public PersistableBundle constructPersistableBundle() {
        PersistableBundle bundle = new PersistableBundle();
        bundle.putInt("responseCode", responseCode);
        bundle.putInt("updateAvailable", updateAvailable);
        bundle.putString("packageName", packageName);
        bundle.putInt("versionCode", versionCode);
        bundle.putString("versionName", versionName);
        bundle.putString("apkUrl", apkUrl);
        bundle.putLong("apkSize", apkSize);
        bundle.putString("sha256", sha256);
        return bundle;
    }

    public int getResponseCode() {
        return responseCode;
    }

    /**
     * 1 means a newer release exists; CheckAppUpdateResult treats every other value as no update.
     */
    public int getUpdateAvailable() {
        return updateAvailable;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public long getApkSize() {
        return apkSize;
    }

    public String getSha256() {
        return sha256;
    }
}
