package com.pelvetra.gero.activity;

import com.pelvetra.gero.util.Connectivity;

import de.a.a.a.a.b_2;
import de.a.a.a.a.c;
import de.a.a.a.a.h;
import de.a.a.a.a.i;

final class ConnectionStateTask implements Runnable {
    final BaseActivity activity;
    final com.pelvetra.gero.constants.ConnectionState state;
    final boolean notify;
    final int notificationId;

    ConnectionStateTask(BaseActivity activity, com.pelvetra.gero.constants.ConnectionState state, boolean notify, int notificationId) {
        this.activity = activity;
        this.state = state;
        this.notify = notify;
        this.notificationId = notificationId;
    }

    @Override
    public void run() {
        // Without a status view, the state is only recorded and nothing is shown.
        if (this.activity.connectionStatusView == null) {
            this.activity.connectionState = this.state;
        } else if (!this.activity.monitorActive || this.activity.connectionMonitor == null || this.activity.connectionState != this.state) {
            String statusText;
            this.activity.connectionState = this.state;
            b_2 duration = new b_2();
            // Connected is the only state given a finite value, 3000; the other states use -1.
            if (this.activity.connectionState == com.pelvetra.gero.constants.ConnectionState.Connecting) {
                statusText = "Connecting...";
                duration.a = -1;
            } else if (this.activity.connectionState == com.pelvetra.gero.constants.ConnectionState.Connected) {
                statusText = "Online";
                duration.a = 3000;
            } else {
                // Any state other than Connecting or Connected shows text that depends on
                // Connectivity.isOnline.
                statusText = Connectivity.isOnline(this.activity) ? "Send Free Text" : "Offline";
                duration.a = -1;
            }
            // Posted only while a monitor is active. A new monitor is built only when notify is
            // set.
            if (this.activity.monitorActive && this.activity.connectionMonitor != null) {
                this.activity.runOnUiThread(new RefreshTask(this));
            }
            if (this.notify) {
                i styleBuilder = new i();
                styleBuilder.c = this.notificationId;
                styleBuilder.a = duration.a();
                h style = styleBuilder.a();
                this.activity.connectionMonitor = new c(this.activity, statusText, style);
                // The callback receives the state as it was when this monitor was built.
                this.activity.connectionMonitor.e = new BaseCroutonCallback(this.activity, this.activity.connectionState);
                this.activity.connectionMonitor.b = new ActionPanelClickListener(this);
                this.activity.runOnUiThread(new CroutonQueueRunner(this));
            }
        }
    }
}
