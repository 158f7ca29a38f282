/*
 * Event types whose value, equal to the constant's name, is written as an event's type.
 */
package com.melravo.pras.update.analytics;

public enum AnalyticsEventType {
    APP_UPDATE_API("APP_UPDATE_API"),
    APP_UPDATE_API_EXCEPTIONS("APP_UPDATE_API_EXCEPTIONS");

    public final String value;

    AnalyticsEventType(String value) {
        this.value = value;
    }
}
