package app.biometric;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import app.stringcache.NativeStringDecoder;
import app.nativebridge.AppContextHolder;

public class BiometricSupport {
    public static String getAuthenticatorStatus() {
        final Context ctx = AppContextHolder.get();
        String fallback = NativeStringDecoder.decodeString("PUAw");
        // A missing context and a missing package manager both return the same fallback string.
        if (ctx == null)
            return fallback;

        PackageManager pm = ctx.getPackageManager();
        if (pm == null)
            return fallback;

        BiometricAuthenticator manager = new BiometricAuthenticator();

        // On API 30 and above, a zero status returns early and skips the feature checks.
        if (Build.VERSION.SDK_INT >= 30) { // Android 11+
            int status = manager.canAuthenticate(15, ctx);
            if (status == 0) {
                return NativeStringDecoder.decodeString("PUAE");
            }
        }

        int overallStatus = manager.canAuthenticate(255, ctx);

        boolean hasFeature = pm.hasSystemFeature(NativeStringDecoder.decodeString("PUA4"));
        boolean hasOtherFeature = pm.hasSystemFeature(NativeStringDecoder.decodeString("PUAg"));

        if (Build.VERSION.SDK_INT < 29 && overallStatus != 0 && (hasOtherFeature || hasFeature)
                || overallStatus != 0) {
            return NativeStringDecoder.decodeString("PUAo");
        }
        return NativeStringDecoder.decodeString("PUAp");
    }

    public static String getStrongAuthStatus() {
        final Context ctx = AppContextHolder.get();
        if (ctx == null)
            return NativeStringDecoder.decodeString("PUAf");

        BiometricAuthenticator manager = new BiometricAuthenticator();
        // Only a zero status maps to the first string. Any other status returns the second.
        int basic_auth = manager.canAuthenticate(33023, ctx);

        if (basic_auth == 0)
            return NativeStringDecoder.decodeString("PUAS");

        return NativeStringDecoder.decodeString("PUAB");
    }
}
