/*
 * Hosts a BrowserDialog in a plain Activity that is launched from a Unity player activity.
 * startBrowserActivity posts the launch to the UI thread. onCreate then builds a fresh dialog in
 * the static field, publishes the activity as Instance and notifies the static proxy listener.
 * onDestroy tears the dialog down once unless the dialog already reports a close request.
 * Lifecycle events are forwarded to NoticeManager, and touch events are offered to
 * TouchEventHelper before the default handling.
 */
package com.melravo.unity.browser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import com.melravo.unity.browser.listeners.BrowserProxyListener;
import com.safedk.android.utils.Logger;
import com.unity3d.player.UnityPlayerActivity;

import xy7wL7.touch.TouchEventHelper;
import app.stringcache.NativeStringDecoder;
import app.nativebridge.NoticeManager;

public class BrowserActivity extends Activity {
    /**
     * Static, and replaced on every onCreate, so getBrowserDialog returns the dialog of the most
     * recently created activity.
     */
    private static BrowserDialog browserDialog;
    private static BrowserProxyListener browserProxyListener;
    /**
     * Keeps stopDialog from running twice for this instance.
     */
    private boolean isClean = false;
    public static Activity Instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NoticeManager.onActivityCreated(this, savedInstanceState);
        super.onCreate(savedInstanceState);
        browserDialog = new BrowserDialog(this);
        Instance = this;
        // setBrowserProxyListener must have been called before the activity starts, because the
        // listener is used here without a null check.
        browserProxyListener.activityStarted();
    }

    @Override
    protected void onDestroy() {
        NoticeManager.onActivityDestroyed(this);
        super.onDestroy();
        // Teardown is skipped when the dialog has already had a close requested.
        if (!browserDialog.isCloseRequested() && !isClean) {
            isClean = true;
            stopDialog();
        }
    }

    /**
     * Navigation is stopped before the view is cleared, and the dialog is cancelled last.
     */
    private void stopDialog() {
        browserDialog.stopNavigation();
        browserDialog.clearBrowserView();
        browserDialog.cancel();
    }

    public static BrowserDialog getBrowserDialog() {
        return browserDialog;
    }

    @SuppressWarnings("unused") public static void startBrowserActivity(UnityPlayerActivity context) {
        Intent intent = new Intent(context, BrowserActivity.class);
        // Posting the start means it runs on the UI thread whatever thread the caller used.
        context.runOnUiThread(() -> startActivityLogged(context, intent));
    }

    @SuppressWarnings("unused") public static void setBrowserProxyListener(BrowserProxyListener browserProxyListener) {
        BrowserActivity.browserProxyListener = browserProxyListener;
    }

    // Logs the call, then starts the activity unless the intent is null
    public static void startActivityLogged(UnityPlayerActivity activity, Intent intent) {
        Logger.d(NativeStringDecoder.decodeString("PSqg"));
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A true result from the helper consumes the event; false falls through to normal
        // dispatch.
        boolean result = TouchEventHelper.interceptDispatchTouchEvent(ev);
        if(!result)
            return super.dispatchTouchEvent(ev);
        return result;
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
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = TouchEventHelper.interceptTouchEvent(ev);
        if(!result)
            return super.onTouchEvent(ev);
        return result;
    }
}
