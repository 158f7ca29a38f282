/*
 * Main game activity built on the Braze Unity player activity, choosing a graphics API before
 * Unity starts. Before super.onCreate it removes any leftover Unity player and runs a VKQuality
 * probe whose recommendation is mapped into apiOverride. The Unity base activity builds its
 * command line through updateUnityCommandLineArguments during creation, and that override appends
 * one decoded Vulkan or GLES argument based on apiOverride, so the probe must finish first. New
 * intents are also handed to Firebase's MessageForwardingService, and touch and lifecycle events
 * pass through the same helpers as the link activity.
 */
package net.pelvotix.junes_journey;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import com.braze.unity.BrazeUnityPlayerActivity;
import com.google.android.games.vkquality.VKQuality;
import com.google.firebase.messaging.MessageForwardingService;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

import app.nativebridge.NoticeManager;
import app.stringcache.NativeStringDecoder;
import xy7wL7.touch.TouchEventHelper;

public class PelvotixUnityPlayerActivity extends BrazeUnityPlayerActivity
{
    private static final String TAG = NativeStringDecoder.decodeString("PoJu");
    private static final String VKQUALITY_TAG = NativeStringDecoder.decodeString("PoJU");
    
    /**
     * Written only by checkVkQuality and read by updateUnityCommandLineArguments; it stays
     * OVERRIDE_NONE when the probe fails or throws.
     */
    private int apiOverride = 0;
    private static final int OVERRIDE_NONE = 0;
    private static final int OVERRIDE_GLES = 1;
    private static final int OVERRIDE_VULKAN = 2;

    @Override
    protected void onNewIntent(Intent intent)
    {
        try
        {
            // The intent's extras and data are copied into a C2DM RECEIVE intent so Firebase
            // Messaging processes payloads arriving through this activity; a failure is only
            // logged, so super.onNewIntent still runs.
            Intent i = new Intent(this, MessageForwardingService.class);
            i.setAction("com.google.android.c2dm.intent.RECEIVE");
            i.putExtras(intent); // Transfer extras as-is
            i.setData(intent.getData()); // Preserve data
            MessageForwardingService.enqueueWork(this, i);
        } catch (Exception e) {
            Log.w(NativeStringDecoder.decodeString("PoJY"), NativeStringDecoder.decodeString("PoJZ"), e);
        }
        super.onNewIntent(intent);
    }

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        NoticeManager.onActivityCreated(this, savedInstanceState);

        // Destroy a leftover Unity player before the activity creates a new one
        if (mUnityPlayer != null) {
            Log.w(NativeStringDecoder.decodeString("PoJx"), NativeStringDecoder.decodeString("PoJj"));
            mUnityPlayer.destroy();
            mUnityPlayer = null;
        }

        // Must run before super.onCreate, because the command line is built during base creation
        // and a later apiOverride change would have no effect.
        checkVkQuality();

