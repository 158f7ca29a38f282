/*
 * Robolectric tests of the app's entry points: the deep-link activity, the Unity player activity
 * and the shared-data content provider. Each test builds its activity or provider under
 * Robolectric, then checks the results. Those results are the intents that the shadow application
 * recorded as started, the messages ShadowLog captured, or the rows the content resolver returns.
 * The deep-link tests differ only in whether installPras ran first, which switches the activity
 * between starting the game and handing off to the PRAS package. ProtectionState.reset() runs
 * before every test so each one starts from that reset state.
 */
package net.pelvotix.junes_journey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import com.google.firebase.messaging.MessageForwardingService;
import com.pelvotix.sdk.AppLinkData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import app.nativebridge.AppContextHolder;
import app.nativebridge.ProtectionState;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    /**
     * Robolectric's application for the test; its shadow records every activity and service
     * started, which the tests read back in order.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() throws Exception {
        ProtectionState.reset();
    }

    /**
     * Registers a package named PRAS_BUNDLE_ID with Robolectric's package manager so the deep-link
     * activity finds it installed; tests that skip this run as if it is absent.
     */
    private void installPras() {
        PackageInfo pras = new PackageInfo();
        pras.packageName = JJAppLinkActivity.PRAS_BUNDLE_ID;
        shadowOf(app.getPackageManager()).installPackage(pras);
    }

    private static Intent deepLink(String uri) {
        // A null uri gives an ACTION_VIEW intent with no data, which is how the missing-link case
        // is built.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri == null ? null : Uri.parse(uri));
        return intent.setClass(RuntimeEnvironment.getApplication(), JJAppLinkActivity.class);
    }

    @Test
    public void deepLinkStoresTheLinkAndStartsTheGame() {
        // setup() runs create, start and resume, so the link is stored and the next activity is
        // started before the assertions.
        Robolectric.buildActivity(JJAppLinkActivity.class, deepLink("https://example.com/event?id=7")).setup();
        assertEquals("https://example.com/event?id=7", AppLinkData.appLinkData);
        // getNextStartedActivity removes and returns the earliest recorded start; without PRAS
        // that must be the Unity player activity.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PelvotixUnityPlayerActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void deepLinkGoesToPrasWhenItIsInstalled() {
        installPras();
        JJAppLinkActivity activity = Robolectric.buildActivity(JJAppLinkActivity.class, deepLink("https://example.com/event?id=7")).setup().get();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("PoJS", started.getAction());
        // The path and query of the incoming link, /event?id=7, carry over unchanged, while scheme
        // and host become the ones asserted here.
        assertEquals("PoJp://PoJo/event?id=7", started.getDataString());
        // After handing off, the deep-link activity finishes itself rather than staying on the
        // back stack.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void missingDeepLinkIsLoggedAndThePrasStartPageIsUsed() {
        installPras();
        Robolectric.buildActivity(JJAppLinkActivity.class, deepLink(null)).setup();
        // With no link, the handoff intent carries a fixed start page as its data, and the absence
        // is logged under the asserted tag.
        assertEquals("PoJg", shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(ShadowLog.getLogsForTag("PoJB").stream().anyMatch(log -> log.msg.equals("PoJ4")));
    }

    private static String unityCommandLine() {
        // Returns the first message logged under the "Unity" tag, which is the command-line
        // message the player activity writes in onCreate; get(0) throws if nothing was logged.
        return ShadowLog.getLogsForTag("Unity").get(0).msg;
    }

    @Test
    public void launchPicksVulkanOnVulkanHardware() {
        // Declaring Vulkan hardware makes the command line end with the Vulkan choice; the next
        // test leaves the feature undeclared to cover the GLES branch.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_VULKAN_HARDWARE_VERSION, true);
        Robolectric.buildActivity(PelvotixUnityPlayerActivity.class).setup();
        assertTrue(unityCommandLine().endsWith(": PoJM"));
    }

    @Test
    public void launchPicksGlesWithoutVulkanAndForwardsNewIntents() throws Exception {
        ActivityController<PelvotixUnityPlayerActivity> controller = Robolectric.buildActivity(PelvotixUnityPlayerActivity.class).setup();
        assertTrue(unityCommandLine().endsWith(": PoJJ"));

        // newIntent delivers the intent to the running activity's onNewIntent, which must forward
        // it to MessageForwardingService with the RECEIVE action and its extras intact.
        controller.newIntent(new Intent().putExtra("message", "hello"));
        Intent forwarded = shadowOf(app).getNextStartedService();
        assertEquals(MessageForwardingService.class.getName(), forwarded.getComponent().getClassName());
        assertEquals("com.google.android.c2dm.intent.RECEIVE", forwarded.getAction());
        assertEquals("hello", forwarded.getStringExtra("message"));
        // Single-task, so the launch intents of deep links and notification taps reach the running game's onNewIntent.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, app.getPackageManager().getActivityInfo(new ComponentName(app, PelvotixUnityPlayerActivity.class), 0).launchMode);
    }

    @Test
    public void sharedDataProviderStoresKeysThroughTheContentResolver() {
        // Creating the provider under the authority from SharedDataContract also sets
        // AppContextHolder to the application, as the next line asserts.
        Robolectric.setupContentProvider(SharedDataContentProvider.class, SharedDataContract.getAuthority(app));
        assertEquals(app, AppContextHolder.get());
        ContentResolver resolver = app.getContentResolver();
        Uri all = SharedDataContract.getContentUri(app);
        ContentValues values = new ContentValues();
        values.put("key", "level");
        values.put("value", "12");
        Uri level = resolver.insert(all, values);
        // An insert returns the collection URI with the key appended, e.g. inserting key "level"
        // gives .../level.
        assertEquals(Uri.withAppendedPath(all, "level"), level);
        values.put("key", "coins");
        // The same ContentValues are reused with only the key changed, so "coins" is stored with
        // value "12" and the collection then holds two rows.
        resolver.insert(all, values);

        try (Cursor one = resolver.query(level, null, null, null, null)) {
            assertTrue(one.moveToFirst());
            assertEquals("12", one.getString(one.getColumnIndexOrThrow("value")));
        }
        try (Cursor every = resolver.query(all, null, null, null, null)) {
            assertEquals(2, every.getCount());
        }

        values.put("value", "13");
        // Update and delete on an existing key each report exactly one affected row.
        assertEquals(1, resolver.update(level, values, null, null));
        assertEquals(1, resolver.delete(level, null, null));

        Uri unknown = Uri.withAppendedPath(all, "unknown");
        // An unknown key yields an empty cursor and zero affected rows, and an insert without a
        // "key" value returns null.
        try (Cursor none = resolver.query(unknown, null, null, null, null)) {
            assertEquals(0, none.getCount());
        }
        assertEquals(0, resolver.update(unknown, values, null, null));
        assertEquals(0, resolver.delete(unknown, null, null));
        assertNull(resolver.insert(all, new ContentValues()));
    }
}
