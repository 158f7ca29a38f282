package com.melravo.pras.webview;

import android.os.Bundle;
import android.webkit.WebView;

/** What the page in BaseWebViewContainer tells its host. */
public interface WebViewListener {
    void onResult(Bundle bundle);

    void onResultUpdate(Bundle bundle);

    void onExternalLinkOpened(String url);

    void setOrientation(String orientation);

    void onPaypalRedirect(String url);

    /** webView is the new window's, for a RedirectBrowser to show. */
    void onNewWindowRequested(WebView webView);
}
