/*
 * Runs the app update dialog as a small state machine: dialogState holds the raw state, and
 * refreshView maps it through DialogStates.toValue to pick a layout, so every transition goes
 * through setDialogState. While resumed, the fragment draws the current state and listens for
 * update state broadcasts. A check request goes to a server address derived from the host
 * activity's intent extras, and a found update is either offered to the user or applied at once.
 * The state and any check result survive recreation, and closing the dialog reports RESULT_OK to
 * the activity's pending response handler before finishing the activity.
 */
package com.melravo.pras.update.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.melravo.pras.sdk.update.PrasUpdateSDK;
import com.melravo.pras.sdk.update.R;
import com.melravo.pras.sdk.update.network.EnvironmentConfig;
import com.melravo.pras.sdk.update.network.ResponseCode;
import com.melravo.pras.sdk.update.network.UpdatesApi;
import com.melravo.pras.sdk.update.network.models.AppUpdateDto;
import com.melravo.pras.sdk.update.network.models.DeviceInfo;
import com.melravo.pras.sdk.update.network.models.UpdateSdkRequestParams;
import com.melravo.pras.sdk.update.network.models.results.BaseResult;
import com.melravo.pras.sdk.update.network.models.results.CheckAppUpdateResult;
import com.melravo.pras.sdk.update.views.update.AppUpdateActivity;
import com.melravo.pras.sdk.update.views.update.AppUpdateFrame;
import com.melravo.pras.sdk.update.views.update.WaitingView;
import com.melravo.pras.update.analytics.EventStream;
import com.melravo.pras.update.analytics.EventStreamClient;
import com.melravo.pras.update.utils.ApkInstaller;
import com.melravo.pras.update.utils.DebugConfig;
import com.melravo.pras.update.utils.PrefsManager;

import java.io.File;

/**
 * Implements DialogInterface itself so cancel() can pass this fragment to onCancel as the dialog.
 */
public class CheckUpdateDialogFragment extends DialogFragment implements DialogInterface {
    public static final int DEFAULT_STATE = 0;
    public ActivityHooks             listener;
    public Button                    closeButton;
    public Button                    flatButton;
    public Button                    primaryButton;
    /**
     * Raw state, not the value refreshView switches on; it starts at 1 and is replaced in onCreate
     * and onCreateDialog when a saved state is restored.
     */
    public int                       dialogState       = 1;
    /**
     * Stays null until a check result is set or restored; refreshView treats null as a failed
     * check and shows the error layout.
     */
    public CheckAppUpdateResult      checkResult       = null;
    /**
     * Only broadcasts with this action reach stateReceiver, which is registered with this filter
     * in onResume.
     */
    public final IntentFilter        updateStateFilter = new IntentFilter("com.melravo.pras.sdk.ApplicationUpdateJobService.UPDATE_STATE_CHANGED");
    public String                    applicationName;
    public int                       pendingState      = 0;
    public UpdatesApi                updatesApi;
    public EventStream               eventStream;

    // receives update state broadcasts while the dialog is resumed
    public UpdateStateReceiver stateReceiver;
    public TextView            titleView;
    public WaitingView         waitingView;
    public AppUpdateFrame      frame;
    public View                progressContainer;

    /**
     * The state is stored even while the fragment is paused; refreshView then skips drawing, and
     * onResume draws it later.
     */
    public final void setDialogState(int state) {
        if (state == this.dialogState) return; // if the state is unchanged, do nothing

        this.dialogState = state;
        refreshView();
    }