        super.onCreate(savedInstanceState);
    }

    @Override protected String updateUnityCommandLineArguments(String cmdLine)
    {
        // The superclass result is kept, and at most one graphics argument is appended after it.
        cmdLine = super.updateUnityCommandLineArguments(cmdLine);

        if (apiOverride == OVERRIDE_VULKAN) {
            Log.i(NativeStringDecoder.decodeString("PoJW"), NativeStringDecoder.decodeString("PoJ1"));
            cmdLine = appendCommandLineArgument(cmdLine, NativeStringDecoder.decodeString("PoJM"));
        } else if (apiOverride == OVERRIDE_GLES) {
            Log.i(NativeStringDecoder.decodeString("PoJW"), NativeStringDecoder.decodeString("PoJ6"));
            cmdLine = appendCommandLineArgument(cmdLine, NativeStringDecoder.decodeString("PoJJ"));
        } else {
            Log.i(NativeStringDecoder.decodeString("PoJW"), NativeStringDecoder.decodeString("PoJ7"));
        }
        return cmdLine;
    }

    private void checkVkQuality()
    {
        // Any Throwable is caught, Errors included, so a failing probe leaves the default API
        // choice and startup continues.
        try {
            VKQuality vkquality = new VKQuality(this);
            int flags = 0;
            String appId = "";
            // The probe starts with an empty app id and no flags; a nonzero return is logged by
            // name and apiOverride is left unchanged.
            int error = vkquality.StartVkQualityWithFlags(appId, flags);
            if (error != 0) {
                Log.e(NativeStringDecoder.decodeString("PoJ0"), NativeStringDecoder.decodeString("PoJD") + startErrorName(error));
                return;
            }
            // StopVkQuality is only reached on the successful start path, after the recommendation
            // has been read.
            int vkStartupRecommendation = vkquality.GetVkQuality();
            vkquality.StopVkQuality();

            // For example, a recommendation of 4 gives OVERRIDE_GLES, 1 gives OVERRIDE_VULKAN, and
            // -1 gives OVERRIDE_NONE.
            apiOverride = toApiOverride(vkStartupRecommendation);
            Log.i(NativeStringDecoder.decodeString("PoJ0"), NativeStringDecoder.decodeString("PoJR") + recommendationName(vkStartupRecommendation) + ", override: " + apiOverride);
        } catch (Throwable t) {
            Log.e(NativeStringDecoder.decodeString("PoJ0"), NativeStringDecoder.decodeString("PoJe"), t);
        }
    }

    /**
     * Only for logging: known codes -2 to 6 map to fixed names, and any other value is wrapped
     * between a decoded prefix and suffix with the number shown.
     */
    private static String recommendationName(int v) {
        switch (v) {
            case -2: return NativeStringDecoder.decodeString("PoJm");
            case -1: return NativeStringDecoder.decodeString("PoJV");
            case 0: return NativeStringDecoder.decodeString("PoJQ");
            case 1: return NativeStringDecoder.decodeString("PoJd");
            case 2: return NativeStringDecoder.decodeString("PoJa");
            case 3: return NativeStringDecoder.decodeString("PoJN");
            case 4: return NativeStringDecoder.decodeString("PoJn");
            case 5: return NativeStringDecoder.decodeString("PoJF");
            case 6: return NativeStringDecoder.decodeString("PoJr");
            default: return NativeStringDecoder.decodeString("PoJL")+v+NativeStringDecoder.decodeString("PoJX");
        }
    }

    /**
     * Log names for start errors -1 to -5; other codes are shown as numbers inside decoded text.
     */
    private static String startErrorName(int error) {
        switch (error) {
            case -1: return NativeStringDecoder.decodeString("PoJz");
            case -2: return NativeStringDecoder.decodeString("PoJ5");
            case -3: return NativeStringDecoder.decodeString("PoJI");
            case -4: return NativeStringDecoder.decodeString("PoJs");
            case -5: return NativeStringDecoder.decodeString("PoJ9");
            default: return NativeStringDecoder.decodeString("PoJk")+error+NativeStringDecoder.decodeString("PoJG");
        }
    }

    /**
     * A null or empty command line yields the argument alone, so no leading separator appears; "a"
     * and argument b give "a", separator, "b".
     */
    private static String appendCommandLineArgument(String cmdLine, String argument) {
        if (cmdLine == null || cmdLine.isEmpty()) {
            return argument;
        }
        String separator = NativeStringDecoder.decodeString("PoJ2");
        return cmdLine + separator + argument;
    }

    private boolean	dispatchTouchEvent_impl(MotionEvent ev)
    {
        // The touch is reported to DetectTouchUtils before normal framework dispatch.
        DetectTouchUtils.activityOnTouch(this, NativeStringDecoder.decodeString("PoJ8"), ev);
		return super.dispatchTouchEvent(ev);
    }

    /**
     * Recommendations 0 to 2 select Vulkan, 3 to 6 select GLES, and every other value, negatives
     * included, leaves the API to Unity's default.
     */
    private static int toApiOverride(int quality) {
        switch (quality) {
            case 0:
            case 1:
            case 2:
                return OVERRIDE_VULKAN;
            case 3:
            case 4:
            case 5:
            case 6:
                return OVERRIDE_GLES;
            default:
                return OVERRIDE_NONE;
        }
    }


	@Override
	public boolean	dispatchTouchEvent(MotionEvent ev)
	{
		boolean handle = TouchEventHelper.interceptDispatchTouchEvent(ev);
		// Only events TouchEventHelper did not handle reach dispatchTouchEvent_impl and the touch
		// reporting there.
		return !handle ? dispatchTouchEvent_impl(ev) : handle;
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
		boolean handle = TouchEventHelper.interceptTouchEvent(ev);
		return !handle ? super.onTouchEvent(ev) : handle;
	}
}
