/*
 * Pairs a message with the time it was created, as the entry kept in a pending-message map.
 */
package com.pelvetra.gero.connection;

import java.util.Date;

import org.jivesoftware.smack.packet.Message;

final class PendingMessage {
	final XmppModel owner;
	Message message;
	Date timestamp;
	
	public PendingMessage(XmppModel owner, Message toSend) {
		this.owner = owner;
		message = toSend;
		timestamp = new Date();
	}
}
