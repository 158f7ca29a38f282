package com.melravo.pras.sdk.update.views.update;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melravo.pras.sdk.update.R;

/** A spinner with a message, shown while the update dialog waits. */
public class WaitingView extends LinearLayout {
    public WaitingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWaitingMessage(String message) {
        ((TextView) findViewById(R.id.waiting_message)).setText(message);
    }

    /** 0 clears the message. */
    public void setWaitingMessage(int resId) {
        setWaitingMessage(resId == 0 ? "" : getContext().getString(resId));
    }
}
