/*
 * Constant result codes shared by the update SDK; CheckUpdateCallback treats RESULT_ERROR as a
 * failed check.
 */
package com.melravo.pras.sdk.update.network;

public final class ResponseCode {
    public static final int RESULT_OK = 0;
    public static final int RESULT_CANCELED = 1;
    public static final int RESULT_ERROR = 6;

    private ResponseCode() {
    }
}
