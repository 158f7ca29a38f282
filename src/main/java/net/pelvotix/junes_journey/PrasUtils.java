package net.pelvotix.junes_journey;

import android.content.Context;
import android.content.pm.PackageManager;

public class PrasUtils {
    /** True when the PRAS client app (JJAppLinkActivity.PRAS_BUNDLE_ID) is installed. */
    public static boolean hasPrasClientInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(JJAppLinkActivity.PRAS_BUNDLE_ID, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
