/*
 * Relays a file chooser request and returns the picked files as a broadcast. It is started with a
 * chooser intent in an extra, replaces that intent's action, requests landscape orientation and
 * starts the chooser for a result with request code 300. When the result comes back, it collects
 * the picked URIs and takes a persistable read grant on each one. It then broadcasts the list to
 * this package only and finishes. On cancel or on a foreign request code, the broadcast still goes
 * out with an empty list.
 */
package com.melravo.unity.browser;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;

import com.safedk.android.utils.Logger;

import java.util.ArrayList;

import xy7wL7.touch.TouchEventHelper;
import app.stringcache.NativeStringDecoder;
import app.nativebridge.NoticeManager;

public class InvisibleFileChooserActivity extends Activity {
    /**
     * onActivityResult checks this code so that results from any other request add no URIs.
     */
    private static final int FILE_CHOOSE_REQUEST_CODE = 300;

    /**
     * Set only on a fresh start; a recreated instance returns before assigning it.
     */
    private Intent fileChooserIntent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NoticeManager.onActivityCreated(this, savedInstanceState);
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) { // recreated: the chooser was already started
            return;
        }
        // The launching intent must carry the chooser intent under this extra, because setAction
        // is called on the result with no null check.
        fileChooserIntent = getIntent().getParcelableExtra(NativeStringDecoder.decodeString("PSqE"));
        fileChooserIntent.setAction(NativeStringDecoder.decodeString("PSq4"));
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        startActivityForResultLogged(this, fileChooserIntent, FILE_CHOOSE_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list starts empty, so a cancel, a different request code or null data all produce a
        // reply with zero URIs.
        ArrayList<Uri> uriList = new ArrayList<>();

        if (requestCode == FILE_CHOOSE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();

                // A multi-select result arrives as ClipData and takes precedence over the single
                // data string; for example, picking three files gives three items and three URIs,
                // and dataString is ignored.
                if (clipData != null && clipData.getItemCount() > 0) {
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        final Uri uri = clipData.getItemAt(i).getUri();
                        this.getContentResolver().takePersistableUriPermission( // allows uri access after reboot
                                uri,
                                Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        uriList.add(uri);
                    }
                } else if (dataString != null) {
                    final Uri uri = Uri.parse(dataString);
                    this.getContentResolver().takePersistableUriPermission( // allows uri access after reboot
                            uri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    uriList.add(uri);
                }
            }
        }

        // Every path through this method reaches this point, so the waiting receiver gets exactly
        // one reply before the activity closes.
        sendFileChooseResultsBroadcast(uriList);
        finish();
    }

    private void sendFileChooseResultsBroadcast(ArrayList<Uri> uriList) {
        Intent fileChooseResultsIntent = new Intent(NativeStringDecoder.decodeString("PSqP"));
        // Restricting the broadcast to this package keeps other apps from receiving the URI list.
        fileChooseResultsIntent.setPackage(getPackageName());
        fileChooseResultsIntent.putParcelableArrayListExtra(NativeStringDecoder.decodeString("PSqw"), uriList);
        sendBroadcast(fileChooseResultsIntent);
    }

    // Logs the call, then starts the activity for a result unless the intent is null
    public static void startActivityForResultLogged(InvisibleFileChooserActivity activity, Intent intent, int requestCode) {
        Logger.d(NativeStringDecoder.decodeString("PSqv"));
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touch handling matches BrowserActivity: the helper may consume the event, and otherwise
        // default dispatch runs.
        boolean result = TouchEventHelper.interceptDispatchTouchEvent(ev);
        if(!result)
            return super.dispatchTouchEvent(ev);
        return result;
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
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = TouchEventHelper.interceptTouchEvent(ev);
        if(!result)
            return super.onTouchEvent(ev);
        return result;
    }
}
