/*
 * Extends WebChromeClient to log JavaScript alerts, confirms, prompts, unload prompts and console
 * messages, and to forward them to an optional JavaScriptListener while returning the superclass
 * result. For file inputs, it stores the page's callback and registers a non-exported receiver for
 * FILE_CHOOSE_RESPONSE_ACTION. It then starts InvisibleFileChooserActivity with the chooser intent
 * under the "fileChooserIntent" extra. The receiver turns the URI list found under
 * FILE_CHOOSE_RESPONSE_KEY into an array, or into null when the list is empty, passes it to the
 * stored callback, clears the callback and unregisters itself. Only one callback field exists, so
 * a new chooser request overwrites a pending one.
 */
package com.melravo.unity.browser.clients;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;

import com.melravo.unity.browser.InvisibleFileChooserActivity;
import com.melravo.unity.browser.listeners.JavaScriptListener;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;

public class CustomWebChromeClient extends WebChromeClient {
    private static final String TAG = "CustomWebChromeClient";
    public static final String FILE_CHOOSE_RESPONSE_ACTION = "com.melravo.unity.browser.FILE_CHOOSE_RESPONSE_ACTION";
    public static final String FILE_CHOOSE_RESPONSE_KEY = "fileChooseResponseKey";
    /**
     * Holds the callback of the pending chooser request; it is set in onShowFileChooser and
     * cleared after the receiver answers it.
     */
    private ValueCallback<Uri[]> _filePathCallback;
    /**
     * May be null; each JavaScript hook checks it before forwarding.
     */
    private JavaScriptListener javaScriptListener;

    public void setJavaScriptListener(JavaScriptListener javaScriptListener) {
        this.javaScriptListener = javaScriptListener;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        Log.i(TAG, "onJsAlert, url: " + url + ", message: " + message);

        if (javaScriptListener != null) {
            javaScriptListener.onJavaScriptAlert(url, message);
        }

        // The listener is only notified, so returning the superclass result leaves the dialog
        // handling at its default.
        return super.onJsAlert(view, url, message, result);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        Log.i(TAG, "onJsConfirm, url: " + url + ", message: " + message);

        if (javaScriptListener != null) {
            javaScriptListener.onJavaScriptConfirm(url, message);
        }

        return super.onJsConfirm(view, url, message, result);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        Log.i(TAG, "onJsPrompt, url: " + url + ", message: " + message + ", defaultValue: " + defaultValue);

        if (javaScriptListener != null) {
            javaScriptListener.onJavaScriptPrompt(url, message, defaultValue);
        }

        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        Log.i(TAG, "onJsBeforeUnload, url: " + url + ", message: " + message);

        if (javaScriptListener != null) {
            javaScriptListener.onJavaScriptBeforeUnload(url, message);
        }

        return super.onJsBeforeUnload(view, url, message, result);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        Log.i(TAG, "shouldOverrideUrlLoading");

        // Message details are logged and forwarded only when both a listener and a message are
        // present.
        if (javaScriptListener != null && consoleMessage != null) {
            Log.i(TAG, "shouldOverrideUrlLoading, message: " + consoleMessage.message() + ", sourceId: " + consoleMessage.sourceId() + ", lineNumber: " + consoleMessage.lineNumber());

            javaScriptListener.onJavaScriptLogReceived(consoleMessage.message(), consoleMessage.sourceId(), consoleMessage.lineNumber());
        }

        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        Log.i(TAG, "onShowFileChooser");
        // Save the callback to use when returning result
        _filePathCallback = filePathCallback;
        // Get file chooser intent
        Intent intent = getFileChooserIntent(fileChooserParams);
        // Register a receiver to wait for file chooser response
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 the flag is passed to Context directly, and ContextCompat covers older
            // levels. Each request registers a new receiver, which removes itself after its first
            // broadcast.
            webView.getContext().registerReceiver(new FileChooseResponseBroadcastReceiver(webView.getContext()), new IntentFilter(FILE_CHOOSE_RESPONSE_ACTION), Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Not exported before API 33 either: guarded by the app's own signature permission
            ContextCompat.registerReceiver(webView.getContext(), new FileChooseResponseBroadcastReceiver(webView.getContext()), new IntentFilter(FILE_CHOOSE_RESPONSE_ACTION), ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        // Start the file chooser
        Intent fileChooserActivityIntent = new Intent(webView.getContext(), InvisibleFileChooserActivity.class);
        fileChooserActivityIntent.putExtra("fileChooserIntent", intent);
        startActivityLogged(webView.getContext(), fileChooserActivityIntent);
        // Returning true tells WebView that this client will deliver the result through
        // filePathCallback later.
        return true;
    }

    private Intent getFileChooserIntent(WebChromeClient.FileChooserParams fileChooserParams) {
        // The intent is built by WebView from the input's accept types and options.
        return fileChooserParams.createIntent();
    }

    // Logs the call, then starts the activity unless the intent is null
    public static void startActivityLogged(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    /**
     * Private class used to receive file chooser response
     */
    private class FileChooseResponseBroadcastReceiver extends BroadcastReceiver {
        /**
         * The receiver is unregistered from this same context, the WebView's context, that it was
         * registered on.
         */
        private final Context _context;

        public FileChooseResponseBroadcastReceiver(Context context) {
            _context = context;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            ArrayList<Uri> uriArrayList = intent.getParcelableArrayListExtra(FILE_CHOOSE_RESPONSE_KEY);

            // For example, two returned URIs become a two-element array, while a missing or empty
            // list is answered with null, which WebView treats as a cancelled choice.
            if (uriArrayList != null && uriArrayList.size() > 0) {
                Uri[] uriArray = new Uri[uriArrayList.size()];

                for (int i = 0; i < uriArrayList.size(); i++) {
                    uriArray[i] = uriArrayList.get(i);
                }

                // Both branches clear the callback and unregister the receiver, so each registered
                // receiver answers once.
                _filePathCallback.onReceiveValue(uriArray);
                _filePathCallback = null;
                _context.unregisterReceiver(this);
            } else {
                _filePathCallback.onReceiveValue(null);
                _filePathCallback = null;
                _context.unregisterReceiver(this);
            }
        }
    }
}
