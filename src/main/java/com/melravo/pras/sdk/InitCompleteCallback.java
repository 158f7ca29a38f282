/*
 * Turns both outcomes of SDK initialisation into the same step: on success and on error alike, it
 * passes the stored sdk to the stored create handler, so the caller always continues.
 */
package com.melravo.pras.sdk;

import com.melravo.pras.sdk.network.InitCompleteListener;

public final class InitCompleteCallback implements InitCompleteListener {

    public final PrasSDK.CreateHandlerV2 createHandler;

    public final PrasSDK sdk;

    public InitCompleteCallback(PrasSDK.CreateHandlerV2 createHandler, PrasSDK sdk) {
        this.createHandler = createHandler;
        this.sdk = sdk;
    }

    @Override
    public final void onInitSuccess() {
        createHandler.onCreate(sdk);
    }

    @Override
    public final void onInitError(Error error) {
        createHandler.onCreate(sdk);
    }
}
