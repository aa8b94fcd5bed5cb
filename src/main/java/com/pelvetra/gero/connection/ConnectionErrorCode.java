package com.pelvetra.gero.connection;

/**
 * Why connecting or logging in failed, passed to XmppCallback.onConnectionError.
 */
public final class ConnectionErrorCode {
	public static final int CONNECTION_FAILED = 0;
	/** internal-server-error, feature-not-implemented, service-unavailable or remote-server-timeout. */
	public static final int SERVER_ERROR = 1;
	/** SASL failure "unverified-email". */
	public static final int EMAIL_UNVERIFIED = 2;
	/** Any other SASL failure. */
	public static final int AUTH_FAILED = 3;
	/** SASL failure "locked-account". */
	public static final int ACCOUNT_LOCKED = 4;
}
