/*
 * Stores the outcome of a check in the dialog and moves the dialog to state 2 whether the check
 * worked or not.
 */
package com.melravo.pras.update.dialog;

import com.melravo.pras.sdk.update.network.GetRequestListener;
import com.melravo.pras.sdk.update.network.ResponseCode;
import com.melravo.pras.sdk.update.network.models.AppUpdateDto;
import com.melravo.pras.sdk.update.network.models.results.CheckAppUpdateResult;

/** Takes the dialog's update check to its result state; a failed check leaves no result. */
public class CheckUpdateCallback implements GetRequestListener<AppUpdateDto> {
    private final CheckUpdateDialogFragment dialog;

    public CheckUpdateCallback(CheckUpdateDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onResponse(AppUpdateDto entity, Exception exception) {
        // The exception is tested first, so the null entity that comes with it is never read; an
        // answer whose code is RESULT_ERROR (6) also counts as failed.
        boolean failed = exception != null || entity.getResponseCode() == ResponseCode.RESULT_ERROR;
        dialog.checkResult = failed ? null : new CheckAppUpdateResult(entity);
        dialog.setDialogState(2);
    }
}
