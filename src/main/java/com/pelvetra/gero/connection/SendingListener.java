/*
 * Registered for each outgoing Message packet; its empty body leaves outgoing messages unchanged.
 */
package com.pelvetra.gero.connection;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

final class SendingListener implements PacketListener{

    final XmppModel model;
	
	SendingListener(final XmppModel model) {
		this.model = model;
	}
	
	@Override
	public final void processPacket(Packet packet) {
	}

}
