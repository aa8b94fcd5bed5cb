/*
 * Ends the session on the model's event executor, setting the state to DISCONNECTED first. With a
 * live connection it only calls disconnect. With a connection object that is no longer connected,
 * it performs the local teardown itself: it stops polling and the keep-alive, reports every
 * pending message FAILED, unregisters the listeners and drops the connection. With no connection
 * at all it only changes the state, and in no case does it send a DISCONNECTED code itself.
 */
package com.pelvetra.gero.connection;

import java.util.Map;

import org.jivesoftware.smack.SmackException;

final class DisconnectTask implements Runnable {

	final XmppModel owner;
	
	DisconnectTask(XmppModel own) {
		
		owner = own;
	}

	@Override
	public final void run() {

        owner.state = ConnectionState.DISCONNECTED;
        // Only the connected case calls disconnect; the teardown below runs here only when the
        // connection is already down.
        if (owner.connection != null && owner.connection.isConnected()) {
            try {
                owner.connection.disconnect();
            } catch (SmackException.NotConnectedException ncEx) {
				ncEx.printStackTrace();
			}

        } else {
            if (owner.connection != null) {

                owner.pollFuture.cancel(true);

                owner.active = false;
                owner.ready = false;

                try {

                    // Pending entries are reported FAILED one by one, then each map is cleared so
                    // a later teardown finds nothing to report again.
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

                } catch (Exception ex) {
                }

                // Removals are split across separate try blocks so that one failing call does not
                // skip the rest.
                try {

                    owner.connection.removePacketListener(owner.bindListener);
                    owner.connection.removePacketListener(owner.packetHandler);
                } catch (Exception ex) {
                }

                try {

                    owner.connection.removePacketListener(owner.messageListener);
                    owner.connection.removePacketListener(owner.errorListener);
                    owner.connection.removePacketListener(owner.receiptListener);
                } catch (Exception ex) {
                }

                try {
                    owner.connection.removeConnectionListener(owner.connectionListener);
                } catch (Exception ex) {
                } finally {

                    // Runs even if removing the connection listener throws, so this branch always
                    // ends with no connection on the model.
                    owner.connection = null;
                    owner.state = ConnectionState.DISCONNECTED;
                }
            }
        }
		
	}

}
