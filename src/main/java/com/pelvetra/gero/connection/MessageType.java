package com.pelvetra.gero.connection;

/**
 * Outcome of a sent message, passed to saveMessage, notifyIncoming and onVoiceMessageStatus.
 * DELIVERED (acknowledged by the server) and FAILED have the values of the message status column
 * they stand for; BLOCKED is a manually-blocked recipient.
 */
public final class MessageType {
	public static final int DELIVERED = 2;
	public static final int FAILED = 3;
	public static final int BLOCKED = 5;
}
