package app.biometric;

import static org.junit.Assert.assertEquals;

import android.hardware.biometrics.BiometricManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;

import app.nativebridge.AppInit;
import app.nativebridge.ProtectionState;

@RunWith(RobolectricTestRunner.class)
public class BiometricSupportTest {
    @Before
    public void reset() throws Exception {
        ProtectionState.reset();
    }

    @Test
    public void statusesAnswerFromTheBiometricManager() {
        assertEquals("PUAw", BiometricSupport.getAuthenticatorStatus());
        assertEquals("PUAf", BiometricSupport.getStrongAuthStatus());

        AppInit.init(RuntimeEnvironment.getApplication());
        BiometricManager manager = RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class);
        ShadowBiometricManager shadow = Shadow.extract(manager);
        shadow.setCanAuthenticate(false);
        assertEquals("PUAo", BiometricSupport.getAuthenticatorStatus());
        assertEquals("PUAB", BiometricSupport.getStrongAuthStatus());

        shadow.setCanAuthenticate(true);
        shadow.setAuthenticatorType(BiometricManager.Authenticators.BIOMETRIC_STRONG);
        assertEquals("PUAE", BiometricSupport.getAuthenticatorStatus());
        assertEquals("PUAS", BiometricSupport.getStrongAuthStatus());
    }
}
