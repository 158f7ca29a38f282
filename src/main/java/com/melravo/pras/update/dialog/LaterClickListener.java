package com.melravo.pras.update.dialog;

import android.view.View;

/** Later leaves the update for another time and closes the dialog. */
public class LaterClickListener implements View.OnClickListener {
    private final CheckUpdateDialogFragment dialog;

    public LaterClickListener(CheckUpdateDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.cancel();
    }
}
