package com.melravo.pras.device;

import android.content.Context;

import com.melravo.pras.sdk.R;

public class DeviceInfo {
    /** From the bool is_tablet, true on screens of 600dp and wider. */
    public static boolean isTablet(Context context) {
        return context.getResources().getBoolean(R.bool.is_tablet);
    }
}
