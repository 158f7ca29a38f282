/*
 * Drives the update SDK against UpdateServiceStub, a local HTTP service that serves a release
 * version and APK bytes for one package, covering update checks, preloading, the update dialog in
 * AppUpdateActivity and the download job. Many answers arrive on other threads, so await polls a
 * condition while draining the main looper, with a ten-second limit. Static state in PrefsManager,
 * ApkApi, AppUpdateActivity and FileProvider is cleared before each test and the stub is stopped
 * after, since each test has its own service and files. Downloads are read from the files
 * directory as PACKAGE_version.apk, and the scheduler is queried for job 12321 to see the download
 * scheduled or cancelled.
 */
package com.melravo.pras.sdk.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.PersistableBundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.melravo.pras.sdk.update.network.ApkApi;
import com.melravo.pras.sdk.update.network.ApplicationUpdateJobService;
import com.melravo.pras.sdk.update.network.ResponseCode;
import com.melravo.pras.sdk.update.network.UpdatesManager;
import com.melravo.pras.sdk.update.network.models.results.BaseResult;
import com.melravo.pras.sdk.update.views.update.AppUpdateActivity;
import com.melravo.pras.update.utils.PrefsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowJobService;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.nativebridge.ProtectionState;
import updateservice.UpdateServiceStub;

@RunWith(RobolectricTestRunner.class)
public class UpdateSdkTest {
    /**
     * The package the stub serves and the manager is built for; a manager built for another
     * package gets RESULT_ERROR.
     */
    private static final String PACKAGE = "net.pelvotix.junes_journey";
    /**
     * The bytes the stub serves; download checks compare files with them byte for byte, and one
     * test flips a bit to spoil a copy.
     */
    private static final byte[] APK = "release 2 of the game".getBytes();

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Bundle> responses = new ArrayList<>();
    /**
     * Replaced mid-test by a stub serving an older version, or stopped so that requests fail.
     */
    private UpdateServiceStub service;
    private JobScheduler jobs;

    @Before
    public void start() throws Exception {
        ProtectionState.reset();
        PrefsManager.instance = null;
        ApkApi.destroy();
        // Cleared so a new update screen may start; while one is active, performAppUpdate starts
        // no second activity.
        AppUpdateActivity.activeInstance = null;
        // FileProvider keeps its roots for the process, and each test has files of its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Serves version 2 of PACKAGE, so checks against it report an update.
        service = new UpdateServiceStub(0, PACKAGE, 2, APK);
        // The scheduler's service name is a hidden key that the stand-in decoder hands back as it is.
        jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        shadowOf(app).setSystemService("PELP", jobs);
        // Both keys map to the same scheduler, so jobs the SDK schedules under either are visible
        // through shadowOf(jobs).
        shadowOf(app).setSystemService("PEL4", jobs);
    }

    @After
    public void stop() {
        service.stop();
    }

    private UpdatesManager manager() {
        return new UpdatesManager(app, "qa", service.url() + "/", PACKAGE, true);
    }

