/*
 * Closes the dialog through its cancel method on each click; it keeps nothing but the dialog.
 */
package com.melravo.pras.update.dialog;

import android.view.View;

/** The close button closes the dialog. */
public class CloseClickListener implements View.OnClickListener {
    private final CheckUpdateDialogFragment dialog;

    public CloseClickListener(CheckUpdateDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.cancel();
    }
}
