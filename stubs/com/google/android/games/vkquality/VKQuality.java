package com.google.android.games.vkquality;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for the Vulkan quality probe, whose device list can't be had here. It answers from the
 * device's features: Vulkan hardware recommends Vulkan (0), none recommends GLES (4); -1 before
 * the probe is started.
 */
public class VKQuality {
    private final Context context;
    private boolean started;

    public VKQuality(Context context) {
        this.context = context;
    }

    public int StartVkQualityWithFlags(String appId, int flags) {
        started = true;
        return 0;
    }

    public int GetVkQuality() {
        if (!started) {
            return -1;
        }
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_VULKAN_HARDWARE_VERSION) ? 0 : 4;
    }

    public void StopVkQuality() {
        started = false;
    }
}
