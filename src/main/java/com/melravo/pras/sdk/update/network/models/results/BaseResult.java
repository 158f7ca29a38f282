package com.melravo.pras.sdk.update.network.models.results;

import android.os.Bundle;

/** A result for the game's ResponseHandler: its response code in a Bundle. */
public class BaseResult {
    public static final String RESPONSE_CODE = "RESPONSE_CODE";

    private final int responseCode;

    public BaseResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt(RESPONSE_CODE, responseCode);
        return bundle;
    }
}