    public final void refreshView() {
        // Views are only updated while the fragment is added and resumed
        if (!isAdded() || !isResumed()) return;

        // The switch is on the mapped value, so the case labels are DialogStates values, not raw
        // dialogState numbers.
        switch (DialogStates.toValue(this.dialogState)) {
            case 0:
                // immediately start checking for update
                setDialogState(2);
                break;
            case 1: {
                // show waiting dialog
                waitingView.setWaitingMessage(getString(R.string.checking_for_update_message));
                waitingView.setVisibility(View.VISIBLE);
                frame.setVisibility(View.GONE);

                // A new client is built lazily because onDestroyView drops the old one.
                if (updatesApi == null) {
                    updatesApi = new UpdatesApi();
                }

                // Precondition: the host intent must carry both bundles and the stage name,
                // otherwise these chained calls or toLowerCase throw NullPointerException.
                DeviceInfo deviceInfo = getActivity().getIntent().getBundleExtra(
                        "update_params_device_info_bundle").getParcelable(
                        "update_params_device_info");
                UpdateSdkRequestParams requestParams = getActivity().getIntent().getBundleExtra(
                        "update_params_request_extra_params_bundle").getParcelable(
                        "update_params_request_extra_params");

                String stageName = getActivity().getIntent().getStringExtra(
                        "update_params_stage_name");

                String serverHost = EnvironmentConfig.getInstance().getServerHost();
                String stage = stageName.toLowerCase();
                String serverAddress = serverHost != null ? serverHost.replaceAll("/+$", "")
                        : stage.equals("prod") ? "https://service.example"
                        : "https://" + stage + "-api.service.example";

                // The response goes to a CheckUpdateCallback that holds this fragment; the request
                // carries the package name, app version code and the device's SDK Android id.
                updatesApi.checkAppUpdate(serverAddress + "/pras-service/1.0",
                        requestParams.getPackageName(),
                        requestParams.getAppVersionCode(),
                        deviceInfo.getSdkAndroidId(),
                        "UpdatesManager.checkAppUpdateRequestId",
                        new CheckUpdateCallback(this));
                break;
            }
            case 2:
                // A null result here is shown as a failed check, with only an OK button.
                if (checkResult == null) {
                    titleView.setText(R.string.app_update_error_title);
                    frame.setDescription(R.string.app_update_check_update_error_text);
                    flatButton.setVisibility(View.GONE);
                    primaryButton.setVisibility(View.VISIBLE);
                    primaryButton.setText(R.string.okButtonLabel);
                    primaryButton.setOnClickListener(new OkClickListener(this));
                    waitingView.setWaitingMessage(0);
                    waitingView.setVisibility(View.GONE);
                    frame.setVisibility(View.VISIBLE);
                    break;
                }
                if (checkResult.getResult().getUpdateAvailable() == 1) {
                    // User confirmation defaults to true when the extra is absent; when it is
                    // false the update is applied without asking.
                    if (getActivity().getIntent().getBooleanExtra("update_params_user_confirmation", true)) {
                        titleView.setText(R.string.update_dialog_update_available_title);
                        frame.setDescription(getString(R.string.app_update_check_update_update_available_text, applicationName));
                        flatButton.setText(R.string.laterButtonLabel);
                        flatButton.setVisibility(View.VISIBLE);
                        flatButton.setOnClickListener(new LaterClickListener(this));
                        primaryButton.setText(R.string.updateButtonLabel);
                        primaryButton.setOnClickListener(new UpdateClickListener(this));
                        primaryButton.setVisibility(View.VISIBLE);
                        waitingView.setWaitingMessage(0);
                        waitingView.setVisibility(View.GONE);
                        frame.setVisibility(View.VISIBLE);
                    } else {
                        applyUpdateResult();
                    }
                    break;
                }
                // Any other updateAvailable value means no update: the title shows the application
                // name and only OK is offered.
                titleView.setText(applicationName);
                frame.setDescription(R.string.app_update_check_update_no_updates_text);
                flatButton.setVisibility(View.GONE);
                primaryButton.setVisibility(View.VISIBLE);
                primaryButton.setText(R.string.okButtonLabel);
                primaryButton.setOnClickListener(new OkClickListener(this));
                waitingView.setWaitingMessage(0);
                waitingView.setVisibility(View.GONE);
                frame.setVisibility(View.VISIBLE);
                break;
            case 3:
                // Download progress layout: the description is hidden, the progress container
                // shown, and the flat button becomes Cancel.
                titleView.setText(R.string.app_update_downloading_text);
                this.frame.contentView.setVisibility(View.GONE);
                this.progressContainer.setVisibility(View.VISIBLE);
                this.primaryButton.setVisibility(View.GONE);
                this.flatButton.setText(R.string.cancelButtonLabel);
                this.flatButton.setOnClickListener(new CancelClickListener(this));
                break;
            case 4:
                // Offers Cancel update and Continue, showing both buttons whatever the previous
                // layout had hidden.
                titleView.setText(R.string.app_update_stopped_header);
                frame.setDescription(getString(R.string.app_update_cancelling_text, applicationName));
                flatButton.setVisibility(View.VISIBLE);
                flatButton.setText(R.string.cancelUpdateButtonLabel);
                flatButton.setOnClickListener(new CancelUpdateClickListener(this));
                primaryButton.setVisibility(View.VISIBLE);
                primaryButton.setText(R.string.continueButtonLabel);
                primaryButton.setOnClickListener(new ContinueClickListener(this));
                break;
            case 5:
                titleView.setText(R.string.app_update_error_title);
                frame.setDescription(R.string.app_update_check_update_error_text);
                flatButton.setVisibility(View.GONE);
                primaryButton.setVisibility(View.VISIBLE);
                primaryButton.setText(R.string.okButtonLabel);
                primaryButton.setOnClickListener(new OkClickListener(this));
                waitingView.setWaitingMessage(0);
                waitingView.setVisibility(View.GONE);
                frame.setVisibility(View.VISIBLE);
                break;
            case 6:
                // Unlike the previous error case, this one also forces the title visible and
                // leaves the waiting view and frame visibility as they were.
                titleView.setText(R.string.app_update_error_title);
                titleView.setVisibility(View.VISIBLE);
                frame.setDescription(R.string.app_update_error_text);
                flatButton.setVisibility(View.GONE);
                primaryButton.setVisibility(View.VISIBLE);
                primaryButton.setText(R.string.okButtonLabel);
                primaryButton.setOnClickListener(new OkClickListener(this));
                break;
            default:
                break;
        }
    }

