/*
 * Receives incoming app links and either hands them to a separate client app or stores them for
 * the game and opens the game's launch activity. On the regular build, when PrasUtils reports the
 * client installed, the link's scheme and authority are rewritten and sent in an intent with a
 * decoded action, and this activity then finishes. Otherwise the raw link string goes to
 * AppLinkData; only onCreate also starts the package's launch activity. Lifecycle callbacks report
 * to NoticeManager before the superclass runs, and touch events go to TouchEventHelper first.
 */
package net.pelvotix.junes_journey;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.safedk.android.utils.Logger;
import com.pelvotix.sdk.AppLinkData;

import javax.annotation.Nullable;

import app.nativebridge.NoticeManager;
import app.stringcache.NativeStringDecoder;
import xy7wL7.touch.TouchEventHelper;

public class JJAppLinkActivity extends Activity {

    static final String LOG_TAG = NativeStringDecoder.decodeString("PoJP");
    static final String BUNDLE_ID = NativeStringDecoder.decodeString("PoJv");
    static final String PRAS_BUNDLE_ID = NativeStringDecoder.decodeString("PoJw");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // NoticeManager is notified ahead of super.onCreate, the same order used by onResume,
        // onPause and onDestroy below.
        NoticeManager.onActivityCreated(this, savedInstanceState);

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        // If regular game and PRAS is installed - forward deeplink to PRAS
        // NOTE: Also check for PRAS deeplink intent action?
        if (isRegular() && isPrasInstalled()) {
            Log.d(NativeStringDecoder.decodeString("PoJ3"), NativeStringDecoder.decodeString("PoJl"));

            // The URI may be null here; getPrasDeeplink then substitutes a fixed fallback, so the
            // forwarded intent always carries data.
            Uri originalDeeplinkUri = getDeepLinkFromIntent(intent);
            Uri prasDeeplinkUri = getPrasDeeplink(originalDeeplinkUri);
            Log.d(NativeStringDecoder.decodeString("PoJ3"), NativeStringDecoder.decodeString("PoJi") + prasDeeplinkUri.toString());
            launchPrasWithDeepLink(prasDeeplinkUri);

            // Remove the app from the recent activity list
            finishAndRemoveTask();
        } else {
            if (isRegular())
                Log.d(NativeStringDecoder.decodeString("PoJ3"), NativeStringDecoder.decodeString("PoJb"));

            // A null intent skips storing link data, but the launch activity below is still
            // started.
            if(intent != null)
                extractAppLinkData(intent.getDataString());

            // getLaunchIntentForPackage returns null when the package has no launcher entry;
            // startActivityLogged then returns without starting anything.
            Intent newIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            startActivityLogged(this, newIntent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        // If regular game and PRAS is installed - forward deeplink to PRAS
        // NOTE: Also check for PRAS deeplink intent action?
        if (isRegular() && isPrasInstalled()) {
            Log.d(NativeStringDecoder.decodeString("PoJt"), NativeStringDecoder.decodeString("PoJq"));

            Uri originalDeeplinkUri = getDeepLinkFromIntent(intent);
            Uri prasDeeplinkUri = getPrasDeeplink(originalDeeplinkUri);
            Log.d(NativeStringDecoder.decodeString("PoJt"), NativeStringDecoder.decodeString("PoJT") + prasDeeplinkUri.toString());
            launchPrasWithDeepLink(prasDeeplinkUri);

            // Only this activity is finished here, and its task is kept, unlike the
            // finishAndRemoveTask path in onCreate.
            finish();
        } else {
            if (isRegular())
                Log.d(NativeStringDecoder.decodeString("PoJt"), NativeStringDecoder.decodeString("PoJA"));

            // Without forwarding, a repeated link only replaces the stored AppLinkData; the launch
            // activity is not started again.
            extractAppLinkData(intent.getDataString());
        }
    }

    private boolean isRegular() {
        // A build counts as regular when its package name lacks the decoded marker, so builds
        // whose id contains it never forward links.
        return !getApplicationContext().getPackageName().contains(NativeStringDecoder.decodeString("PoJf"));
    }

    public boolean isPrasInstalled() {
        // Checked again on every call, so an install or removal between two links changes which
        // branch runs.
        return PrasUtils.hasPrasClientInstalled(this);
    }

    @Nullable
    private Uri getDeepLinkFromIntent(@Nullable Intent intent) {
        Uri uri = null;
        if (intent != null) {
            uri = intent.getData();
        } else {
            logToCrashlytics(NativeStringDecoder.decodeString("PoJE"));
        }
        if (uri == null) {
            logToCrashlytics(NativeStringDecoder.decodeString("PoJ4"));
        }
        return uri;
    }

    /**
     * Any exception thrown by Crashlytics is swallowed so link handling carries on after logging.
     */
    private void logToCrashlytics(String message) {
        Log.e(NativeStringDecoder.decodeString("PoJB"), message);
        try {
            FirebaseCrashlytics.getInstance().recordException(new Exception(message));
        } catch (Exception e) {
        }
    }

    private Uri getPrasDeeplink(@Nullable Uri originalDeeplinkUri) {
        if (originalDeeplinkUri == null) {
            return Uri.parse(NativeStringDecoder.decodeString("PoJg"));
        }
        return originalDeeplinkUri.buildUpon()
                .scheme(NativeStringDecoder.decodeString("PoJp"))
                .authority(NativeStringDecoder.decodeString("PoJo"))
                .build();
    }

    private void launchPrasWithDeepLink(Uri deepLinkUri) {
        // FLAG_ACTIVITY_NEW_TASK is required because the start goes through the application
        // context, which is not an activity.
        Intent intent = new Intent(NativeStringDecoder.decodeString("PoJS"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(deepLinkUri);
        startActivityLogged(getApplicationContext(), intent);
    }

    /**
     * The raw string is stored as received, including null when the intent has no data.
     */
    private void extractAppLinkData(String dataString) {
        AppLinkData.set__appLinkData(dataString);
    }
    
    /**
     * Used for the application-context launch; a null intent is logged and ignored rather than
     * passed to startActivity.
     */
    public static void startActivityLogged(Context context, Intent intent) {
        Logger.d(NativeStringDecoder.decodeString("PoJc"));
        if (intent == null) {
            return;
        }
    
        context.startActivity(intent);
    }
    
    /**
     * Chosen by overload resolution when the caller passes this activity, as onCreate does; null
     * intents are ignored the same way.
     */
    public static void startActivityLogged(JJAppLinkActivity activity, Intent intent) {
        Logger.d(NativeStringDecoder.decodeString("PoJy"));
        if (intent == null) {
            return;
        }
    
        activity.startActivity(intent);
    }
    
	@Override
	public boolean	dispatchTouchEvent(MotionEvent ev)
	{
		// When TouchEventHelper reports the event handled, true is returned and the framework
		// dispatch is skipped.
		boolean handle = TouchEventHelper.interceptDispatchTouchEvent(ev);
		return !handle ? super.dispatchTouchEvent(ev) : handle;
	}
	@Override
	public void onDestroy()
	{
		NoticeManager.onActivityDestroyed(this);
		super.onDestroy();
	}
	@Override
	public void onPause()
	{
		NoticeManager.onActivityPaused(this);
		super.onPause();
	} 
	@Override
	public void onResume()
	{
		NoticeManager.onActivityResumed(this);
		super.onResume();
	}
	@Override
	public boolean	onTouchEvent(MotionEvent ev)
	{
		// Same interception as dispatchTouchEvent, applied to events that reached this activity
		// unconsumed.
		boolean handle = TouchEventHelper.interceptTouchEvent(ev);
		return !handle ? super.onTouchEvent(ev) : handle;
	}
}
