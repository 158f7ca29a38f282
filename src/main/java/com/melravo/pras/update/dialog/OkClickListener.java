package com.melravo.pras.update.dialog;

import android.view.View;

/** OK on a result or error screen closes the dialog. */
public class OkClickListener implements View.OnClickListener {
    private final CheckUpdateDialogFragment dialog;

    public OkClickListener(CheckUpdateDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.cancel();
    }
}
