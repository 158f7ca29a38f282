package com.melravo.pras.sdk.update;

import android.os.Bundle;

/** The update SDK; UpdatesManager is its entry. */
public class PrasUpdateSDK {
    /** Gets each answer of UpdatesManager as a Bundle (BaseResult.toBundle). */
    public interface ResponseHandler {
        void onResponse(Bundle bundle);
    }
}
