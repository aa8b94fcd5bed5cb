package com.pelvetra.gero.connection;

/**
 * The error a message stanza came back with, passed to onMessageError, onArchivedMessageError and
 * onContactBlocked.
 */
public final class BlockNoticeCode {
	/** not-supported or jid-malformed. */
	public static final int INVALID_RECIPIENT = 0;
	public static final int BLACKLISTED = 1;
	/** item-not-found. */
	public static final int RECIPIENT_NOT_FOUND = 2;
	public static final int SERVICE_UNAVAILABLE = 3;
	public static final int INSUFFICIENT_CREDIT = 4;
	public static final int TRIAL_CONSTRAINT = 5;
	public static final int TEMPORARILY_BLOCKED = 6;
	public static final int AUTOMATICALLY_BLOCKED = 7;
	public static final int MANUALLY_BLOCKED = 8;
}
