package com.elmeren.sdk.android;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The support SDK's state: the configuration that SupportViewActivity takes when it opens, the
 * open support view, message counts, the push token and breadcrumbs. showSupport is the game's
 * entry.
 */
public class ElmerenSdk {
    private static final String TAG = "ElmerenSdk";

    public static volatile boolean isSdkOpen = false;
    public static final AtomicReference<WeakReference<SupportViewActivity>> supportActivity = new AtomicReference<>();
    public static volatile String pushToken;
    public static volatile String pushTokenType;
    public static volatile int unreadMessageCount;
    public static volatile int unreviewedMessageCount;

    private static SupportViewConfiguration pendingConfiguration;
    /** The configuration of the last support view, for opening it again from a notification. */
    static SupportViewConfiguration lastConfiguration;
    /** The page of a notification tapped before any support view was opened, for the next one. */
    static String pendingNotificationPage;
    private static final List<JSONObject> breadcrumbs = new ArrayList<>();

    /**
     * Opens the support view with the given configuration, at the page of a notification tapped
     * before, once. Without a configuration the view can't open, and the SDK doesn't count as open.
     */
    public static synchronized void showSupport(Context context, SupportViewConfiguration configuration) {
        if (configuration != null && pendingNotificationPage != null) {
            configuration = configuration.withPath(pendingNotificationPage);
            pendingNotificationPage = null;
        }
        pendingConfiguration = configuration;
        lastConfiguration = configuration;
        if (configuration != null) {
            isSdkOpen = true;
        }
        Intent intent = new Intent(context, SupportViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static synchronized SupportViewConfiguration takePendingSupportViewConfiguration() {
        SupportViewConfiguration configuration = pendingConfiguration;
        pendingConfiguration = null;
        return configuration;
    }

    /** Finishes the open support view, if any. */
    public static void close() {
        WeakReference<SupportViewActivity> reference = supportActivity.get();
        SupportViewActivity activity = reference == null ? null : reference.get();
        if (activity != null) {
            activity.runOnUiThread(activity::finish);
        }
    }

    public static void notifySupportViewDestroyed() {
        isSdkOpen = false;
    }

    public static void updateMessageCounts(int unreadCount, int unreviewedCount, String userId, boolean notify) {
        unreadMessageCount = unreadCount;
        unreviewedMessageCount = unreviewedCount;
        logInfo("Message counts: " + unreadCount + " unread, " + unreviewedCount + " unreviewed");
    }

    public static void leaveBreadcrumb(String message) {
        try {
            synchronized (breadcrumbs) {
                breadcrumbs.add(new JSONObject().put("time", currentTimeMs()).put("message", message));
            }
        } catch (Exception e) {
            logError("Breadcrumb not kept", e);
        }
    }

    /** The breadcrumbs left up to now, as a JSON array, or null when there are none. */
    public static String getBreadcrumbsJson(long now) {
        JSONArray array = new JSONArray();
        synchronized (breadcrumbs) {
            for (JSONObject breadcrumb : breadcrumbs) {
                if (breadcrumb.optLong("time") <= now) {
                    array.put(breadcrumb);
                }
            }
        }
        return array.length() == 0 ? null : array.toString();
    }

    public static long currentTimeMs() {
        return System.currentTimeMillis();
    }

    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static void logInfo(String message) {
        Log.i(TAG, message);
    }

    public static void logWarning(String message) {
        Log.w(TAG, message);
    }

    public static void logError(String message) {
        Log.e(TAG, message);
    }

    public static void logError(String message, Throwable error) {
        Log.e(TAG, message, error);
    }
}
