package com.elmeren.sdk.android;

import android.os.Bundle;

public class NotificationParserHelpers {
    /** The SDK's notifications carry the support page in EXTRA_SUPPORT_PATH; other extras give null. */
    public static ElmerenNotification parseNotificationFromIntentExtras(Bundle extras) {
        if (extras == null || extras.getString(SupportViewActivity.EXTRA_SUPPORT_PATH) == null) {
            return null;
        }
        return new ElmerenNotification(extras.getString(SupportViewActivity.EXTRA_SUPPORT_PATH));
    }
}
