/*
 * Runs after connect or login throws an XMPPException and picks one error code for the model
 * callback from the exception's stanza error, if there is one. Server-side conditions become
 * SERVER_ERROR and any other stanza error becomes CONNECTION_FAILED. An exception without a stanza
 * error is reported as CONNECTION_FAILED unless it is a SASL error.
 */
package com.pelvetra.gero.connection;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.XMPPException.StreamErrorException;
import org.jivesoftware.smack.XMPPException.XMPPErrorException;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.packet.XMPPError.Condition;
import org.jivesoftware.smack.sasl.SASLErrorException;

/**
 * Maps an XMPPException from connect or login to an ConnectionErrorCode reported through the model
 * callback.
 */
final class ConnectErrorTask implements Runnable {

    final ConnectTask connectTask;
    final XMPPException exception;

    ConnectErrorTask(final ConnectTask connectTask, final XMPPException exception) {
        this.connectTask = connectTask;
        this.exception = exception;
    }

    @Override
    public final void run() {
        // Stays null for stream errors and for plain XMPPExceptions, which sends them down the
        // branches that have no stanza error.
        XMPPError xmppError = null;

        if (this.exception instanceof XMPPErrorException) {
            xmppError = ((XMPPErrorException) this.exception).getXMPPError();
        }
        if (this.exception instanceof StreamErrorException) {
            ((StreamErrorException) this.exception).getStreamError();
        }

        if (xmppError != null) {
            final String condition = xmppError.getCondition();
            if (Condition.internal_server_error.toString().equals(condition)
                    || Condition.feature_not_implemented.equals(condition)
                    || Condition.service_unavailable.equals(condition)
                    || Condition.remote_server_timeout.equals(condition)) {
                this.connectTask.model.callback.onConnectionError(ConnectionErrorCode.SERVER_ERROR);
            } else {
                this.connectTask.model.callback.onConnectionError(ConnectionErrorCode.CONNECTION_FAILED);
            }
        } else if (!(this.exception instanceof SASLErrorException)) {
            this.connectTask.model.callback.onConnectionError(ConnectionErrorCode.CONNECTION_FAILED);
        }
    }
}
