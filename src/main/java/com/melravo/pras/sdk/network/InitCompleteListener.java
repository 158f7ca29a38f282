/*
 * Gets exactly one call per PrasSDK.create, success or error, on the main thread.
 */
package com.melravo.pras.sdk.network;

public interface InitCompleteListener {
    void onInitSuccess();

    void onInitError(Error error);
}
