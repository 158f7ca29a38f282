/*
 * Hosts a popup WebView for a payments page in one of two ways, chosen when newInstance runs.
 * Internally, the WebView sits in a full-screen dialog, and closing the dialog destroys the view
 * and notifies the listener. Externally, the WebView is never shown: each navigation it tries is
 * sent to an external browser, and a ReturnWatcher tells the listener when the activity resumes.
 * The listener is read when each event happens, so calling setNavigationListener after newInstance
 * still takes effect.
 */
package com.melravo.pras.browser;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.melravo.pras.sdk.R;

/**
 * Shows a new window of a payments page: in a dialog of its own (internal), or by opening the
 * window's first page in the external browser. Its NavigationListener hears when either closes.
 */
public class RedirectBrowser {
    private NavigationListener navigationListener;
    private Dialog dialog;

    public static RedirectBrowser newInstance(Activity activity, WebView webView, boolean useInternalBrowser) {
        RedirectBrowser browser = new RedirectBrowser();
        if (useInternalBrowser) {
            browser.showInDialog(activity, webView);
        } else {
            browser.openExternally(activity, webView);
        }
        return browser;
    }

    public void setNavigationListener(NavigationListener listener) {
        navigationListener = listener;
    }

    private void showInDialog(Activity activity, WebView webView) {
        dialog = new Dialog(activity, R.style.PrasFullScreenTheme);
        dialog.setContentView(R.layout.redirection_webview_activity);
        ((FrameLayout) dialog.findViewById(R.id.redirection_web_view_browser)).addView(webView);
        // A plain WebViewClient keeps navigations loading inside this WebView rather than leaving
        // the app.
        webView.setWebViewClient(new WebViewClient());
        dialog.findViewById(R.id.redirection_web_view_close_button).setOnClickListener(v -> dialog.dismiss());
        // Runs for the close button and for any other dismissal; the WebView is destroyed together
        // with the dialog.
        dialog.setOnDismissListener(d -> {
            webView.destroy();
            if (navigationListener != null) {
                navigationListener.onRedirectBrowserClosed();
            }
        });
        dialog.show();
    }

    private void openExternally(final Activity activity, WebView webView) {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                if (navigationListener != null) {
                    navigationListener.onBeforeExternalBrowserOpened(url);
                }
                // Registered before the browser starts, so the activity's next resume, on its
                // return, is caught; each intercepted navigation adds its own watcher.
                activity.getApplication().registerActivityLifecycleCallbacks(new ReturnWatcher(activity));
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                // Returning true stops the WebView from loading the URL itself.
                return true;
            }
        });
    }

    /** Tells the listener once the activity comes back from the external browser. */
    private class ReturnWatcher implements Application.ActivityLifecycleCallbacks {
        private final Activity activity;

        ReturnWatcher(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onActivityResumed(Activity resumed) {
            // Resumes of other activities are ignored; the watcher stays registered until this
            // activity resumes.
            if (resumed == activity) {
                // Unregisters first, so the listener hears each return only once.
                activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                if (navigationListener != null) {
                    navigationListener.onAfterExternalBrowserClosed();
                }
            }
        }

        /**
         * Empty callbacks that the interface requires.
         */
        public void onActivityCreated(Activity a, Bundle b) {
        }

        public void onActivityStarted(Activity a) {
        }

        public void onActivityPaused(Activity a) {
        }

        public void onActivityStopped(Activity a) {
        }

        public void onActivitySaveInstanceState(Activity a, Bundle b) {
        }

        public void onActivityDestroyed(Activity a) {
        }
    }
}
