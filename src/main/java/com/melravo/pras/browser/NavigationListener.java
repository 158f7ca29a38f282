package com.melravo.pras.browser;

/** Told by RedirectBrowser when its window or an external browser opens and closes. */
public interface NavigationListener {
    void onRedirectBrowserClosed();

    void onBeforeExternalBrowserOpened(String url);

    void onAfterExternalBrowserClosed();
}
