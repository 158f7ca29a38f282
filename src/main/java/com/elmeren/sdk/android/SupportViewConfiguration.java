/*
 * Carries everything the support view needs to open, and never changes once built: site domain and
 * page path, player token and device id, metadata JSON, and optional language and orientation.
 * ElmerenSdk keeps it as the pending and the last configuration, and a tapped notification's page
 * is swapped in through withPath.
 */
package com.elmeren.sdk.android;

/** What the support view opens: the site's domain and page, the player's token and device, metadata. */
public class SupportViewConfiguration {
    private final String domain;
    private final String path;
    private final String token;
    private final String deviceId;
    private final String metadataJson;
    private final String language;
    private final Integer orientation;

    /** language and orientation (an ActivityInfo.SCREEN_ORIENTATION_* value) may be null. */
    public SupportViewConfiguration(String domain, String path, String token, String deviceId, String metadataJson, String language, Integer orientation) {
        this.domain = domain;
        this.path = path;
        this.token = token;
        this.deviceId = deviceId;
        this.metadataJson = metadataJson;
        this.language = language;
        this.orientation = orientation;
    }

    /**
     * Copies every other field as is, so the token, device and metadata carry over to the
     * notification's page while the original stays untouched.
     */
    public SupportViewConfiguration withPath(String newPath) {
        return new SupportViewConfiguration(domain, newPath, token, deviceId, metadataJson, language, orientation);
    }

    public String getDomain() {
        return domain;
    }

    public String getPath() {
        return path;
    }

    public String getToken() {
        return token;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getMetadataJson() {
        return metadataJson;
    }

    public String getLanguage() {
        return language;
    }

    public Integer getOrientation() {
        return orientation;
    }
}
