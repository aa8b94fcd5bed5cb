package com.pelvetra.gero.connection;

/**
 * Why the connection ended, passed to XmppCallback.notifyCode.
 */
public final class ErrorCode {
	public static final int DISCONNECTED = 0;
	/** A stream error with the "text" code. */
	public static final int STREAM_ERROR = 1;
	/** A "system-shutdown" stream error. */
	public static final int SERVER_SHUTDOWN = 2;
	/** A "conflict" stream error with the text "User removed". */
	public static final int ACCOUNT_REMOVED = 3;
}