    /**
     * Each round drains the main looper so callbacks posted there can run and make the condition
     * true; failing after 10000 ms keeps a broken flow from hanging the run.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private Bundle awaitResponse() throws InterruptedException {
        await(() -> !responses.isEmpty());
        // Removing the head keeps responses in arrival order, so consecutive calls see one answer
        // each.
        return responses.remove(0);
    }

    private File download(int version) {
        // For version 2 this is PACKAGE_2.apk under the files directory, where the tests expect
        // downloads to land.
        return new File(app.getFilesDir(), PACKAGE + "_" + version + ".apk");
    }

    @Test
    public void checkForUpdateAnswersTheReleaseOrAnError() throws Exception {
        manager().checkAppUpdate(responses::add);
        Bundle newer = awaitResponse();
        assertEquals(ResponseCode.RESULT_OK, newer.getInt(BaseResult.RESPONSE_CODE));
        assertTrue(newer.getBoolean("UPDATE_AVAILABLE"));
        assertEquals(2, newer.getInt("VERSION_CODE"));
        // The success event is sent apart from the answer, so the test waits until the stub has
        // seen a batch containing it.
        await(() -> service.eventBatches().stream().anyMatch(batch -> batch.contains("result_update_api_success")));

        service.stop();
        service = new UpdateServiceStub(0, PACKAGE, 1, APK);
        manager().checkAppUpdate(responses::add);
        // A stub serving version 1 gives a check with UPDATE_AVAILABLE false.
        assertFalse(awaitResponse().getBoolean("UPDATE_AVAILABLE"));

        new UpdatesManager(app, "qa", service.url(), "com.other.game", true).checkAppUpdate(responses::add);
        assertEquals(ResponseCode.RESULT_ERROR, awaitResponse().getInt(BaseResult.RESPONSE_CODE));
        service.stop();
        manager().checkAppUpdate(responses::add);
        // Both a foreign package and a stopped service end in RESULT_ERROR, not in a missing
        // answer.
        assertEquals(ResponseCode.RESULT_ERROR, awaitResponse().getInt(BaseResult.RESPONSE_CODE));
    }

    @Test
    public void preloadDownloadsTheApkAndAnOldDownloadGoesOnceInstalled() throws Exception {
        manager().preloadUpdate(responses::add);
        assertEquals(ResponseCode.RESULT_OK, awaitResponse().getInt(BaseResult.RESPONSE_CODE));
        assertArrayEquals(APK, Files.readAllBytes(download(2).toPath()));
        // A finished preload records the downloaded version code 2 in preferences.
        assertEquals(2, PrefsManager.getInstance().preferences.getLong("last_downloaded_app_version_code", 0));

        // Building a manager cleans old downloads: the version 2 file stays while no version at or
        // above it is recorded as installed.
        manager();
        assertTrue("installed 1 is behind the download", download(2).exists());
        Files.write(download(1).toPath(), APK);
        PrefsManager.getInstance().saveVersionCode(1);
        manager();
        // Once version 1 is saved as installed, the next manager deletes the version 1 file.
        assertFalse(download(1).exists());
    }

    private ActivityController<AppUpdateActivity> openDialog(boolean withUserConfirmation) throws Exception {
        // performAppUpdate starts AppUpdateActivity, and the started intent is then run through
        // setup.
        manager().performAppUpdate(responses::add, withUserConfirmation);
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<AppUpdateActivity> controller = Robolectric.buildActivity(AppUpdateActivity.class, intent).setup();
        return controller;
    }

    private static DialogFragment dialog(AppUpdateActivity activity) {
        // The dialog fragment is found by its tag in the activity's fragment manager.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PELg");
    }

    private static String text(AppUpdateActivity activity, int id) {
        return ((TextView) dialog(activity).getView().findViewById(id)).getText().toString();
    }

    private static void awaitTitle(AppUpdateActivity activity, int stringId) throws InterruptedException {
        String title = activity.getString(stringId);
        // Polls until the dialog's title text equals the given string resource.
        await(() -> title.equals(text(activity, R.id.update_frame_title)));
    }

    @Test
    public void dialogOffersTheUpdateSchedulesItsDownloadAndKeepsItsStateOnRecreation() throws Exception {
        ActivityController<AppUpdateActivity> controller = openDialog(true);
        manager().performAppUpdate(responses::add, true);
        // A second request while the screen is active starts no activity.
        assertNull("only one update screen at a time", shadowOf(app).getNextStartedActivity());

        awaitTitle(controller.get(), R.string.update_dialog_update_available_title);
        controller.recreate();
        // After recreation the offer is still shown, with the flat button reading later.
        assertEquals("the offer survives a recreation", app.getString(R.string.update_dialog_update_available_title), text(controller.get(), R.id.update_frame_title));
        assertEquals(app.getString(R.string.laterButtonLabel), text(controller.get(), R.id.update_frame_flat_button));
        dialog(controller.get()).getView().findViewById(R.id.update_frame_primary_button).performClick();
        // The primary button schedules the download job under id 12321 and switches the title.
        assertNotNull(shadowOf(jobs).getPendingJob(12321));
        awaitTitle(controller.get(), R.string.app_update_stopped_header);

        AppUpdateActivity shown = controller.get();
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // A configuration change keeps the same activity instance instead of recreating it.
        assertSame("a turn of the screen keeps the update screen", shown, controller.get());

        controller.recreate();
        awaitTitle(controller.get(), R.string.app_update_stopped_header);
        Button cancelUpdate = dialog(controller.get()).getView().findViewById(R.id.update_frame_flat_button);
        assertEquals(app.getString(R.string.cancelUpdateButtonLabel), cancelUpdate.getText().toString());
        cancelUpdate.performClick();
        // After recreation the flat button cancels: the pending job is removed, RESULT_OK is
        // reported and the activity finishes.
        assertNull(shadowOf(jobs).getPendingJob(12321));
        assertEquals(ResponseCode.RESULT_OK, awaitResponse().getInt(BaseResult.RESPONSE_CODE));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void dialogSaysWhenThereIsNoUpdateOrTheCheckFails() throws Exception {
        service.stop();
        service = new UpdateServiceStub(0, PACKAGE, 1, APK);
        AppUpdateActivity activity = openDialog(true).get();
        // With only version 1 served, the description says there is no update, and the primary
        // button then closes with RESULT_OK.
        await(() -> text(activity, R.id.update_frame_description).equals(app.getString(R.string.app_update_check_update_no_updates_text)));
        dialog(activity).getView().findViewById(R.id.update_frame_primary_button).performClick();
        assertEquals(ResponseCode.RESULT_OK, awaitResponse().getInt(BaseResult.RESPONSE_CODE));
        assertTrue(activity.isFinishing());

        service.stop();
        // Cleared by hand because the previous activity is finishing but not destroyed, and a new
        // screen would otherwise be refused.
        AppUpdateActivity.activeInstance = null;
        AppUpdateActivity failed = openDialog(true).get();
        // With the service stopped, the check fails and the dialog shows the error title and
        // check-update error text.
        awaitTitle(failed, R.string.app_update_error_title);
        assertEquals(app.getString(R.string.app_update_check_update_error_text), text(failed, R.id.update_frame_description));
    }

    /** Starts the scheduled download job as the scheduler would. */
    private ShadowJobService runJob() {
        // The job's extras are read from the pending job, so it runs with exactly what the SDK
        // scheduled.
        PersistableBundle extras = shadowOf(jobs).getPendingJob(12321).getExtras();
        ApplicationUpdateJobService job = Robolectric.buildService(ApplicationUpdateJobService.class).create().get();
        // JobParameters are built with job id 12321 and those extras; the other arguments are left
        // empty.
        job.onStartJob(new JobParameters(null, null, 12321, extras, null, null, 0, false, false, false, null, null, null));
        // The shadow lets the test see when the job calls jobFinished.
        return Shadow.extract(job);
    }

