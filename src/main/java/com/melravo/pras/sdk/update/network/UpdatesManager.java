/*
 * Connects the host app to the update service. The constructor sets up the shared environment
 * config and the shared EventStream, then deletes a downloaded APK the installed app has caught up
 * with. checkAppUpdate and preloadUpdate both go through performCheckUpdate, which asks UpdatesApi
 * for an AppUpdateDto and turns any exception into a RESULT_ERROR result before passing it to a
 * CheckUpdateResultHandler. checkAppUpdate returns that result as a Bundle, while preloadUpdate
 * goes on to download the APK through ApkApi. performAppUpdate instead opens AppUpdateActivity
 * with the request data in intent extras and hands the caller's handler over through a static
 * field.
 */
package com.melravo.pras.sdk.update.network;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.melravo.pras.sdk.update.PrasUpdateSDK;
import com.melravo.pras.sdk.update.network.models.AppUpdateDto;
import com.melravo.pras.sdk.update.network.models.DeviceInfo;
import com.melravo.pras.sdk.update.network.models.DownloadApkResult;
import com.melravo.pras.sdk.update.network.models.UpdateSdkRequestParams;
import com.melravo.pras.sdk.update.network.models.results.BaseResult;
import com.melravo.pras.sdk.update.network.models.results.CheckAppUpdateResult;
import com.melravo.pras.sdk.update.views.update.AppUpdateActivity;
import com.melravo.pras.update.utils.DebugConfig;
import com.melravo.pras.update.utils.DeviceInfoManager;
import com.melravo.pras.update.utils.PrefsManager;
import com.melravo.pras.update.analytics.AnalyticsEventType;
import com.melravo.pras.update.analytics.EventStream;
import com.melravo.pras.update.analytics.EventStreamClient;
import com.safedk.android.utils.Logger;

import java.io.File;

import org.json.JSONObject;

public class UpdatesManager {
    /**
     * Callback for performCheckUpdate: the result's response code is RESULT_ERROR when the request
     * threw, and otherwise it wraps the server's entity.
     */
    public interface CheckUpdateResultHandler {
        void onCheckUpdateResult(CheckAppUpdateResult result);
    }

    private final boolean isQA;
    private final String stageName;
    private final Context context;
    private final EventStream eventStream;
    private final DeviceInfoManager deviceInfoManager;
    private final String packageName;
    private final UpdatesApi updatesApi;

    /**
     * Order matters here: EnvironmentConfig.init must run before initializeEventStream, because
     * that method and getPrasServiceUrl read the server host from EnvironmentConfig. The app id
     * 1546 passed below is the same one performAppUpdate sends in UpdateSdkRequestParams.
     */
    public UpdatesManager(Context appContext, String stageName, String serverHost, String packageName, boolean isQA) {
        this.isQA = isQA;
        this.deviceInfoManager = new DeviceInfoManager(appContext, packageName);
        this.stageName = stageName;
        this.packageName = packageName;
        this.context = appContext;

        EnvironmentConfig.init(stageName, serverHost);
        this.eventStream = initializeEventStream(
                deviceInfoManager,
                stageName,
                1546);
        this.updatesApi = new UpdatesApi();

        // Stays 0 when the key is absent or reading preferences throws; the failure is only
        // logged, and only when DebugConfig is enabled.
        long downloadedVersionCode = 0;
        try {
            // PrefsManager is created lazily under its class lock, so managers constructed on two
            // threads at once still share one instance.
            synchronized (PrefsManager.class) {
                if (PrefsManager.instance == null) {
                    PrefsManager.instance = new PrefsManager(context);
                }
            }
            downloadedVersionCode = PrefsManager.getInstance().preferences.getLong("last_downloaded_app_version_code", 0L);
        } catch (Exception e) {
            String msg = "Exception on reading preferences: " + e.getMessage();
            if (DebugConfig.instance == null) {
                DebugConfig.instance = new DebugConfig();
            }
            if (DebugConfig.instance.enabled) {
                Log.e("PrasUpdateSDK", msg);
            }
        }

        // Runs even when the read failed, in which case it looks for the file with version 0.
        tryRemoveInstalledPackage(
                deviceInfoManager.installedVersionCode,
                downloadedVersionCode,
                packageName);
    }

