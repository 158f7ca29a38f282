/*
 * Hosts the update dialog in its own activity and holds the static state that UpdatesManager
 * shares with it. activeInstance is set in onCreate and cleared in onDestroy, so the manager opens
 * no second screen while one exists, and pendingResponseHandler carries the caller's handler.
 * scheduleUpdateJob and cancelAppUpdate both use job id 12321, so cancelling removes the job that
 * scheduling made, and scheduling again replaces it. Lifecycle and touch callbacks go to
 * NoticeManager and TouchEventHelper before the normal handling.
 */
package com.melravo.pras.sdk.update.views.update;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.MotionEvent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.melravo.pras.sdk.update.PrasUpdateSDK;
import com.melravo.pras.sdk.update.R;
import com.melravo.pras.sdk.update.network.ApkApi;
import com.melravo.pras.sdk.update.network.ApplicationUpdateJobService;
import com.melravo.pras.sdk.update.network.models.AppUpdateDto;
import com.melravo.pras.update.utils.DebugConfig;
import com.melravo.pras.update.dialog.ActivityHooks;
import com.melravo.pras.update.dialog.CheckUpdateDialogFragment;

import app.stringcache.NativeStringDecoder;
import app.nativebridge.NoticeManager;
import xy7wL7.touch.TouchEventHelper;

public class AppUpdateActivity extends AppCompatActivity implements ActivityHooks
{
    public static PrasUpdateSDK.ResponseHandler pendingResponseHandler;
    public static AppUpdateActivity activeInstance;

    /**
     * Stops any APK loading in progress with the given message, then cancels job 12321; cancelling
     * when no such job exists has no effect.
     */
    public final void cancelAppUpdate(String errorMessage) {
        ApkApi.getInstance(getApplication()).cancelFileLoading(errorMessage);
        //cancel scheduled job if it was
        JobScheduler jobScheduler = (JobScheduler) getApplication().getSystemService(NativeStringDecoder.decodeString("PEL4"));
        jobScheduler.cancel(12321);
    }

    /**
     * The job runs ApplicationUpdateJobService with the dto's data under one extras key. Zero
     * latency and a zero override deadline make it run at once on any network, and it is not kept
     * across reboots.
     */
    public final void scheduleUpdateJob(AppUpdateDto app) {
        //schedule new update task using job scheduler
        Application application = getApplication();

        PersistableBundle extras = new PersistableBundle();
        PersistableBundle updateParams = app.constructPersistableBundle();
        extras.putPersistableBundle(NativeStringDecoder.decodeString("PELv"), updateParams);
        JobInfo jobInfo = new JobInfo.Builder(12321,
                new ComponentName(application, ApplicationUpdateJobService.class))
                .setExtras(extras)
                .setPersisted(false)
                .setRequiresCharging(false)
                .setRequiresDeviceIdle(false)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setOverrideDeadline(0L)
                .setMinimumLatency(0L)
                .build();
        JobScheduler jobScheduler = (JobScheduler) getApplication().getSystemService(NativeStringDecoder.decodeString("PELP"));
        // Only the outcome is logged; the caller is not told whether scheduling failed.
        int resultCode = jobScheduler.schedule(jobInfo);
        if (resultCode == JobScheduler.RESULT_SUCCESS) {
            DebugConfig.log(NativeStringDecoder.decodeString("PELw"));
        }
        else {
            DebugConfig.log(NativeStringDecoder.decodeString("PELE"));
        }
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        NoticeManager.onActivityCreated(this, savedInstance);
        super.onCreate(savedInstance);
        // Touches outside the window don't close the screen.
        setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_app_update);
        // Set before the restored-dialog check, so it is set even when the method returns early.
        activeInstance = this;

        // When a dialog with this tag already exists, this transaction is left uncommitted.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        String dialogTag = NativeStringDecoder.decodeString("PELg");
        // A dialog restored with the activity keeps its state, so two dialogs with this tag never
        // stack.
        Fragment prev = getSupportFragmentManager().findFragmentByTag(dialogTag);
        if (prev != null) {
            return;
        }
        // Putting the dialog on the back stack lets Back pop it like a fragment transaction.
        ft.addToBackStack(null);

        // Create and show the dialog.
        CheckUpdateDialogFragment newFragment = new CheckUpdateDialogFragment();
        newFragment.show(ft, dialogTag);
    }

    @Override
    public void onDestroy() {
        // ApkApi.destroy runs on every destroy, including one caused by a configuration change.
        NoticeManager.onActivityDestroyed(this);
        ApkApi.destroy();
        super.onDestroy();
        activeInstance = null;
    }

    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onPause() {
        NoticeManager.onActivityPaused(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NoticeManager.onActivityResumed(this);
        super.onResume();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When the helper reports the event as handled, it is consumed and the activity's normal
        // dispatch is skipped; onTouchEvent below follows the same rule.
        boolean retBool = TouchEventHelper.interceptDispatchTouchEvent(ev);

        if (retBool)
        {
            return retBool;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean retBool = TouchEventHelper.interceptTouchEvent(ev);

        if (retBool)
        {
            return retBool;
        }

        return super.onTouchEvent(ev);
    }
}
