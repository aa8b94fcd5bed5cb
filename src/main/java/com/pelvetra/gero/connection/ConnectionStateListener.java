/*
 * Reacts to connection lifecycle events for an XmppModel. A normal close tears the session down:
 * it stops polling and the keep-alive, fails every pending message, unregisters all listeners,
 * drops the connection and reports DISCONNECTED. An error close marks the state and hands the
 * exception to ConnectionErrorTask, and reconnection events only update the state.
 */
package com.pelvetra.gero.connection;

import java.util.Map;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;

final class ConnectionStateListener implements ConnectionListener {

	final XmppModel owner;
	
	ConnectionStateListener(XmppModel own) {
		
		owner = own;
	}

	@Override
	public final void authenticated(XMPPConnection arg0) {}

	@Override
	public final void connected(XMPPConnection connection) { }

	@Override
	public final void connectionClosed() {
		
		// Teardown runs only while a connection is still attached; the DISCONNECTED notice at the
		// end is sent either way.
		if (owner.connection != null) {

			owner.pollFuture.cancel(true);

			owner.active = false;
			owner.ready = false;

			try {

				// Every message still pending, sent or incoming, is reported FAILED before its map
				// is cleared.
				if (owner.pendingSent != null) {

					for (Map.Entry<String, PendingMessage> pendingSend : owner.pendingSent
							.entrySet()) {

						PendingMessage val = pendingSend.getValue();
						int messageType = MessageType.FAILED;
						owner.reportMessage(messageType, val.message);
					}
					PendingPacketMap sentMap = owner.pendingSent;
					sentMap.clear();
				}
				if (owner.pendingIncoming != null) {

					for (Map.Entry<String, PendingMessage> pendingIncoming : owner.pendingIncoming
							.entrySet()) {

						PendingMessage val = pendingIncoming.getValue();
						int messageType = MessageType.FAILED;
						owner.reportMessage(messageType, val.message);
					}
					PendingPacketMap incomingMap = owner.pendingIncoming;
					incomingMap.clear();
				}

				owner.keepAliveFuture.cancel(true);
				owner.scheduler.shutdownNow();

			} catch (Exception ex1) {
			}

			// Each group of removals has its own try, so a failure in one still lets the next run.
			try {

				owner.connection.removePacketListener(owner.bindListener);
				owner.connection.removePacketListener(owner.packetHandler);
			} catch (Exception ex2) {
			}

			try {

				owner.connection.removePacketListener(owner.messageListener);
				owner.connection.removePacketListener(owner.errorListener);
				owner.connection.removePacketListener(owner.receiptListener);
			} catch (Exception ex3) {
			}

			try {
				owner.connection
						.removeConnectionListener(owner.connectionListener);
			} catch (Exception ex4) {

			} finally {

				// The finally nulls the connection whether or not listener removal succeeded, so a
				// later close skips this teardown.
				owner.connection = null;
				owner.state = ConnectionState.DISCONNECTED;
			}
		}

		owner.state = ConnectionState.DISCONNECTED;
		owner.callback.notifyCode(ErrorCode.DISCONNECTED);
	}

	@Override
	public final void connectionClosedOnError(final Exception ex) {

		owner.state = ConnectionState.DISCONNECTED;
		// submitTask queues a DisconnectTask ahead of the error task.
		owner.submitTask(new ConnectionErrorTask(this, ex));
	}

	@Override
	public final void reconnectingIn(int arg0) {}

	@Override
	public final void reconnectionFailed(Exception arg0) {

		owner.state = ConnectionState.DISCONNECTED;
	}

	@Override
	public final void reconnectionSuccessful() {

		owner.state = ConnectionState.CONNECTED;
		return;
	}
}
