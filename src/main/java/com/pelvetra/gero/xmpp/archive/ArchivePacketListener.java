/*
 * Routes each incoming Archive IQ by its type. SET packets go to ArchiveManager.processArchive and
 * RESULT packets to processArchiveResult, while GET and ERROR packets are dropped.
 */
package com.pelvetra.gero.xmpp.archive;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

public class ArchivePacketListener implements PacketListener {
	
	ArchiveManager manager;
	
	public ArchivePacketListener(ArchiveManager manager) {
		this.manager = manager;
	}

	@Override
	public void processPacket(Packet packet) {
		// The instanceof check also guards the casts below, so any other packet type is ignored.
		if (packet instanceof Archive) {
			if( ((Archive) packet).getType() == IQ.Type.SET) {
				manager.processArchive((Archive) packet);
			} else if ( ((Archive) packet).getType() == IQ.Type.RESULT) {
				manager.processArchiveResult((Archive) packet);
			}
		}
	}
}
