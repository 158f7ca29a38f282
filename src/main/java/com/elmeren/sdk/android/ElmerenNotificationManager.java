package com.elmeren.sdk.android;

import android.content.Context;

import java.lang.ref.WeakReference;

public class ElmerenNotificationManager {
    /**
     * Moves an open support view to the notification's page, or opens one there. With no
     * configuration yet, the next support view opens at that page.
     */
    public static void handleNotificationTapped(Context context, ElmerenNotification notification) {
        WeakReference<SupportViewActivity> reference = ElmerenSdk.supportActivity.get();
        SupportViewActivity activity = reference == null ? null : reference.get();
        if (activity != null) {
            activity.changeToPage(notification.page);
        } else if (ElmerenSdk.lastConfiguration != null) {
            ElmerenSdk.showSupport(context, ElmerenSdk.lastConfiguration.withPath(notification.page));
        } else {
            ElmerenSdk.pendingNotificationPage = notification.page;
            ElmerenSdk.logInfo("The next support view opens at " + notification.page);
        }
    }
}
