/*
 * Runs AppInit with the application context of the first ContentProvider passed in; later calls
 * return at once.
 */
package app.nativebridge;

import android.content.ContentProvider;

public class ProviderInitializer {
    private static boolean onCreateHookCalled = false;

    public static void initFromProvider(ContentProvider provider) {
        if (onCreateHookCalled) {
            return;
        }
        onCreateHookCalled = true;
        AppInit.init(provider.getContext().getApplicationContext());
    }
}
