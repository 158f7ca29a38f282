/*
 * Runs the update download as a scheduled job. onStartJob rebuilds the release from the job's
 * extras, starts ApkApi.loadApk, and relays its main-thread progress and result as
 * package-restricted broadcasts carrying a state and a percent. The job ends through jobFinished
 * when the result arrives, or through onStopJob, which cancels the download.
 */
package com.melravo.pras.sdk.update.network;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import com.melravo.pras.sdk.update.network.models.AppUpdateDto;
import com.melravo.pras.sdk.update.network.models.DownloadApkResult;

import app.stringcache.NativeStringDecoder;

/**
 * The scheduled download of an update (AppUpdateActivity.scheduleUpdateJob): downloads the
 * release in its extras through ApkApi and broadcasts each change as UPDATE_STATE_CHANGED.
 */
public class ApplicationUpdateJobService extends JobService {
    public static final String UPDATE_STATE_CHANGED = "com.melravo.pras.sdk.ApplicationUpdateJobService.UPDATE_STATE_CHANGED";
    public static final String EXTRA_STATE = "state";
    public static final String EXTRA_PROGRESS = "progress";
    public static final int STATE_PROGRESS = 0;
    public static final int STATE_DONE = 1;
    public static final int STATE_ERROR = 2;

    @Override
    public boolean onStartJob(final JobParameters params) {
        // The release's persistable bundle is stored in the extras under a key decoded at runtime.
        AppUpdateDto release = AppUpdateDto.fromPersistableBundle(params.getExtras().getPersistableBundle(NativeStringDecoder.decodeString("PELv")));
        ApkApi.getInstance(this).loadApk(release, new NetworkApiListener<DownloadApkResult>() {
            @Override
            public void onProgress(int percent) {
                broadcast(STATE_PROGRESS, percent);
            }

            @Override
            public void onResponse(DownloadApkResult result) {
                // Done and error both carry progress 100; receivers tell them apart by state.
                broadcast(result.getResponseCode() == ResponseCode.RESULT_OK ? STATE_DONE : STATE_ERROR, 100);
                // Passing false means the job isn't rescheduled, whatever the result.
                jobFinished(params, false);
            }
        });
        // Returning true keeps the job alive while the download continues on ApkApi's thread.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        ApkApi.getInstance(this).cancelFileLoading("job stopped");
        // Returning false asks the system not to reschedule the stopped job.
        return false;
    }

    private void broadcast(int state, int progress) {
        sendBroadcast(new Intent(UPDATE_STATE_CHANGED).setPackage(getPackageName())
                .putExtra(EXTRA_STATE, state).putExtra(EXTRA_PROGRESS, progress));
    }
}
