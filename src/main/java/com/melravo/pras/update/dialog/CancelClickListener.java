package com.melravo.pras.update.dialog;

import android.view.View;

/** Cancel during the download asks whether to stop it. */
public class CancelClickListener implements View.OnClickListener {
    private final CheckUpdateDialogFragment dialog;

    public CancelClickListener(CheckUpdateDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.setDialogState(4);
    }
}
