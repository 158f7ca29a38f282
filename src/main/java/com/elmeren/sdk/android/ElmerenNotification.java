package com.elmeren.sdk.android;

/** A tapped notification of the SDK: the support page that it leads to. */
public class ElmerenNotification {
    public final String page;

    public ElmerenNotification(String page) {
        this.page = page;
    }
}