    /**
     * Used both for the event stream and for the extras passed to AppUpdateActivity, so both carry
     * the same device id, OS version and model.
     */
    private DeviceInfo getDeviceInfo(DeviceInfoManager deviceInfoManager) {
        return new DeviceInfo(
                deviceInfoManager.getDeviceId(),
                DeviceInfoManager.getOsVersion(),
                Build.MODEL);
    }

    /**
     * Downloaded APKs live in the app's private files dir as <package>_<version>.apk; for example,
     * package pkg with version 42 gives pkg_42.apk. tryRemoveInstalledPackage finds files by this
     * same naming.
     */
    private File getFile(String packageName, long version) {
        return new File(context.getFilesDir(), packageName + "_" + version + ".apk");
    }

    /**
     * Both switch branches use serverHost whenever it is set, so the stage only picks the default
     * host when no host was configured. Trailing slashes are cut before the path is added: a host
     * of h// becomes h, and the result is h/pras-service/1.0.
     */
    @SuppressWarnings({"StringConcatenationInsideStringBufferAppend", "StringBufferReplaceableByString"})
    private String getPrasServiceUrl() {
        String baseUrl;
        String serverHost = EnvironmentConfig.getInstance().getServerHost();
        String stageToLowerCase = this.stageName.toLowerCase();
        switch (stageToLowerCase) {
            case "prod":
                if (serverHost != null) {
                    baseUrl = serverHost.replaceAll("/+$", "");
                } else {
                    baseUrl = "https://billing.example";
                }
                break;
            default:
                if (serverHost != null) {
                    baseUrl = serverHost.replaceAll("/+$", "");
                } else {
                    baseUrl = "https://" + stageToLowerCase + "-api-billing.example";
                }
                break;
        }

        StringBuilder builder = new StringBuilder();
        builder.append(baseUrl);
        builder.append("/pras-service");
        builder.append("/1.0");
        return builder.toString();
    }

    /**
     * EventStream.instance is process-wide. The first manager creates it, and every later one
     * overwrites its QA flag, stage, app id, package and device info, so events carry the values
     * of the most recently constructed manager. The sender URL and batch settings are only applied
     * when the stream already has a client.
     */
    private EventStream initializeEventStream(DeviceInfoManager deviceInfoManager, String stageName, int appId) {
        DeviceInfo deviceInfo = getDeviceInfo(deviceInfoManager);

        EventStream instance;
        synchronized (EventStream.class) {
            EventStream current = EventStream.instance;
            if (current == null) {
                EventStream.instance = new EventStream(deviceInfo, isQA, stageName, appId, packageName);
            } else {
                current.isQA = isQA;
                current.stageName = stageName;
                current.appId = appId;
                current.packageName = packageName;
                current.deviceInfo = deviceInfo;
            }
            instance = EventStream.instance;
        }

        // Same host rules as getPrasServiceUrl, but the path is "/event-stream/events".
        String streamServiceUrl = null;
        String serverHost = EnvironmentConfig.getInstance().getServerHost();
        String stageLow = stageName.toLowerCase();
        if (serverHost != null) {
            streamServiceUrl = serverHost.replaceAll("/+$", "");
        }
        else {
            switch (stageLow) {
                case "prod":
                    streamServiceUrl = "https://billing.example";
                    break;
                default:
                    streamServiceUrl = "https://" + stageLow + "-api-billing.example";
                    break;
            }
        }
        // For example, a configured host h/ becomes h/event-stream/events.
        streamServiceUrl += "/event-stream/events";
        EventStreamClient client = instance.client;
        if (client != null) {
            client.sender.url = streamServiceUrl;
        }

        // batch settings fall back to their defaults
        JSONObject batchConfig = new JSONObject();
        // The JSON object is empty, so each opt call yields its default: batches of 2 events, a
        // batch timeout of 10000, 5 retries, a retry timeout of 5000, and storing turned on.
        if (client != null) {
            client.eventsBatchSize = batchConfig.optInt("eventsBatchSize", 2);
            client.sendBatchTimeout = batchConfig.optInt("sendBatchTimeout", 10000);
            client.retriesNumber = batchConfig.optInt("retriesNumber", 5);
            client.retryTimeout = batchConfig.optInt("retryTimeout", 5000);
            client.storeEvents = batchConfig.optBoolean("storeEvents", true);
        }

        return instance;
    }


