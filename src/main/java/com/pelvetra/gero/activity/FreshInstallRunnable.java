/*
 * Resets the app to a first-run state: it marks a fresh install, starts the login screen with
 * new-task flags, and finishes this activity. It then has the service sync the roster, drop the
 * session table and clear the unread count.
 */
package com.pelvetra.gero.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.pelvetra.gero.service.CTMService;
import com.pelvetra.gero.util.CTMDialog;
import com.pelvetra.gero.util.Preferences;

final class FreshInstallRunnable implements Runnable {
	final MainActivity activity;

    FreshInstallRunnable(MainActivity mainactivity) {
        activity = mainactivity;
    }

    public final void run() {
        activity.dismiss();
        Preferences.getInstance(activity).putBoolean("key_is_fresh_install", true);
        CTMDialog.dismissProgressDialog();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.addFlags(0x10008000);
        activity.startActivity(intent);
        activity.finish();
        CTMService ctmservice = activity.ctmService;
        ctmservice.syncRoster();
        com.pelvetra.gero.db.ChatDbHelper.getInstance(ctmservice).dropSessionTable();
        // The unread count is zeroed in preferences before refreshUnreadState is called.
        Preferences.getInstance(ctmservice).putInt("key_unread_count", 0);
        ctmservice.refreshUnreadState();
    }
}
