package com.melravo.unity.browser.listeners;

/** Set by the game: told when BrowserActivity has started and its dialog can load a page. */
public interface BrowserProxyListener {
    void activityStarted();
}