    /**
     * apiMethod only labels the error event, so each caller passes its own method name. The
     * request carries the package, installed version code and device id. On both the failure and
     * the success path, the listener passes a result to resultHandler.
     */
    private void performCheckUpdate(final CheckUpdateResultHandler resultHandler, final String apiMethod) {
        updatesApi.checkAppUpdate(getPrasServiceUrl(),
                packageName,
                deviceInfoManager.installedVersionCode,
                deviceInfoManager.getDeviceId(),
                "UpdatesManager.checkAppUpdateRequestId",
                new GetRequestListener<AppUpdateDto>() {
                    @Override
                    public void onResponse(AppUpdateDto entity, Exception exception) {
                        // The error is reported to analytics, and a RESULT_ERROR dto is built so
                        // that handlers see one error shape, a response code, rather than the
                        // exception.
                        if (exception != null) {
                            eventStream.sendEvent("result_update_api_error",
                                    apiMethod,
                                    exception.getMessage(),
                                    AnalyticsEventType.APP_UPDATE_API_EXCEPTIONS,
                                    false);

                            entity = new AppUpdateDto(ResponseCode.RESULT_ERROR);
                            CheckAppUpdateResult checkAppUpdateResult = new CheckAppUpdateResult(entity);

                            resultHandler.onCheckUpdateResult(checkAppUpdateResult);
                        }
                        else {
                            CheckAppUpdateResult checkAppUpdateResult = new CheckAppUpdateResult(entity);
                            resultHandler.onCheckUpdateResult(checkAppUpdateResult);
                        }
                    }
                });
    }

    /**
     * Sends without flushing and does nothing when eventStream is null.
     */
    private void sendAnalyticsContextEvent(String event, String context, AnalyticsEventType eventType) {
        if (eventStream != null) {
            eventStream.sendEvent(eventStream.createEvent(event, context, eventType.value), false);
        }
    }

    private void sendAnalyticsErrorEvent(String eventName, String method, String message, AnalyticsEventType eventType, boolean flush) {
        if (eventStream != null) {
            eventStream.sendEvent(eventName, method, message, eventType, flush);
        }
    }

    /**
     * Deletes the saved APK once the installed version has caught up with it. With installed 12, a
     * downloaded 12 or 11 removes pkg_12.apk or pkg_11.apk, while a downloaded 13 is kept. A
     * SecurityException is swallowed so that a denied delete doesn't break the constructor.
     */
    private void tryRemoveInstalledPackage(long installedVersionCode, long prevDownloadedVersionCode, String packageName) {
        String msg = "installed versionCode = " + installedVersionCode
                + ", , downloaded version code: " + prevDownloadedVersionCode;
        DebugConfig.log(msg);

        if (installedVersionCode >= prevDownloadedVersionCode) {
            try {
                File file = getFile(packageName, prevDownloadedVersionCode);
                if (file.exists()) {
                    file.delete();
                }
            } catch (SecurityException e) {
                //to eliminate error on remove file
            }
        }
    }

    /**
     * Replies through responseHandler with either an error bundle when the check failed, or the
     * full CheckAppUpdateResult bundle after a success event.
     */
    public void checkAppUpdate(final PrasUpdateSDK.ResponseHandler responseHandler) {
        sendAnalyticsContextEvent("result_update_api_method_call", "checkAppUpdate", AnalyticsEventType.APP_UPDATE_API);
        CheckUpdateResultHandler checkUpdateResultHandler = new CheckUpdateResultHandler() {
            @Override
            public void onCheckUpdateResult(CheckAppUpdateResult result) {
                BaseResult responseResult;

                // On error only a bare BaseResult goes back, so the bundle carries no update
                // details.
                if (result.getResult().getResponseCode() == ResponseCode.RESULT_ERROR) {
                    responseResult = new BaseResult(ResponseCode.RESULT_ERROR);
                    responseHandler.onResponse(responseResult.toBundle());
                    return;
                }

                eventStream.sendEvent(eventStream.createEvent("result_update_api_success",
                        "checkAppUpdate",
                        "APP_UPDATE_API"), false);
                responseResult = result;

                Bundle bundle = responseResult.toBundle();
                responseHandler.onResponse(bundle);
            }
        };
        performCheckUpdate(checkUpdateResultHandler, "checkAppUpdate");
    }

