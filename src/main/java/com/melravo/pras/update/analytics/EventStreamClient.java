/*
 * Collects events under the client's lock and hands each batch, as a JSONArray, to one daemon
 * scheduler thread, which posts it through Sender and schedules the retries. The add and flush
 * calls and the timer all end in sendPending, which cancels the timer and empties the pending
 * list; failed sends run on the scheduler thread and take the same lock only to put their events
 * back.
 */
package com.melravo.pras.update.analytics;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Posts events to the event stream in batches: once eventsBatchSize are waiting, on a flush, or
 * sendBatchTimeout ms after the first. A batch that fails is tried retriesNumber times more,
 * retryTimeout ms apart, then kept for the next batch when storeEvents is set.
 */
public class EventStreamClient {
    /** Posts a batch as a JSON array to url. */
    public static class Sender {
        /**
         * volatile because it may be set from another thread while the scheduler thread reads it.
         */
        public volatile String url;

        boolean post(JSONArray batch) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(batch.toString().getBytes(StandardCharsets.UTF_8));
                }
                // Any 2xx status counts as sent, e.g. 204 gives 204 / 100 = 2; other statuses and
                // exceptions return false and lead to a retry.
                int code = connection.getResponseCode();
                connection.disconnect();
                return code / 100 == 2;
            } catch (Exception e) {
                return false;
            }
        }
    }

    public final Sender sender = new Sender();
    /**
     * Read on each add; with 2, the second waiting event sends the batch.
     */
    public volatile int eventsBatchSize = 2;
    public volatile int sendBatchTimeout = 10000;
    public volatile int retriesNumber = 5;
    public volatile int retryTimeout = 5000;
    public volatile boolean storeEvents = true;

    private final List<JSONObject> pending = new ArrayList<>();
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "EventStreamClient");
        thread.setDaemon(true);
        return thread;
    });
    private ScheduledFuture<?> timeout;

    public synchronized void add(JSONObject event, boolean flush) {
        pending.add(event);
        if (flush || pending.size() >= eventsBatchSize) {
            sendPending();
        } else if (timeout == null) {
            // The timer starts with the first waiting event and later events do not restart it, so
            // with 10000 ms a lone event waits about 10 s before its batch goes.
            timeout = executor.schedule(this::flush, sendBatchTimeout, TimeUnit.MILLISECONDS);
        }
    }

    public synchronized void flush() {
        sendPending();
    }

    private void sendPending() {
        if (timeout != null) {
            // false lets a flush already running as this timer finish instead of interrupting it.
            timeout.cancel(false);
            timeout = null;
        }
        if (pending.isEmpty()) {
            return;
        }
        // The batch is copied before clearing, so events added while it is being sent start a new
        // batch.
        JSONArray batch = new JSONArray(pending);
        pending.clear();
        executor.execute(() -> send(batch, 0));
    }

    private void send(JSONArray batch, int attempt) {
        // A null url counts as a failure, so events added before a url is set go through the
        // retries too.
        if (sender.url != null && sender.post(batch)) {
            return;
        }
        // attempt starts at 0, so with retriesNumber 5 a batch is posted up to 6 times, the
        // retries 5000 ms apart.
        if (attempt < retriesNumber) {
            executor.schedule(() -> send(batch, attempt + 1), retryTimeout, TimeUnit.MILLISECONDS);
        } else if (storeEvents) {
            synchronized (this) {
                for (int i = 0; i < batch.length(); i++) {
                    // Inserting at index i puts the batch back ahead of newer events in its old
                    // order; no timer is started, so it waits for the next add or flush.
                    pending.add(i, batch.optJSONObject(i));
                }
            }
        }
    }
}
