/*
 * Cleans up after connect or login fails with an exception that is not an XMPPException. It marks
 * the model DISCONNECTED, then closes a connection that is still open or, when none is open,
 * raises the model's disconnect notification itself.
 */
package com.pelvetra.gero.connection;

import org.jivesoftware.smack.SmackException.NotConnectedException;

final class ConnectFailureDisconnectTask implements Runnable {

    final ConnectTask connectTask;

    ConnectFailureDisconnectTask(final ConnectTask connectTask) {
        this.connectTask = connectTask;
    }

    @Override
    public final void run() {

        this.connectTask.model.state = ConnectionState.DISCONNECTED;

        if (this.connectTask.model.connection != null
                && this.connectTask.model.connection.isConnected()) {
            try {
                this.connectTask.model.connection.disconnect();
            } catch (final NotConnectedException e) {
                e.printStackTrace();
            }
        } else {
            XmppModel.notifyDisconnected(this.connectTask.model);
        }
    }
}
