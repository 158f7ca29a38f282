package com.melravo.pras.update.dialog;

import com.melravo.pras.sdk.update.network.models.AppUpdateDto;

/** What CheckUpdateDialogFragment asks of its host activity. */
public interface ActivityHooks {
    void scheduleUpdateJob(AppUpdateDto app);

    void cancelAppUpdate(String errorMessage);
}