    @Override
    public final void cancel() {
        onCancel(this);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement ActivityHooks; any other host makes attach fail with a
        // RuntimeException.
        if (context instanceof ActivityHooks) {
            listener = (ActivityHooks) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public final void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // Skipped once onDetach has cleared listener; otherwise the pending handler, if set, gets
        // a RESULT_OK bundle and the host activity is finished, so cancelling while attached ends
        // the update flow with that code.
        if (listener != null) {
            Activity activity = (AppUpdateActivity) listener;
            PrasUpdateSDK.ResponseHandler responseHandler = AppUpdateActivity.pendingResponseHandler;
            if (responseHandler != null) {
                responseHandler.onResponse(new BaseResult(ResponseCode.RESULT_OK).toBundle());
            }
            activity.finish();
        }
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Maps the saved value back to a raw state by taking the first state from
            // DialogStates.allStates(7) whose mapped value matches; a missing key reads as 0, and
            // with no match the dialog falls back to raw state 1.
            int savedValue = savedInstanceState.getInt("pras_sdk_check_update_dialog_state", 0);
            int restoredState = 1;
            for (int state : DialogStates.allStates(7)) {
                if (DialogStates.toValue(state) == savedValue) {
                    restoredState = state;
                    break;
                }
            }
            this.dialogState = restoredState;
            // The result is rebuilt from the PersistableBundle written by onSaveInstanceState, so
            // a recreated dialog can redraw a finished check without sending a new request.
            PersistableBundle savedResult = savedInstanceState.getParcelable("pras_sdk_check_update_dialog_result");
            if (savedResult != null) {
                checkResult = new CheckAppUpdateResult(AppUpdateDto.fromPersistableBundle(savedResult));
            }
        }
    }

    @NonNull
    @Override
    public final Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Same restore as in onCreate, repeated so the state is set before the dialog is built.
        if (savedInstanceState != null) {
            int savedValue = savedInstanceState.getInt("pras_sdk_check_update_dialog_state", 0);
            int restoredState = 1;
            for (int state : DialogStates.allStates(7)) {
                if (DialogStates.toValue(state) == savedValue) {
                    restoredState = state;
                    break;
                }
            }
            this.dialogState = restoredState;
        }

        final Dialog dialog = super.onCreateDialog(savedInstanceState);

        // setup dialog
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Only keys, handled by DialogKeyListener, and the buttons can close the dialog, not a
        // touch outside it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogKeyListener(this));

