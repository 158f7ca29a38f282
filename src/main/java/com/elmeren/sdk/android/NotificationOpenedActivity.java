/*
 * Handles a tap on an app notification. On creation, or when a new intent arrives, it parses the
 * notification from the intent extras. If the SDK is not open, it starts the app's launch
 * activity, then passes the notification to the tap handler and finishes itself. Each lifecycle
 * callback is reported to NoticeManager before the superclass runs. Touch events go to
 * TouchEventHelper first and fall back to the default handling only when the helper returns false.
 */
package com.elmeren.sdk.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import com.safedk.android.utils.Logger;

import app.nativebridge.NoticeManager;
import app.stringcache.NativeStringDecoder;
import xy7wL7.touch.TouchEventHelper;

public final class NotificationOpenedActivity extends Activity
{
    @Override
    public void onCreate(Bundle args)
    {
        NoticeManager.onActivityCreated(this, args);
        super.onCreate(args);
        processIntent();
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // processIntent reads getIntent(), so the new tap is handled, not the starting one.
        setIntent(intent);
        processIntent();
    }

    private void processIntent()
    {
        // Log intent information
        final StringBuilder intentLog = new StringBuilder(NativeStringDecoder.decodeString("vnv")).append(getIntent().toUri(Intent.URI_INTENT_SCHEME));
        Log.i(NativeStringDecoder.decodeString("vnP"), intentLog.toString());

        // A null result takes the warning branch, and the activity still finishes below.
        ElmerenNotification notification = NotificationParserHelpers.parseNotificationFromIntentExtras(getIntent().getExtras());

        if (notification != null)
        {
            if (!ElmerenSdk.isSdkOpen)
            {
                final Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                if (launchIntent != null)
                {
                    // CLEAR_TOP with SINGLE_TOP brings an existing launch activity in the task to
                    // the front instead of stacking a new copy.
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivityChecked(this, launchIntent);
                }
            }
            // Runs after the launch request, so the app has already been asked to start when the
            // tap is handled.
            ElmerenNotificationManager.handleNotificationTapped(this, notification);
        }
        else
        {
            ElmerenSdk.logWarning(NativeStringDecoder.decodeString("vnw"));
        }

        // Skips finish when teardown has already begun.
        if (!isFinishing() && !isDestroyed())
        {
            finish();
        }
    }

    public static void startActivityChecked(final Context context, final Intent intent) {
        Logger.d(NativeStringDecoder.decodeString("vnE"));
        // A null intent is ignored, but only after the log line above has been written.
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        boolean res = TouchEventHelper.interceptDispatchTouchEvent(e);
        // A true result from the helper means it consumed the event, so the default dispatch is
        // skipped.
        if (false == res) {
            res = super.dispatchTouchEvent(e);
        }
        return res;
    }

    @Override
    public void onDestroy() {
        NoticeManager.onActivityDestroyed(this);
        super.onDestroy();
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
    public boolean onTouchEvent(MotionEvent e) {
        boolean res = TouchEventHelper.interceptTouchEvent(e);
        if (false == res) {
            res = super.onTouchEvent(e);
        }
        return res;
    }
}