    /**
     * Request params and device info each travel in their own nested Bundle, next to the stage
     * name, app label and confirmation flag. Only one update screen is opened at a time: when
     * AppUpdateActivity.activeInstance is set, nothing is started and responseHandler is not
     * stored.
     */
    public void performAppUpdate(PrasUpdateSDK.ResponseHandler responseHandler, boolean withUserConfirmation) {
        sendAnalyticsContextEvent("result_update_api_method_call", "performUpdate", AnalyticsEventType.APP_UPDATE_API);

        DeviceInfo deviceInfo = getDeviceInfo(deviceInfoManager);
        UpdateSdkRequestParams updateSdkRequestParams = new UpdateSdkRequestParams(
                packageName,
                1546,
                deviceInfoManager.installedVersionCode);

        PackageManager packageManager = deviceInfoManager.context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            // If the package isn't found, the label stays "".
            applicationInfo = packageManager.getApplicationInfo(deviceInfoManager.packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            // the application name stays empty
        }
        // The label of the package held by deviceInfoManager, or empty when that package isn't
        // found.
        String applicationName = applicationInfo == null ? "" : String.valueOf(packageManager.getApplicationLabel(applicationInfo));

        Intent intent = new Intent(context, AppUpdateActivity.class);
        // context is the application's, which starts an activity only in a new task
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle bundle = new Bundle();
        bundle.putParcelable("update_params_request_extra_params", updateSdkRequestParams);
        intent.putExtra("update_params_request_extra_params_bundle", bundle);
        intent.putExtra("update_params_stage_name", stageName);

        bundle = new Bundle();
        bundle.putParcelable("update_params_device_info", deviceInfo);
        intent.putExtra("update_params_device_info_bundle", bundle);

        intent.putExtra("update_params_application_name", applicationName);
        intent.putExtra("update_params_user_confirmation", withUserConfirmation);

        if (AppUpdateActivity.activeInstance == null) {
            startActivitySafely(context, intent);
            // The activity gets the caller's handler through this static field, which is set right
            // after the start call on the same thread.
            AppUpdateActivity.pendingResponseHandler = responseHandler;
        }
    }

    /**
     * Runs the update check first. On success it hands the returned AppUpdateDto to ApkApi for
     * download, and the caller gets the download's response code; if the check failed, the caller
     * gets RESULT_ERROR.
     */
    public void preloadUpdate(final PrasUpdateSDK.ResponseHandler responseHandler) {
        sendAnalyticsContextEvent("result_update_api_method_call", "preloadUpdate", AnalyticsEventType.APP_UPDATE_API);

        final CheckUpdateResultHandler checkUpdateResultHandler = new CheckUpdateResultHandler() {
            @Override
            public void onCheckUpdateResult(CheckAppUpdateResult result) {
                BaseResult responseResult = null;

                if (result.getResult().getResponseCode() == ResponseCode.RESULT_ERROR) {
                    responseResult = new BaseResult(ResponseCode.RESULT_ERROR);
                    Bundle bundle = responseResult.toBundle();
                    responseHandler.onResponse(bundle);
                } else {
                    AppUpdateDto releaseReplyDto = result.getResult();
                    NetworkApiListener<DownloadApkResult> listener = new NetworkApiListener<DownloadApkResult>() {
                        @Override
                        public void onResponse(DownloadApkResult result) {
                            BaseResult responseResult = new BaseResult(result.getResponseCode());
                            Bundle bundle = responseResult.toBundle();
                            responseHandler.onResponse(bundle);
                        }
                    };
                    ApkApi.getInstance(context).loadApk(releaseReplyDto, listener);
                }
            }
        };
        performCheckUpdate(checkUpdateResultHandler, "preloadUpdate");
    }

    /**
     * Logs the call, then starts the activity; a null intent is ignored after the log line.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
