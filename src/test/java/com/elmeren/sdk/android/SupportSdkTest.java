/*
 * Drives the support SDK's activities under Robolectric: opening the support view, its JavaScript
 * bridge, the close paths, notification taps and the file chooser. A recording WebView shadow
 * keeps the posted form and every evaluated script, so tests can read what the activity sent to
 * the page. Each test resets the protection state and the SDK's statics, then opens support
 * through ElmerenSdk.showSupport and builds SupportViewActivity from the intent the application
 * recorded. Main-looper work is idled before UI effects are checked.
 */
package com.elmeren.sdk.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Insets;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowInsets;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.nativebridge.ProtectionState;

/**
 * Registers RecordingWebView for every WebView these tests create, so that Shadow.extract on the
 * support view's WebView yields that class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SupportSdkTest.RecordingWebView.class)
public class SupportSdkTest {
    /** Robolectric's WebView drops posts and keeps only the last script: this one keeps them. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * These hold only the last postUrl call; the body bytes are decoded as UTF-8 for
         * comparison.
         */
        String postedUrl;
        String postedData;
        final List<String> scripts = new ArrayList<>();

        @Implementation
        protected void postUrl(String url, byte[] data) {
            postedUrl = url;
            postedData = new String(data, StandardCharsets.UTF_8);
        }

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // Each script is recorded before the base shadow handles it, so all calls are kept
            // while getLastEvaluatedJavascript still works.
            scripts.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    private static RecordingWebView web(Activity activity) {
        return Shadow.extract(activity.findViewById(R.id.webview));
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() throws Exception {
        ProtectionState.reset();
        // ProtectionState.reset does not cover these SDK statics, so a configuration, pending page
        // or open flag from one test would otherwise reach the next.
        ElmerenSdk.lastConfiguration = null;
        ElmerenSdk.pendingNotificationPage = null;
        ElmerenSdk.isSdkOpen = false;
        ElmerenSdk.supportActivity.set(null);
    }

    /**
     * Robolectric does not launch what showSupport starts: the intent is read back from the
     * application, and setup takes the built activity through to resumed.
     */
    private SupportViewActivity openSupport() {
        ElmerenSdk.showSupport(app, new SupportViewConfiguration("help.example", "faq", "tok", "dev-1", "{}", "de", null));
        Intent started = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(SupportViewActivity.class, started).setup().get();
    }

    /**
     * Sends insets through the decor view with a tappable-element top of 24 and bottom of 48; the
     * test then expects those numbers as JSON in a script to the page.
     */
    private static void insets(Activity activity) {
        activity.getWindow().getDecorView().dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.tappableElement(), Insets.of(0, 24, 0, 48)).build());
    }

    @Test
    public void openSupportShowsSpinnerPostsTheFormAndAnswersItsJavaScript() {
        SupportViewActivity activity = openSupport();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_spinner).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.close_button).getVisibility());

        WebView webView = activity.findViewById(R.id.webview);
        // The expected URL carries the configuration's host and page, help.example and faq.
        assertEquals("vndhelp.examplevnQfaq", web(activity).postedUrl);
        // Nine fields; the encoding's name is a hidden key that the stand-in can't name, so each
        // field fails to encode and is logged.
        assertEquals("", web(activity).postedData);
        assertEquals(9, ShadowLog.getLogsForTag("ElmerenSdk").stream().filter(log -> log.msg.equals("vna")).count());

        // The bridge object is looked up by the name it was registered under, and its methods are
        // then called directly, as the page would call them.
        SupportViewActivity.WebAppInterface js = (SupportViewActivity.WebAppInterface) shadowOf(webView).getJavascriptInterface("vn8");
        js.ready();
        shadowOf(Looper.getMainLooper()).idle();
        // Before ready the spinner shows; after ready and an idle, the spinner must be gone and
        // the WebView visible.
        assertEquals(View.GONE, activity.findViewById(R.id.progress_spinner).getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());
        insets(activity);
        // The last script must hold left 0, top 24, right 0, bottom 48, taken from the insets sent
        // just before.
        assertEquals("vnr{\"left\":0,\"top\":24,\"right\":0,\"bottom\":48})", shadowOf(webView).getLastEvaluatedJavascript());

        js.messageCountsChanged(3, 1);
        // Of the two counts passed, the first, 3, is the one expected as unreadMessageCount.
        assertEquals(3, ElmerenSdk.unreadMessageCount);
        js.openExternalPage("https://example.com/terms");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://example.com/terms", shadowOf(app).getNextStartedActivity().getDataString());
        // checkActivities(true) makes startActivity throw ActivityNotFoundException for intents
        // that nothing resolves, so the unknown scheme must be caught and logged with that
        // throwable.
        shadowOf(app).checkActivities(true);
        js.openExternalPage("unknown-scheme:page");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("no app opens it", ShadowLog.getLogsForTag("ElmerenSdk").stream().anyMatch(log -> log.throwable instanceof ActivityNotFoundException));

        js.close();
        shadowOf(Looper.getMainLooper()).idle();
        // A bridge close, once the looper runs, must leave the activity finishing.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closeButtonClosesAndNoConfigurationCancels() {
        // With a null configuration, the activity must finish at once with RESULT_CANCELED and
        // leave isSdkOpen false.
        ElmerenSdk.showSupport(app, null);
        SupportViewActivity empty = Robolectric.buildActivity(SupportViewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertTrue(empty.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(empty).getResultCode());
        assertFalse(ElmerenSdk.isSdkOpen);

        SupportViewActivity activity = openSupport();
        // The close button must end the activity the same way the bridge's close does.
        activity.findViewById(R.id.close_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notificationTapStartsTheGameAndHandsTheNotificationOn() {
        // A tap carries its support path under EXTRA_SUPPORT_PATH; with no support view open, the
        // named player activity must start and the tap activity must finish.
        Intent tap = new Intent(app, NotificationOpenedActivity.class).putExtra(SupportViewActivity.EXTRA_SUPPORT_PATH, "tickets");
        ActivityController<NotificationOpenedActivity> opened = Robolectric.buildActivity(NotificationOpenedActivity.class, tap).setup();
        NotificationOpenedActivity activity = opened.get();
        assertEquals("net.pelvotix.junes_journey.PelvotixUnityPlayerActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        SupportViewActivity support = openSupport();
        // The path from the first tap, tickets, takes the place of the configured faq in the next
        // support view's URL.
        assertEquals("the tapped page, kept for the first support view", "vndhelp.examplevnQtickets", web(support).postedUrl);
        ((SupportViewActivity.WebAppInterface) shadowOf((WebView) support.findViewById(R.id.webview)).getJavascriptInterface("vn8")).ready();
        // A second tap reaches the same instance as a new intent.
        opened.newIntent(new Intent(app, NotificationOpenedActivity.class).putExtra(SupportViewActivity.EXTRA_SUPPORT_PATH, "orders"));
        // After the second tap through newIntent, no activity may start; instead the open support
        // view must receive exactly one script with that prefix, carrying "orders" quoted as its
        // argument.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(List.of("vnV\"orders\")"), web(support).scripts.stream().filter(script -> script.startsWith("vnV")).toList());

        Intent foreign = new Intent(app, NotificationOpenedActivity.class).putExtra("other", "x");
        // An intent without the support path must finish the tap activity and log the message
        // checked on the next line.
        assertTrue(Robolectric.buildActivity(NotificationOpenedActivity.class, foreign).setup().get().isFinishing());
        assertTrue(ShadowLog.getLogsForTag("ElmerenSdk").stream().anyMatch(log -> log.msg.equals("vnw")));
    }

    @Test
    public void fileChooserResultReachesTheWebViewCallback() {
        SupportViewActivity activity = openSupport();
        WebView webView = activity.findViewById(R.id.webview);
        // This is the chrome client the activity set on its WebView; its onShowFileChooser is
        // called directly with a multi-select image request.
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        AtomicReference<Uri[]> chosen = new AtomicReference<>();
        ValueCallback<Uri[]> callback = chosen::set;
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN_MULTIPLE; }
            public String[] getAcceptTypes() { return new String[] {"image/png"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
        Uri a = Uri.parse("content://files/a");
        Uri b = Uri.parse("content://files/b");

        chrome.onShowFileChooser(webView, callback, params);
        activity.onActivityResult(100, Activity.RESULT_OK, new Intent().setData(a));
        // A result carrying a single data URI must reach the callback as a one-element array.
        assertArrayEquals(new Uri[] {a}, chosen.get());

        chrome.onShowFileChooser(webView, callback, params);
        Intent several = new Intent();
        ClipData clip = ClipData.newRawUri("", a);
        clip.addItem(new ClipData.Item(b));
        several.setClipData(clip);
        activity.onActivityResult(100, Activity.RESULT_OK, several);
        // With no data URI set, the items of the ClipData, a and then b, must arrive in order.
        assertArrayEquals(new Uri[] {a, b}, chosen.get());

        chrome.onShowFileChooser(webView, callback, params);
        activity.onActivityResult(100, Activity.RESULT_CANCELED, null);
        // A cancelled result with no intent must give the callback null rather than an empty
        // array.
        assertNull(chosen.get());
    }
}
