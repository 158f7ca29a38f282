package com.melravo.pras.update.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

/** The device and the installed version of the package that the update SDK looks after. */
public class DeviceInfoManager {
    public final Context context;
    public final String packageName;
    /** 0 when the package is not installed. */
    public final long installedVersionCode;

    public DeviceInfoManager(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
        long versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(packageName, 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            DebugConfig.log("Package not installed: " + packageName);
        }
        this.installedVersionCode = versionCode;
    }

    public String getDeviceId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }
}
