/*
 * Reports the device's biometric capability as decoded strings, using the context from
 * AppContextHolder and canAuthenticate checks on a BiometricAuthenticator. getAuthenticatorStatus
 * tries a strong-biometric check first, then a weak one alongside package manager feature queries.
 * getStrongAuthStatus runs one check on weak biometrics and device credential together.
 */
package app.biometric;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricManager;
import android.os.Build;

import app.stringcache.NativeStringDecoder;
import app.nativebridge.AppContextHolder;

public class BiometricSupport {
    public static String getAuthenticatorStatus() {
        final Context ctx = AppContextHolder.get();
        // Decoded before the null checks so that a missing context or package manager returns the
        // same string.
        String fallback = NativeStringDecoder.decodeString("PUAw");
        if (ctx == null)
            return fallback;

        PackageManager pm = ctx.getPackageManager();
        if (pm == null)
            return fallback;

        BiometricAuthenticator manager = new BiometricAuthenticator();

        // On R and later, a strong success returns at once; any other status falls through to the
        // weak check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            int status = manager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG, ctx);
            if (status == BiometricManager.BIOMETRIC_SUCCESS) {
                return NativeStringDecoder.decodeString("PUAE");
            }
        }

        int overallStatus = manager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK, ctx);

        boolean hasFeature = pm.hasSystemFeature(NativeStringDecoder.decodeString("PUA4"));
        boolean hasOtherFeature = pm.hasSystemFeature(NativeStringDecoder.decodeString("PUAg"));

        // The right operand of || alone decides: any weak status other than success takes this
        // branch, whatever the SDK level or the feature flags.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && overallStatus != BiometricManager.BIOMETRIC_SUCCESS && (hasOtherFeature || hasFeature)
                || overallStatus != BiometricManager.BIOMETRIC_SUCCESS) {
            return NativeStringDecoder.decodeString("PUAo");
        }
        return NativeStringDecoder.decodeString("PUAp");
    }

    public static String getStrongAuthStatus() {
        final Context ctx = AppContextHolder.get();
        if (ctx == null)
            return NativeStringDecoder.decodeString("PUAf");

        BiometricAuthenticator manager = new BiometricAuthenticator();
        // The two authenticator flags are joined with bitwise OR into one mask for a single call.
        int status = manager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK | BiometricManager.Authenticators.DEVICE_CREDENTIAL, ctx);

        if (status == BiometricManager.BIOMETRIC_SUCCESS)
            return NativeStringDecoder.decodeString("PUAS");

        return NativeStringDecoder.decodeString("PUAB");
    }
}
