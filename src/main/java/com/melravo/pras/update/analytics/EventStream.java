/*
 * Builds analytics events as JSONObjects stamped with the app, stage, QA flag and optional device
 * fields, and passes them to its own EventStreamClient, which batches and posts them. The public
 * fields are read each time an event is built, so changing them affects only later events.
 */
package com.melravo.pras.update.analytics;

import com.melravo.pras.sdk.update.network.models.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

/** The update SDK's analytics events, sent in batches by its EventStreamClient. One per process. */
public class EventStream {
    public static EventStream instance;

    public boolean isQA;
    public String stageName;
    public int appId;
    public String packageName;
    public DeviceInfo deviceInfo;
    public final EventStreamClient client = new EventStreamClient();

    public EventStream(DeviceInfo deviceInfo, boolean isQA, String stageName, int appId, String packageName) {
        this.deviceInfo = deviceInfo;
        this.isQA = isQA;
        this.stageName = stageName;
        this.appId = appId;
        this.packageName = packageName;
    }

    public JSONObject createEvent(String event, String context, String type) {
        JSONObject json = new JSONObject();
        try {
            // time is taken when the event is built, not when its batch is sent; a null value,
            // such as an unset stageName, leaves its key out rather than storing null.
            json.put("event", event).put("context", context).put("type", type)
                    .put("time", System.currentTimeMillis()).put("isQA", isQA).put("stage", stageName)
                    .put("appId", appId).put("packageName", packageName);
            // Without device info the event has no deviceId, osVersion or model keys.
            if (deviceInfo != null) {
                json.put("deviceId", deviceInfo.getSdkAndroidId()).put("osVersion", deviceInfo.getOsVersion())
                        .put("model", deviceInfo.getModel());
            }
        } catch (JSONException e) {
            // keys are never null
        }
        return json;
    }

    public void sendEvent(JSONObject event, boolean flush) {
        client.add(event, flush);
    }

    /**
     * method is stored as the event's context and the enum's value as its type; flush true sends
     * the waiting batch at once.
     */
    public void sendEvent(String event, String method, String message, AnalyticsEventType type, boolean flush) {
        JSONObject json = createEvent(event, method, type.value);
        try {
            json.put("message", message);
        } catch (JSONException e) {
            // keys are never null
        }
        sendEvent(json, flush);
    }
}
