/*
 * Keeps one ApkApi per process, whose single-thread executor streams an APK over HTTP into
 * app-private storage. loadApk clears the shared cancel flag and queues the download. On success
 * it records the version code, and it posts progress and one final result to the main thread. The
 * static cancelMessage is the only link between cancelFileLoading and the download loop, so a
 * cancel reaches the download of any instance.
 */
package com.melravo.pras.sdk.update.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.melravo.pras.sdk.update.network.models.AppUpdateDto;
import com.melravo.pras.sdk.update.network.models.DownloadApkResult;
import com.melravo.pras.update.utils.DebugConfig;
import com.melravo.pras.update.utils.PrefsManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads a release's APK to files/<package>_<version>.apk on a background thread, with its
 * progress and result on the main thread. One download at a time; cancelFileLoading stops it,
 * also when it runs on an instance that destroy has dropped.
 */
public class ApkApi {
    private static ApkApi instance;

    private final Context context;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Static and volatile so the download thread sees a cancel set from any thread or instance;
     * null means not cancelled.
     */
    private static volatile String cancelMessage;

    private ApkApi(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ApkApi getInstance(Context context) {
        if (instance == null) {
            instance = new ApkApi(context);
        }
        return instance;
    }

    /** Drops the instance; a running download finishes. */
    public static synchronized void destroy() {
        if (instance != null) {
            // shutdown lets queued and running downloads finish but accepts no new work; the next
            // getInstance builds a fresh instance with its own executor.
            instance.executor.shutdown();
            instance = null;
        }
    }

    public void loadApk(final AppUpdateDto release, final NetworkApiListener<DownloadApkResult> listener) {
        // Cleared before queuing, so a cancel left over from an earlier download doesn't stop this
        // one.
        cancelMessage = null;
        final File file = apkFile(context, release);
        executor.execute(() -> {
            DownloadApkResult result;
            try {
                download(release.getApkUrl(), file, listener);
                if (PrefsManager.instance != null) {
                    PrefsManager.instance.saveVersionCode(release.getVersionCode());
                }
                result = new DownloadApkResult(ResponseCode.RESULT_OK);
            } catch (Exception e) {
                DebugConfig.log("APK download failed: " + e.getMessage());
                // Removes the partial file; a failure before the stream opened leaves nothing to
                // delete.
                file.delete();
                // Any failure that occurs while cancelMessage is set is reported as cancelled;
                // otherwise it is reported as an error.
                result = new DownloadApkResult(cancelMessage != null ? ResponseCode.RESULT_CANCELED : ResponseCode.RESULT_ERROR);
            }
            // Copied into an effectively final local so the lambda can capture it.
            DownloadApkResult answer = result;
            main.post(() -> listener.onResponse(answer));
        });
    }

    /** Where a release's APK is downloaded to. */
    public static File apkFile(Context context, AppUpdateDto release) {
        return new File(context.getFilesDir(), release.getPackageName() + "_" + release.getVersionCode() + ".apk");
    }

    public void cancelFileLoading(String message) {
        cancelMessage = message;
    }

    private void download(String url, File file, NetworkApiListener<DownloadApkResult> listener) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(30000);
        try {
            // Any status other than 200 fails before the output file is opened.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
            }
            long total = connection.getContentLengthLong();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[16384];
                long done = 0;
                int reported = -1;
                // The cancel is checked once per chunk, so it takes effect at the next read that
                // returns data.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    if (cancelMessage != null) {
                        throw new IOException(cancelMessage);
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    // For example, a total of 1,000,000 bytes with 16,384 done gives 1; an unknown
                    // length of -1 keeps the value at 0.
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    // Posts only when the value changes, so a known length gives at most 101
                    // progress calls.
                    if (percent != reported) {
                        reported = percent;
                        main.post(() -> listener.onProgress(percent));
                    }
                }
            }
        } finally {
            connection.disconnect();
        }
    }
}
