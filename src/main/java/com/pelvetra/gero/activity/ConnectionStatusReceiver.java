/*
 * Relays connection broadcasts to the owning activity's status display, where the connecting,
 * connected and disconnected actions each pick a state and a color and any other action is only
 * logged. When the connection is made, the receiver also calls the activity's location access
 * prompt.
 */
package com.pelvetra.gero.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.pelvetra.gero.R;
import com.pelvetra.gero.constants.ConnectionState;

final class ConnectionStatusReceiver extends BroadcastReceiver {
	final BaseActivity activity;

    ConnectionStatusReceiver(BaseActivity baseactivity) {
        activity = baseactivity;
    }

    public final void onReceive(Context context, Intent intent) {
        Log.d(".activity.BaseActivity", (new StringBuilder("BaseActivity broadcast receiver = ")).append(intent.getAction()).toString());
        if ("com.pelvetra.gero.broadcast.xmppConnecting".equals(intent.getAction()))
        {
        	activity.showConnectionStatus(ConnectionState.Connecting, R.color.connecting, true);
        } else if ("com.pelvetra.gero.broadcast.xmppConnected".equals(intent.getAction()))
        {
        	activity.showConnectionStatus(ConnectionState.Connected, R.color.connected, true);
            activity.promptLocationAccessOnce();
        } else if ("com.pelvetra.gero.broadcast.xmppDisconnected".equals(intent.getAction())) {
            // With no active network, getActiveNetworkInfo returns null, so mobileDataActive is
            // false and the plain disconnected color is used; when the active network is mobile
            // data, the status turns bright orange instead.
            NetworkInfo activeNetwork = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            boolean mobileDataActive = activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE;
            activity.showConnectionStatus(ConnectionState.Disconnected, mobileDataActive ? R.color.bright_orange: R.color.disconnected, true);
        }
    }
}
