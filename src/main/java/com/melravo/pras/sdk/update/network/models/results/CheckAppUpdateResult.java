/*
 * Wraps an AppUpdateDto so the game receives its response code plus the update flag and version as
 * Bundle extras.
 */
package com.melravo.pras.sdk.update.network.models.results;

import android.os.Bundle;

import com.melravo.pras.sdk.update.network.models.AppUpdateDto;

/** The answer of an update check: the service's release, with whether it is an update. */
public class CheckAppUpdateResult extends BaseResult {
    private final AppUpdateDto result;

    /**
     * result must not be null: its response code is read before anything else.
     */
    public CheckAppUpdateResult(AppUpdateDto result) {
        super(result.getResponseCode());
        this.result = result;
    }

    public AppUpdateDto getResult() {
        return result;
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = super.toBundle();
        // Only the value 1 counts as an update; 0, or any other number such as 2, gives false.
        bundle.putBoolean("UPDATE_AVAILABLE", result.getUpdateAvailable() == 1);
        bundle.putInt("VERSION_CODE", result.getVersionCode());
        bundle.putString("VERSION_NAME", result.getVersionName());
        return bundle;
    }
}