    private void assertInstalled() {
        Intent install = shadowOf(app).getNextStartedActivity();
        // The install request is an ACTION_VIEW intent typed as an Android package archive.
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void withoutConfirmationTheUpdateAppliesAtOnceAndAValidDownloadIsInstalled() throws Exception {
        AppUpdateActivity scheduled = openDialog(false).get();
        // Without confirmation the job is scheduled with no button click.
        await(() -> shadowOf(jobs).getPendingJob(12321) != null);

        // The scheduled job downloads the release and tells the dialog, which installs it.
        ShadowJobService job = runJob();
        await(job::getIsJobFinished);
        assertArrayEquals(APK, Files.readAllBytes(download(2).toPath()));
        // The dialog reacts to the finished job on the main looper, so it is drained before the
        // install intent is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertInstalled();
        assertEquals(ResponseCode.RESULT_OK, awaitResponse().getInt(BaseResult.RESPONSE_CODE));
        assertTrue(scheduled.isFinishing());
    }

    @Test
    public void continueLetsTheDownloadFinishAndTheNextUpdateInstallsIt() throws Exception {
        ActivityController<AppUpdateActivity> controller = openDialog(true);
        awaitTitle(controller.get(), R.string.update_dialog_update_available_title);
        // The stand-in answers one request at a time: an event batch sent only in part holds the
        // APK back until the dialog is gone.
        try (Socket held = new Socket(InetAddress.getLoopbackAddress(), URI.create(service.url()).getPort())) {
            // The head announces a two-byte body but sends one byte, so the stub stays busy with
            // this request.
            held.getOutputStream().write("POST /event-stream/events HTTP/1.1\r\nContent-Length: 2\r\n\r\n[".getBytes());
            Thread.sleep(200);
            dialog(controller.get()).getView().findViewById(R.id.update_frame_primary_button).performClick();
            // The job starts while the stub is held, so its download cannot finish yet.
            ShadowJobService job = runJob();
            awaitTitle(controller.get(), R.string.app_update_stopped_header);
            Button continueButton = dialog(controller.get()).getView().findViewById(R.id.update_frame_primary_button);
            assertEquals(app.getString(R.string.continueButtonLabel), continueButton.getText().toString());
            // Continue leaves the job running while the activity is destroyed.
            continueButton.performClick();
            controller.pause().stop().destroy();
            // The second byte completes the body, freeing the stub to serve the APK to the running
            // job.
            held.getOutputStream().write("]".getBytes());
            await(job::getIsJobFinished);
        }
        assertArrayEquals(APK, Files.readAllBytes(download(2).toPath()));

        // A new screen without confirmation finds the finished download and installs it.
        openDialog(false);
        // Continue gave the first answer; the new dialog gives the second once it installs.
        await(() -> responses.size() == 2);
        assertInstalled();
    }

    @Test
    public void aSpoiledDownloadIsDeletedAndShownAsTheUpdateError() throws Exception {
        AppUpdateActivity activity = openDialog(false).get();
        await(() -> shadowOf(jobs).getPendingJob(12321) != null);
        byte[] spoiled = APK.clone();
        // Flipping the lowest bit of the first byte leaves a file of the right size and name whose
        // content differs from the served APK.
        spoiled[0] ^= 1;
        Files.write(download(2).toPath(), spoiled);
        // As the job reports its download done.
        app.sendBroadcast(new Intent(ApplicationUpdateJobService.UPDATE_STATE_CHANGED).setPackage(PACKAGE)
                .putExtra(ApplicationUpdateJobService.EXTRA_STATE, ApplicationUpdateJobService.STATE_DONE));
        await(() -> text(activity, R.id.update_frame_description).equals(app.getString(R.string.app_update_error_text)));
        // The dialog shows the update error text and the spoiled file is deleted.
        assertFalse(download(2).exists());
    }
}
