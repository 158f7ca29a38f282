package com.melravo.pras.update.dialog;

import android.view.View;

/** Update installs a downloaded APK or schedules its download. */
public class UpdateClickListener implements View.OnClickListener {
    private final CheckUpdateDialogFragment dialog;

    public UpdateClickListener(CheckUpdateDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.applyUpdateResult();
    }
}
