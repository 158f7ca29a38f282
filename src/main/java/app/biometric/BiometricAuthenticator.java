/*
 * Reports a BiometricManager status code for whether biometric authentication can run, choosing
 * the platform call by API level.
 */
package app.biometric;

import android.content.Context;
import android.hardware.biometrics.BiometricManager;
import android.os.Build;

/** Asks the device's BiometricManager whether the given authenticators can be used. */
public class BiometricAuthenticator {
    public int canAuthenticate(int authenticators, Context context) {
        // BiometricManager exists from API 29, so older devices report hardware unavailable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE;
        }
        BiometricManager manager = context.getSystemService(BiometricManager.class);
        if (manager == null) {
            return BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE;
        }
        // Only API 30 onward accepts the authenticators mask; on API 29 the mask is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return manager.canAuthenticate(authenticators);
        }
        return manager.canAuthenticate();
    }
}
