package com.melravo.unity.browser.listeners;

/** Set by the game: the JavaScript dialogs and console messages of the browser's page. */
public interface JavaScriptListener {
    void onJavaScriptAlert(String url, String message);

    void onJavaScriptConfirm(String url, String message);

    void onJavaScriptPrompt(String url, String message, String defaultValue);

    void onJavaScriptBeforeUnload(String url, String message);

    void onJavaScriptLogReceived(String message, String sourceId, int lineNumber);
}
