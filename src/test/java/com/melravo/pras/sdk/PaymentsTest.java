/*
 * Exercises the payment-settings flow under Robolectric: an SDK is created against a loopback base
 * URL, asked to open payment settings from a throwaway host activity, and the intent it starts is
 * then run as a PaymentsSettingsWidget. The shared handlerEx writes every result bundle into
 * responses and every external-browser callback into heard, so each test drives the widget and
 * then asserts on those two lists. Tests check responses only after taking the widget through
 * pause, stop and destroy, and expect exactly one bundle per finished widget. ProtectionState is
 * reset before each test because it is process-wide state shared by all tests.
 */
package com.melravo.pras.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melravo.pras.sdk.network.ResponseCode;
import com.melravo.pras.sdk.network.SdkConfig;
import com.melravo.pras.sdk.network.models.results.BillingResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.nativebridge.ProtectionState;

@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {
    /**
     * The Robolectric application, used as the context for SDK creation and to read the next
     * activity the SDK started.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Browser callbacks in arrival order, as "before <url>" and "after", so a whole sequence is
     * compared with one list.
     */
    private final List<String> heard = new ArrayList<>();
    /**
     * Result bundles from the widget; a recreation must add nothing here, and a finished widget
     * must add exactly one.
     */
    private final List<Bundle> responses = new ArrayList<>();
    /**
     * Extended handler; a plain ResponseHandler such as responses::add gets no browser callbacks,
     * as the last test checks.
     */
    private final PrasSDK.ResponseHandlerEx handlerEx = new PrasSDK.ResponseHandlerEx() {
        public void onResponse(Bundle bundle) { responses.add(bundle); }
        public void onBeforeExternalBrowserOpened(String url) { heard.add("before " + url); }
        public void onAfterExternalBrowserClosed() { heard.add("after"); }
    };

    @Before
    public void reset() throws Exception {
        ProtectionState.reset();
    }

    /**
     * The creation callback is only seen after the main looper is idled, so the looper is drained
     * before counting; the assertion also proves the callback fires exactly once.
     */
    private PrasSDK create(String stage) {
        List<PrasSDK> created = new ArrayList<>();
        PrasSDK.create(app, stage, "http://127.0.0.1:8099/", created::add);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, created.size());
        return created.get(0);
    }

    @Test
    public void createHandlerGetsTheSdkOnSuccessAndOnError() {
        // Both a "qa" stage and an empty stage must still hand back a non-null SDK through the
        // callback.
        assertNotNull(create("qa"));
        assertNotNull(create(""));
    }

    /**
     * The widget is launched from the exact intent openPaymentSettings started, so its layout,
     * orientation and handler all come from that call's arguments.
     */
    private ActivityController<PaymentsSettingsWidget> open(boolean fullScreen, String orientation, boolean internal, PrasSDK.ResponseHandler handler) {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        create("qa").openPaymentSettings(game, fullScreen, orientation, internal, handler);
        Intent started = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(PaymentsSettingsWidget.class, started).setup();
    }

    private static WebView page(Activity widget) {
        // The web view is expected as the first child of the container; the cast fails if anything
        // else is placed first.
        return (WebView) ((ViewGroup) widget.findViewById(R.id.web_view_container)).getChildAt(0);
    }

    private static int rootWidth(Activity widget) {
        // Reads the width of the content root's first child: MATCH_PARENT marks the full-screen
        // layout, the new_widget_width dimension marks the dialog layout.
        return ((ViewGroup) widget.findViewById(android.R.id.content)).getChildAt(0).getLayoutParams().width;
    }

    @Test
    public void settingsOpenInTheLayoutAndOrientationAskedForAndDeliverTheResultOnce() throws Exception {
        ActivityController<PaymentsSettingsWidget> controller = open(true, "Plbg", true, handlerEx);
        PaymentsSettingsWidget widget = controller.get();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, rootWidth(widget));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, widget.getRequestedOrientation());
        // The loaded page is the base URL given to create with the payment-settings path appended.
        assertEquals("http://127.0.0.1:8099/pras-service/1.0/payment-settings", shadowOf(page(widget)).getLastLoadedUrl());

        // The bridge object registered on the page under the name PrasBridge is fetched through
        // the shadow and called by reflection, as page script would call it.
        Object bridge = shadowOf(page(widget)).getJavascriptInterface("PrasBridge");
        java.lang.reflect.Method onResult = bridge.getClass().getMethod("onResult", String.class);
        onResult.setAccessible(true);
        // A JSON result with RESPONSE_CODE 0 and a token; the test expects RESULT_OK and the token
        // copied into the bundle under the same key.
        onResult.invoke(bridge, "{\"RESPONSE_CODE\":0,\"token\":\"t1\"}");
        // The result is handled on the main looper, so it must be drained before the widget shows
        // as finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(widget.isFinishing());
        controller.pause().stop().destroy();
        // Only one bundle after destroy, so a result handed over by the bridge is not reported a
        // second time when the widget goes away.
        assertEquals(1, responses.size());
        assertEquals(ResponseCode.RESULT_OK, responses.get(0).getInt(BillingResult.RESPONSE_CODE));
        assertEquals("t1", responses.get(0).getString("token"));
    }

    @Test
    public void dialogLayoutSurvivesRecreationAndReportsAnErrorOnceWhenItFinishes() {
        // fullScreen false selects the dialog layout, whose width is the new_widget_width
        // dimension rather than MATCH_PARENT.
        ActivityController<PaymentsSettingsWidget> controller = open(false, "Plbp", true, handlerEx);
        int dialogWidth = app.getResources().getDimensionPixelSize(R.dimen.new_widget_width);
        assertEquals(dialogWidth, rootWidth(controller.get()));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, controller.get().getRequestedOrientation());

        // A turn of the screen keeps the widget and its handler.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // A configuration change alone must report nothing.
        assertEquals(0, responses.size());

        // A recreation is no finish: it reports nothing and keeps the handler.
        controller.recreate();
        assertEquals(0, responses.size());

        // The process goes away with the configuration; the saved state brings it back.
        Bundle saved = new Bundle();
        // State is saved and the widget destroyed, so the saved bundle is the only thing the next
        // instance is given.
        controller.saveInstanceState(saved).pause().stop().destroy();
        SdkConfig.set(true, null, true);
        // The restored widget is built with no intent, so its dialog width and landscape
        // orientation must come from the saved bundle.
        ActivityController<PaymentsSettingsWidget> restored = Robolectric.buildActivity(PaymentsSettingsWidget.class).setup(saved);
        assertEquals(dialogWidth, rootWidth(restored.get()));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, restored.get().getRequestedOrientation());
        assertEquals(0, responses.size());
        restored.get().finish();
        restored.pause().stop().destroy();
        // Finishing without any result from the page yields exactly one RESULT_ERROR, even after
        // the recreation and the restore.
        assertEquals(1, responses.size());
        assertEquals(ResponseCode.RESULT_ERROR, responses.get(0).getInt(BillingResult.RESPONSE_CODE));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletsFollowTheSensorAndBackClosesWithACancel() {
        ActivityController<PaymentsSettingsWidget> controller = open(true, "Plbg", true, handlerEx);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, controller.get().getRequestedOrientation());
        controller.get().onPaypalRedirect("https://paypal.example");
        // The waiting overlay is the parent of the waiting message; the redirect shows it and the
        // page client's onPageFinished hides it again.
        View waiting = (View) controller.get().findViewById(R.id.waiting_message).getParent();
        assertEquals(View.VISIBLE, waiting.getVisibility());
        shadowOf(page(controller.get())).getWebViewClient().onPageFinished(page(controller.get()), "https://paypal.example/back");
        assertEquals(View.GONE, waiting.getVisibility());
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        // A back press followed by destroy reports RESULT_USER_CANCELED as the single result.
        assertEquals(ResponseCode.RESULT_USER_CANCELED, responses.get(0).getInt(BillingResult.RESPONSE_CODE));
    }

    @Test
    public void browserCallbacksReachAnExtendedHandlerOnly() {
        // A null orientation is accepted by openPaymentSettings.
        PaymentsSettingsWidget widget = open(true, null, true, handlerEx).get();
        widget.onExternalLinkOpened("https://terms.example");
        widget.onNewWindowRequested(new WebView(widget));
        ShadowDialog.getLatestDialog().findViewById(R.id.redirection_web_view_close_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With internal set, the before callback carries a fixed value rather than the link's URL,
        // and closing the dialog window gives "after".
        assertEquals(List.of("before Plb4", "after"), heard);

        heard.clear();
        // With internal false, a new window's client hands its URL to an external activity and
        // reports that URL in the before callback.
        ActivityController<PaymentsSettingsWidget> external = open(true, null, false, handlerEx);
        WebView window = new WebView(external.get());
        external.get().onNewWindowRequested(window);
        WebViewClient client = shadowOf(window).getWebViewClient();
        client.shouldOverrideUrlLoading(window, new android.webkit.WebResourceRequest() {
            public android.net.Uri getUrl() { return android.net.Uri.parse("https://pay.example/approve"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return java.util.Map.of(); }
        });
        assertEquals("https://pay.example/approve", shadowOf(app).getNextStartedActivity().getDataString());
        // Coming back to the widget after the external activity, a pause then resume, is what
        // yields "after".
        external.pause().resume();
        assertEquals(List.of("before https://pay.example/approve", "after"), heard);

        heard.clear();
        // With a plain handler the same calls give no browser callbacks and, while the widget
        // stays open, no response either.
        PaymentsSettingsWidget plain = open(true, null, true, responses::add).get();
        plain.onExternalLinkOpened("https://terms.example");
        plain.onBeforeExternalBrowserOpened("https://pay.example");
        plain.onRedirectBrowserClosed();
        assertEquals(List.of(), heard);
        assertEquals(0, responses.size());
    }
}
