/*
 * Stores a new connection state on a BaseActivity and, when there is a status view, shows it as a
 * Crouton message. Connecting shows "Connecting..." and Connected shows "Online". Any other state
 * shows a USSD-dependent text. After run, activity.connectionState always equals state, whether or
 * not anything is shown. If the monitor is active and a crouton exists, a RefreshTask is posted. A
 * new crouton is built, stored in activity.connectionMonitor and queued only when notify is true.
 */
package com.pelvetra.gero.activity;

import com.pelvetra.gero.util.USSDUtil;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

final class ConnectionStateTask implements Runnable {
    final BaseActivity activity;
    final com.pelvetra.gero.constants.ConnectionState state;
    /**
     * When false, the state is still stored and any refresh is still posted, but no new crouton is
     * built.
     */
    final boolean notify;
    /**
     * This value is passed to Style.Builder.setBackgroundColor, so it sets the crouton background.
     */
    final int notificationId;

    ConnectionStateTask(BaseActivity activity, com.pelvetra.gero.constants.ConnectionState state, boolean notify, int notificationId) {
        this.activity = activity;
        this.state = state;
        this.notify = notify;
        this.notificationId = notificationId;
    }

    @Override
    public void run() {
        // With no status view there is nowhere to show a message, so only the state is stored.
        if (this.activity.connectionStatusView == null) {
            this.activity.connectionState = this.state;
        } else if (!this.activity.monitorActive || this.activity.connectionMonitor == null || this.activity.connectionState != this.state) {
            String statusText;
            // This is stored before the branch below, because the branch picks the text from
            // activity.connectionState.
            this.activity.connectionState = this.state;
            Configuration.Builder duration = new Configuration.Builder();
            if (this.activity.connectionState == com.pelvetra.gero.constants.ConnectionState.Connecting) {
                statusText = "Connecting...";
                // -1 is Crouton's infinite duration, so the message stays until it is hidden;
                // Connected uses 3000 ms, which is three seconds.
                duration.setDuration(-1);
            } else if (this.activity.connectionState == com.pelvetra.gero.constants.ConnectionState.Connected) {
                statusText = "Online";
                duration.setDuration(3000);
            } else {
                // Any state other than Connecting or Connected shows text that depends on
                // USSDUtil.isUssdMessagingAllowed.
                statusText = USSDUtil.isUssdMessagingAllowed(this.activity) ? "Send Free Text" : "Offline";
                duration.setDuration(-1);
            }
            // This test reads the crouton that existed before this run replaces it below.
            if (this.activity.monitorActive && this.activity.connectionMonitor != null) {
                this.activity.runOnUiThread(new RefreshTask(this));
            }
            if (this.notify) {
                Style.Builder styleBuilder = new Style.Builder();
                styleBuilder.setBackgroundColor(this.notificationId);
                styleBuilder.setConfiguration(duration.build());
                Style style = styleBuilder.build();
                // The new crouton replaces the stored one. Its lifecycle callback gets the
                // activity and the state it was made for.
                this.activity.connectionMonitor = Crouton.makeText(this.activity, statusText, style);
                this.activity.connectionMonitor.setLifecycleCallback(new BaseCroutonCallback(this.activity, this.activity.connectionState));
                this.activity.connectionMonitor.setOnClickListener(new ActionPanelClickListener(this));
                this.activity.runOnUiThread(new CroutonQueueRunner(this));
            }
        }
    }
}