        return dialog;
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.app_update_dialog_fragment, container, false);
        // Get Views

        closeButton = view.findViewById(R.id.update_dialog_close_button);
        waitingView = view.findViewById(R.id.update_dialog_waiting_view);
        frame = view.findViewById(R.id.update_dialog_frame);

        // Title and buttons come from the frame; the buttons are fetched in onViewCreated, and
        // refreshView relies on both having run, which holds because it only draws while resumed.
        titleView = frame.getTitle();

        // Set Click Listeners
        closeButton.setOnClickListener(new CloseClickListener(this));
        return view;
    }

    @Override
    public final void onDestroyView() {
        // Dropping the client here means the next check after the view is recreated builds a new
        // UpdatesApi.
        this.updatesApi = null;
        super.onDestroyView();
    }

    @Override
    public final void onDetach() {
        // Cleared so onCancel and applyUpdateResult skip the activity after detach.
        listener = null;
        super.onDetach();
    }

    @Override
    public final void onPause() {
        // Must pair with the registration in onResume; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        getContext().unregisterReceiver(this.stateReceiver);
        this.stateReceiver = null;
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // A fresh, non-exported receiver is made on each resume, so only this app's broadcasts
        // reach it; refreshView runs afterwards so a state set while paused is drawn now.
        this.stateReceiver = new UpdateStateReceiver(this);
        ContextCompat.registerReceiver(getContext(), stateReceiver, updateStateFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        refreshView();
    }

    @Override
    public final void onSaveInstanceState(@NonNull Bundle outState) {
        // The mapped value is saved, and onCreate maps it back to a state, with the check's result.
        outState.putInt("pras_sdk_check_update_dialog_state", DialogStates.toValue(dialogState));
        // The result is stored as a PersistableBundle built from the DTO, which onCreate reads
        // back.
        if (checkResult != null) {
            outState.putParcelable("pras_sdk_check_update_dialog_result", checkResult.getResult().constructPersistableBundle());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        applicationName = getActivity().getIntent().getStringExtra("update_params_application_name");
        // Falls back to "Application" when the extra is missing or empty, so titles and texts that
        // include the name are never blank.
        if (TextUtils.isEmpty(applicationName)) {
            applicationName = "Application";
        }

        this.flatButton = frame.getFlatButton();
        this.primaryButton = frame.getPrimaryButton();
        this.progressContainer = frame.getProgressContainer();

        // Same precondition as the check request: the bundles and stage name must be present in
        // the intent.
        UpdateSdkRequestParams requestParams = getActivity().getIntent().getBundleExtra(
                "update_params_request_extra_params_bundle").getParcelable(
                "update_params_request_extra_params");
        String stageName = getActivity().getIntent().getStringExtra("update_params_stage_name");
        DeviceInfo deviceInfo = getActivity().getIntent().getBundleExtra("update_params_device_info_bundle").getParcelable("update_params_device_info");
        int sdkVersionCode = requestParams.getSdkVersionCode();
        String packageName = requestParams.getPackageName();
        EventStream eventStream;
        // create or update the shared event stream instance
        synchronized (EventStream.class) {
            EventStream current = EventStream.instance;
            if (current == null) {
                EventStream.instance = new EventStream(deviceInfo, false, stageName, sdkVersionCode, packageName);
            } else {
                // An existing instance is retargeted to the current app and stage, and QA mode is
                // turned off here.
                current.isQA = false;
                current.stageName = stageName;
                current.appId = sdkVersionCode;
                current.packageName = packageName;
                current.deviceInfo = deviceInfo;
            }
            // The instance is read inside the lock so this fragment gets the one just created or
            // updated.
            eventStream = EventStream.instance;
        }
        this.eventStream = eventStream;

        String serverHost = EnvironmentConfig.getInstance().getServerHost();
        String stage = stageName.toLowerCase();
        String eventsUrl = (serverHost != null ? serverHost.replaceAll("/+$", "")
                : stage.equals("prod") ? "https://service.example" : "https://" + stage + "-api.service.example")
                + "/event-stream/events";
        EventStreamClient client = eventStream.client;
        // Without a client the events URL is left unchanged.
        if (client != null) {
            client.sender.url = eventsUrl;
        }
    }

    /**
     * Precondition: checkResult is non-null; refreshView calls this only after that check.
     */
    public final void applyUpdateResult() {
        AppUpdateDto result = checkResult.getResult();
        // The expected APK sits in the app's files directory as "<package>_<versionCode>.apk",
        // e.g. package "com.a" with version 42 gives "com.a_42.apk".
        File apkFile = new File(getContext().getFilesDir(), result.getPackageName() + "_" + result.getVersionCode() + ".apk");
        // A valid file already on disk is installed right away; the version code is then stored,
        // and a failure to store it is only logged when debug logging is enabled.
        if (ApkInstaller.isApkValid(apkFile, result)) {
            ApkInstaller.installApk(apkFile, getActivity().getApplication());
            int versionCode = result.getVersionCode();
            try {
                PrefsManager.getInstance().saveVersionCode(versionCode);
            } catch (IllegalStateException e) {
                String message = e.getMessage();
                // DebugConfig is created lazily the first time it is needed.
                if (DebugConfig.instance == null) {
                    DebugConfig.instance = new DebugConfig();
                }
                if (DebugConfig.instance.enabled) {
                    Log.e("PrasUpdateSDK", message);
                }
            }
            trackEvent("result_app_downloading_success");
            // Closing through onCancel reports RESULT_OK and finishes the activity once the
            // install has been started.
            onCancel(this);
            return;
        }
        // No usable APK: the frame is shown again and, if still attached, the host activity
        // schedules a background update job before the dialog moves to state 4.
        waitingView.setWaitingMessage(0);
        waitingView.setVisibility(View.GONE);
        frame.setVisibility(View.VISIBLE);

        if (listener != null) {
            trackEvent("result_app_downloading_start");
            ((AppUpdateActivity) listener).scheduleUpdateJob(checkResult.getResult());
        }
        setDialogState(4);
    }

    public final void trackEvent(String action) {
        // Events are dropped until onViewCreated has set eventStream; each one carries the fixed
        // "applicationUpdateDialog" and "APP_UPDATE_DIALOG" labels.
        if (eventStream != null) {
            eventStream.sendEvent(eventStream.createEvent(action, "applicationUpdateDialog", "APP_UPDATE_DIALOG"), false);
        }
    }
}
