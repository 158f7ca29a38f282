package com.melravo.pras.update.dialog;

import android.view.View;

/** Continue lets the download go on in the background and closes the dialog. */
public class ContinueClickListener implements View.OnClickListener {
    private final CheckUpdateDialogFragment dialog;

    public ContinueClickListener(CheckUpdateDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.cancel();
    }
}
