package com.melravo.pras.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.melravo.pras.sdk.network.InitCompleteListener;
import com.melravo.pras.sdk.network.SdkConfig;
import com.melravo.pras.sdk.network.StagesApi;

/** The payments SDK: created once for the game, it opens the payment settings. */
public class PrasSDK {
    public interface ResponseHandler {
        void onResponse(Bundle bundle);
    }

    /** A handler that also hears when an external browser opens and closes. */
    public interface ResponseHandlerEx extends ResponseHandler {
        void onBeforeExternalBrowserOpened(String url);

        void onAfterExternalBrowserClosed();
    }

    public interface CreateHandlerV2 {
        void onCreate(PrasSDK sdk);
    }

    private final Context context;

    private PrasSDK(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Creates the SDK for a stage of the payments service (serverHost, when set, is its address)
     * and initialises it; createHandler gets the SDK on the main thread, whether that succeeded or not.
     */
    public static void create(Context context, final String stage, final String serverHost, CreateHandlerV2 createHandler) {
        PrasSDK sdk = new PrasSDK(context);
        final InitCompleteListener listener = new InitCompleteCallback(createHandler, sdk);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (stage == null || stage.isEmpty()) {
                listener.onInitError(new Error("No stage of the payments service"));
                return;
            }
            StagesApi.init(stage, serverHost);
            listener.onInitSuccess();
        });
    }

    /** Opens the payment settings page; responseHandler gets its result once the page closes. */
    public void openPaymentSettings(Activity activity, boolean fullScreen, String lockOrientation, boolean internalBrowserForRedirects, ResponseHandler responseHandler) {
        SdkConfig.set(fullScreen, lockOrientation, internalBrowserForRedirects);
        PaymentsSettingsWidget.responseHandler = responseHandler;
        activity.startActivity(new Intent(activity, PaymentsSettingsWidget.class));
    }
}
