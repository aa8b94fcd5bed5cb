/*
 * Runs for each SASL failure stanza forwarded by SaslFailureListener. The model state is updated
 * before any callback fires, and the failure's error string selects one connection error code.
 */
package com.pelvetra.gero.connection;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.sasl.SASLMechanism.SASLFailure;

/**
 * Turns a SASL failure stanza into an ConnectionErrorCode and marks the model DISCONNECTED.
 */
final class SaslFailureTask implements Runnable {

    final SaslFailureListener listener;
    final Packet packet;

    SaslFailureTask(final SaslFailureListener listener, final Packet packet) {
        this.listener = listener;
        this.packet = packet;
    }

    @Override
    public final void run() {
        this.listener.model.state = ConnectionState.DISCONNECTED;
        
            // The cast relies on ConnectTask filtering this listener to SASLFailure packets. Any
            // error string other than the two known ones becomes AUTH_FAILED.
            if (((SASLFailure) packet).getSASLErrorString().equals("unverified-email")) {
                this.listener.model.callback.onConnectionError(ConnectionErrorCode.EMAIL_UNVERIFIED);
            } else if (((SASLFailure) packet).getSASLErrorString().equals("locked-account")) {
                this.listener.model.callback.onConnectionError(ConnectionErrorCode.ACCOUNT_LOCKED);
            } else {
                this.listener.model.callback.onConnectionError(ConnectionErrorCode.AUTH_FAILED);
            }
    }
}
