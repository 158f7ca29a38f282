/*
 * Builds the release URL on the caller's thread, then runs the HTTP GET on a shared pool thread,
 * parses the JSON body into an AppUpdateDto and posts the outcome to the main looper. An exception
 * on the way, whether a timeout, a non-200 status or a body that is not a JSON object, reaches the
 * listener as a null entity with the exception set.
 */
package com.melravo.pras.sdk.update.network;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.melravo.pras.sdk.update.network.models.AppUpdateDto;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Asks the update service for the release of a package (HTTP on a background thread). */
public class UpdatesApi {
    /**
     * Static, so every UpdatesApi shares one pool; a cached pool starts new threads while the
     * others are busy, so parallel checks do not wait on each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private final Handler main = new Handler(Looper.getMainLooper());

    /** GET serviceUrl/apps/<package>/release; the listener gets the release or the exception on the main thread. */
    public void checkAppUpdate(String serviceUrl, String packageName, long versionCode, String deviceId, String requestId, GetRequestListener<AppUpdateDto> listener) {
        // Package name and device id are percent-encoded, e.g. a space becomes %20; a null
        // deviceId goes out as the text "null" through String.valueOf.
        String url = serviceUrl + "/apps/" + Uri.encode(packageName) + "/release?versionCode=" + versionCode
                + "&deviceId=" + Uri.encode(String.valueOf(deviceId));
        EXECUTOR.execute(() -> {
            AppUpdateDto release = null;
            Exception failure = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // Each timeout is 10 s; running past either one throws, which ends as the failure
                // passed to the listener.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setRequestProperty("X-Request-Id", requestId);
                try {
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
                    }
                    release = AppUpdateDto.fromJson(new JSONObject(read(connection.getInputStream())));
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                failure = e;
            }
            // Effectively final copies are needed because the lambda cannot capture release and
            // failure, which are reassigned above.
            AppUpdateDto answer = release;
            Exception error = failure;
            main.post(() -> listener.onResponse(answer, error));
        });
    }

    /**
     * Reads the stream to its end as UTF-8 and closes it; read returns -1 at the end, which stops
     * the loop.
     */
    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
