/*
 * Translates the exception that closed a connection into at most one ErrorCode, reported through
 * the owner's callback; it runs on the model's event executor via submitTask.
 */
package com.pelvetra.gero.connection;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.StreamError;

final class ConnectionErrorTask implements Runnable {

	final Exception exception;
	final ConnectionStateListener listener;
	
	ConnectionErrorTask(ConnectionStateListener listener, Exception exception){
		
		this.listener = listener;
		this.exception = exception;
	}

	@Override
	public final void run() {

		if (exception instanceof XMPPException.StreamErrorException) {
			XMPPException xmppEx = (XMPPException) exception;

			StreamError error = ((XMPPException.StreamErrorException) xmppEx).getStreamError();

			// A stream error exception without a StreamError reports nothing.
			if (error == null) {

				return;
			}

			// Each known code ends the method after a single notification.
			String errorCode = error.getCode();

			if ("text".equals(errorCode)) {

				listener.owner.callback.notifyCode(ErrorCode.STREAM_ERROR);
				return;
			}

			if ("system-shutdown".equals(errorCode)) {

				listener.owner.callback.notifyCode(ErrorCode.SERVER_SHUTDOWN);
				return;
			}

			if ("connection-timeout".equals(errorCode)) {

				listener.owner.callback.notifyCode(ErrorCode.DISCONNECTED);
				return;
			}

			// A conflict is reported only when its text is exactly "User removed"; any other
			// conflict falls through and is not reported.
			if ("conflict".equals(errorCode)) {

				String errorText = error.getText();

				if ("User removed".equals(errorText)) {
					listener.owner.callback.notifyCode(ErrorCode.ACCOUNT_REMOVED);
				}
			}

			// any other stream error is not reported
			return;
		}
		
		// Any exception other than a stream error exception is reported as DISCONNECTED.
		listener.owner.callback.notifyCode(ErrorCode.DISCONNECTED);
	}

}
