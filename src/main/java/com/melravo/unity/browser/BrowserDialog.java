package com.melravo.unity.browser;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melravo.unity.browser.clients.CustomWebChromeClient;
import com.melravo.unity.browser.listeners.JavaScriptListener;

/**
 * The in-game browser: a full-screen dialog over BrowserActivity, shown when it is made. Its close
 * button requests close and ends the activity.
 */
public class BrowserDialog extends Dialog {
    private final WebView webView;
    private final CustomWebChromeClient chromeClient = new CustomWebChromeClient();
    private boolean closeRequested = false;

    public BrowserDialog(final Activity activity) {
        super(activity, R.style.FullScreenTheme);
        setContentView(R.layout.dialog_browser);
        webView = findViewById(R.id.webViewBrowserDialog);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(chromeClient);
        findViewById(R.id.imageViewCloseBrowserDialog).setOnClickListener(v -> {
            closeRequested = true;
            dismiss();
            activity.finish();
        });
        setCancelable(false);
        show();
    }

    /** The game's entry: loads the page in the dialog's WebView. */
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void setJavaScriptListener(JavaScriptListener listener) {
        chromeClient.setJavaScriptListener(listener);
    }

    public boolean isCloseRequested() {
        return closeRequested;
    }

    public void stopNavigation() {
        webView.stopLoading();
    }

    public void clearBrowserView() {
        webView.loadUrl("about:blank");
        webView.clearHistory();
    }
}
