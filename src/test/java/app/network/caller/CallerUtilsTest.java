/*
 * Tests CallerUtils under Robolectric: the proxy address it builds from the network the process is
 * bound to, and two stack checks. The stack checks are reached through chains of private helpers,
 * so the frame they inspect falls on a chosen call. Each test resets protection state and then
 * runs AppInit.init on the test application.
 */
package app.network.caller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.ProxyInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.nativebridge.AppInit;
import app.nativebridge.ProtectionState;

@RunWith(RobolectricTestRunner.class)
public class CallerUtilsTest {
    @Before
    public void init() throws Exception {
        // The reset comes first so that AppInit.init meets cleared static fields.
        ProtectionState.reset();
        AppInit.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void proxyAddressFallsBackWithoutAProxyAndJoinsHostAndPort() {
        assertEquals("PUtt", CallerUtils.getProxyAddress());
        // The service name is a hidden key that the stand-in decoder hands back as it is.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(RuntimeEnvironment.getApplication()).setSystemService("PUtb", cm);
        assertEquals("PUtt", CallerUtils.getProxyAddress());
        // The result changes only once the process is bound to the active network and that network
        // has a proxy: host, then the joining string, then port 3128.
        cm.bindProcessToNetwork(cm.getActiveNetwork());
        shadowOf(cm).setProxyForNetwork(cm.getActiveNetwork(), ProxyInfo.buildDirectProxy("proxy.local", 3128));
        assertEquals("proxy.localPUtq3128", CallerUtils.getProxyAddress());
    }

    // isFirstCall and isCalledFromSubclass look at the frame three calls above their caller.
    private static boolean firstCall() {
        return firstCallVia();
    }

    private static boolean firstCallVia() {
        return CallerUtils.isFirstCall();
    }

    private static boolean fromSite() {
        return firstCall();
    }

    @Test
    public void isFirstCallIsTrueOncePerCallSite() {
        // The stack reads isFirstCall, firstCallVia, firstCall, fromSite, test, so both fromSite
        // calls share the checked frame inside fromSite, and the second is not first. Calling
        // firstCall directly makes this test line the checked frame, which is a new site.
        assertTrue(fromSite());
        assertFalse(fromSite());
        assertTrue(firstCall());
    }

    static class Base {
        boolean open(Base target) {
            return target.open(null);
        }
    }

    static class Sub extends Base {
        @Override
        boolean open(Base target) {
            return target == null ? check() : super.open(target);
        }
    }

    private static boolean check() {
        return checkVia();
    }

    private static boolean checkVia() {
        return CallerUtils.isCalledFromSubclass();
    }

    @Test
    public void isCalledFromSubclassFindsTheSameMethodInASuperclassFrame() {
        // Base.open calls Sub.open with null, which runs check; above check sit Sub.open and then
        // Base.open, the same method in a superclass, so the result is true. Called directly,
        // check sits under the test method, and the result is false.
        assertTrue(new Base().open(new Sub()));
        assertFalse(check());
    }
}
