/*
 * Layers touch and lifecycle hooks over the superclass screen: a dispatched touch is offered to
 * TouchEventHelper, then reported to DetectTouchUtils and passed to the superclass, and
 * NoticeManager is called on create, resume, pause and destroy.
 */
package com.applovin.mediation;

import android.os.Bundle;
import android.view.MotionEvent;

import com.applovin.impl.j7;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

import xy7wL7.touch.TouchEventHelper;
import app.nativebridge.NoticeManager;

public class MaxDebuggerTestLiveNetworkActivity
    extends j7
{
    private boolean dispatchTouchEvent_impl(MotionEvent motionEvent)
    {
        // Reporting happens only after the helper declined the event, so intercepted touches never
        // reach DetectTouchUtils.
        DetectTouchUtils.activityOnTouch(this, "com.applovin", motionEvent);
        return super.dispatchTouchEvent(motionEvent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        boolean consumed = TouchEventHelper.interceptDispatchTouchEvent(event);
        if (consumed)
            return consumed;
        return dispatchTouchEvent_impl(event);
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        NoticeManager.onActivityCreated(this, bundle);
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
        // Notifying before super.onPause lets NoticeManager act while the activity is still in the
        // resumed state.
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
    public boolean onTouchEvent(MotionEvent event)
    {
        boolean consumed = TouchEventHelper.interceptTouchEvent(event);
        if (consumed)
            return consumed;
        return super.onTouchEvent(event);
    }

}
