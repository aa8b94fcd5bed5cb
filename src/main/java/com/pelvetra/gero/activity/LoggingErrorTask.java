package com.pelvetra.gero.activity;

import com.pelvetra.gero.util.CTMDialog;

final class LoggingErrorTask implements Runnable {
    final LoggingLoginHandler owner;

    LoggingErrorTask(LoggingLoginHandler owner) {
        this.owner = owner;
    }

    /**
     * A login failure here only unlocks the UI; no alert is shown.
     */
    @Override
    public void run() {
        this.owner.activity.setRequestedOrientation(-1);
        CTMDialog.dismissProgressDialog();
    }
}
