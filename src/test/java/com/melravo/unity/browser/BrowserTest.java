/*
 * Covers the in-game browser: BrowserActivity, opened from the game's player activity, shows a
 * BrowserDialog whose web view, chrome client and close button the tests drive directly, and
 * InvisibleFileChooserActivity runs a picker and broadcasts the picked URIs back. The file chooser
 * path joins the two: the chrome client starts the invisible activity with the page's picker
 * intent and waits for a broadcast carrying the URIs, which it hands to the page's callback. A
 * proxy listener set before each test counts browser starts in started. A queued notice is used to
 * show that pausing either activity while it shows kills the process.
 */
package com.melravo.unity.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.melravo.unity.browser.clients.CustomWebChromeClient;
import com.melravo.unity.browser.listeners.JavaScriptListener;

import net.pelvotix.junes_journey.PelvotixUnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import app.nativebridge.NoticeManager;
import app.nativebridge.ProtectionState;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Incremented by the proxy listener; one open from the game must leave it at 1.
     */
    private final AtomicInteger started = new AtomicInteger();

    @Before
    public void reset() throws Exception {
        ProtectionState.reset();
        // The listener is set statically, so each test installs its own counter.
        BrowserActivity.setBrowserProxyListener(started::incrementAndGet);
    }

    private ActivityController<BrowserActivity> openFromGame() {
        PelvotixUnityPlayerActivity player = Robolectric.buildActivity(PelvotixUnityPlayerActivity.class).setup().get();
        // The browser is started from the player activity, and the intent it started is then run
        // through setup.
        BrowserActivity.startBrowserActivity(player);
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(BrowserActivity.class, intent).setup();
    }

    private static WebView webView() {
        // The dialog is reached statically, so these helpers work without the activity's
        // controller.
        return BrowserActivity.getBrowserDialog().findViewById(R.id.webViewBrowserDialog);
    }

    @Test
    public void gameOpensTheBrowserLoadsAPageAndClosesIt() {
        ActivityController<BrowserActivity> controller = openFromGame();
        BrowserDialog dialog = BrowserActivity.getBrowserDialog();
        assertTrue(dialog.isShowing());
        assertEquals(1, started.get());
        dialog.loadUrl("https://example.com/news");
        assertEquals("https://example.com/news", shadowOf(webView()).getLastLoadedUrl());

        dialog.findViewById(R.id.imageViewCloseBrowserDialog).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(dialog.isCloseRequested());
        // The close button hides the dialog, marks the close as requested and finishes the
        // activity.
        assertTrue(controller.get().isFinishing());

        ActivityController<BrowserActivity> other = openFromGame();
        BrowserActivity.getBrowserDialog().loadUrl("https://example.com/news");
        other.pause().stop().destroy();
        assertFalse(BrowserActivity.getBrowserDialog().isShowing());
        // Destroying the activity without the close button also hides the dialog and loads
        // about:blank, so the last page does not stay loaded.
        assertEquals("about:blank", shadowOf(webView()).getLastLoadedUrl());
    }

    @Test
    public void javaScriptEventsReachTheGamesListener() {
        openFromGame();
        List<String> events = new ArrayList<>();
        // Each listener method adds one tagged line, so a single list comparison checks the order
        // and the arguments each chrome callback passes on.
        BrowserActivity.getBrowserDialog().setJavaScriptListener(new JavaScriptListener() {
            public void onJavaScriptAlert(String url, String message) { events.add("alert " + url + " " + message); }
            public void onJavaScriptConfirm(String url, String message) { events.add("confirm " + message); }
            public void onJavaScriptPrompt(String url, String message, String defaultValue) { events.add("prompt " + message + " " + defaultValue); }
            public void onJavaScriptBeforeUnload(String url, String message) { events.add("unload " + message); }
            public void onJavaScriptLogReceived(String message, String sourceId, int lineNumber) { events.add("log " + message + " " + sourceId + ":" + lineNumber); }
        });
        WebView view = webView();
        WebChromeClient chrome = shadowOf(view).getWebChromeClient();
        chrome.onJsAlert(view, "https://a", "hi", null);
        chrome.onJsConfirm(view, "https://a", "sure?", null);
        chrome.onJsPrompt(view, "https://a", "name?", "june", null);
        chrome.onJsBeforeUnload(view, "https://a", "leave?", null);
        // The console message's source and line reach the listener, joined here as app.js:12.
        chrome.onConsoleMessage(new ConsoleMessage("ready", "app.js", 12, ConsoleMessage.MessageLevel.LOG));
        assertEquals(Arrays.asList("alert https://a hi", "confirm sure?", "prompt name? june", "unload leave?", "log ready app.js:12"), events);
    }

    @Test
    public void fileChooserStartsThePickerAndHandsTheUrisToTheCallback() {
        openFromGame();
        WebView view = webView();
        Intent picker = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[] {"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            // createIntent returns this exact intent, so the test can check it is forwarded
            // unchanged under the fileChooserIntent extra.
            public Intent createIntent() { return picker; }
        };
        // Starts as an empty array so that a later null proves the callback was called with null.
        AtomicReference<Uri[]> chosen = new AtomicReference<>(new Uri[0]);
        ValueCallback<Uri[]> callback = chosen::set;
        Uri a = Uri.parse("content://files/a");

        // Returning true means the chrome client keeps the callback and answers it later.
        assertTrue(shadowOf(view).getWebChromeClient().onShowFileChooser(view, callback, params));
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(InvisibleFileChooserActivity.class.getName(), chooser.getComponent().getClassName());
        assertEquals(picker, chooser.getParcelableExtra("fileChooserIntent"));
        // The answer comes back as a broadcast with one URI in the list extra.
        app.sendBroadcast(new Intent(CustomWebChromeClient.FILE_CHOOSE_RESPONSE_ACTION)
                .putParcelableArrayListExtra(CustomWebChromeClient.FILE_CHOOSE_RESPONSE_KEY, new ArrayList<>(Arrays.asList(a))));
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new Uri[] {a}, chosen.get());

        // The receiver unregistered itself; a new chooser's receiver gets an empty answer.
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, callback, params);
        // A broadcast without the list extra gives the callback null.
        app.sendBroadcast(new Intent(CustomWebChromeClient.FILE_CHOOSE_RESPONSE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(chosen.get());
    }

    @Test
    public void bothActivitiesReportAPauseAsAPause() {
        ActivityController<BrowserActivity> browser = openFromGame();
        ActivityController<InvisibleFileChooserActivity> chooser = Robolectric.buildActivity(InvisibleFileChooserActivity.class,
                new Intent(app, InvisibleFileChooserActivity.class).putExtra("PSqE", new Intent(Intent.ACTION_GET_CONTENT))).setup();
        NoticeManager.enqueueNotice("exit", null, true, false, false, null, null, "body");
        // The queued notice is made to show by draining the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // While the exit notice shows, a pause ends the process at once.
        for (ActivityController<?> controller : List.of(browser, chooser)) {
            // The kill record is cleared so each activity's pause is checked on its own.
            ShadowProcess.clearKilledProcesses();
            controller.pause();
            assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        }
    }

    private List<Uri> pick(int resultCode, Intent data) {
        Intent start = new Intent(app, InvisibleFileChooserActivity.class)
                .putExtra("PSqE", new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"));
        Activity activity = Robolectric.buildActivity(InvisibleFileChooserActivity.class, start).setup().get();
        // The chooser must have launched an activity for a result, with the action checked below.
        Intent forResult = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("PSq4", forResult.getAction());
        shadowOf(activity).receiveResult(forResult, resultCode, data);
        assertTrue(activity.isFinishing());
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The last broadcast is taken because earlier picks in the same test broadcast too.
        Intent result = broadcasts.get(broadcasts.size() - 1);
        assertEquals("PSqP", result.getAction());
        return result.getParcelableArrayListExtra("PSqw");
    }

    @Test
    public void invisibleChooserBroadcastsThePickedUris() {
        Uri a = Uri.parse("content://files/a");
        Uri b = Uri.parse("content://files/b");
        // A single data URI becomes a list of one.
        assertEquals(Arrays.asList(a), pick(Activity.RESULT_OK, new Intent().setData(a)));
        Intent several = new Intent();
        ClipData clip = ClipData.newRawUri("", a);
        clip.addItem(new ClipData.Item(b));
        several.setClipData(clip);
        // Clip data with two items gives both URIs, in order.
        assertEquals(Arrays.asList(a, b), pick(Activity.RESULT_OK, several));
        // A cancel with no data gives an empty list rather than null.
        assertEquals(Arrays.asList(), pick(Activity.RESULT_CANCELED, null));
    }
}
