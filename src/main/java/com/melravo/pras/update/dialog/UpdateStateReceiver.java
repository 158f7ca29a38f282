/*
 * Reads the state extra of each broadcast and maps it to dialog states: progress to 3 with the bar
 * updated, a valid finished APK to applyUpdateResult, the same call as the Update button, and
 * anything else to 6.
 */
package com.melravo.pras.update.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melravo.pras.sdk.update.network.ApkApi;
import com.melravo.pras.sdk.update.network.ApplicationUpdateJobService;
import com.melravo.pras.sdk.update.network.models.AppUpdateDto;
import com.melravo.pras.update.utils.ApkInstaller;

import java.io.File;

/**
 * Shows the download job's broadcasts in the dialog: progress, the finished APK, or the error. A
 * finished APK that fails its check is deleted and shown as the error.
 */
public class UpdateStateReceiver extends BroadcastReceiver {
    private final CheckUpdateDialogFragment dialog;

    public UpdateStateReceiver(CheckUpdateDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without the state extra counts as an error.
        int state = intent.getIntExtra(ApplicationUpdateJobService.EXTRA_STATE, ApplicationUpdateJobService.STATE_ERROR);
        if (state == ApplicationUpdateJobService.STATE_PROGRESS) {
            // Every progress broadcast sets state 3 again before the bar moves; a missing progress
            // extra reads as 0.
            dialog.setDialogState(3);
            dialog.frame.setProgress(intent.getIntExtra(ApplicationUpdateJobService.EXTRA_PROGRESS, 0));
        } else if (state == ApplicationUpdateJobService.STATE_DONE && dialog.checkResult != null) {
            AppUpdateDto release = dialog.checkResult.getResult();
            File apk = ApkApi.apkFile(context, release);
            if (ApkInstaller.isApkValid(apk, release)) {
                dialog.applyUpdateResult();
            } else {
                // Deleting leaves no invalid file at the path ApkApi.apkFile gives for this
                // release.
                apk.delete();
                dialog.setDialogState(6);
            }
        } else {
            dialog.setDialogState(6);
        }
    }
}
