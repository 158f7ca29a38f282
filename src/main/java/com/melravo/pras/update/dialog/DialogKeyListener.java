/*
 * Claims the back key for the dialog and cancels only on its release, so one press cancels once.
 */
package com.melravo.pras.update.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;

/** Back closes the dialog as its close button does. */
public class DialogKeyListener implements DialogInterface.OnKeyListener {
    private final CheckUpdateDialogFragment dialog;

    public DialogKeyListener(CheckUpdateDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
        // Other keys return false so the dialog handles them as usual; back returns true on both
        // press and release.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_UP) {
            dialog.cancel();
        }
        return true;
    }
}
