/*
 * Tells the host to cancel the update when a listener is attached, then closes the dialog; with a
 * null listener it only closes it.
 */
package com.melravo.pras.update.dialog;

import android.view.View;

/** Cancel update stops the download and closes the dialog. */
public class CancelUpdateClickListener implements View.OnClickListener {
    private final CheckUpdateDialogFragment dialog;

    public CancelUpdateClickListener(CheckUpdateDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (dialog.listener != null) {
            dialog.listener.cancelAppUpdate("canceled by the user");
        }
        dialog.cancel();
    }
}
