/*
 * Routes incoming archive query IQs by type. A set is passed to the callback's addChatHandler,
 * while a result or an error goes through the manager's handleQuery.
 */
package com.pelvetra.gero.archive;

import android.util.Log;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.IQ.Type;
import org.jivesoftware.smack.packet.Packet;

public final class ArchivePacketListener implements PacketListener {
	
	ArchiveManager manager;
	
	public ArchivePacketListener(ArchiveManager m) {
		manager = m; 
	}
	
	@Override
	public final void processPacket(Packet packet) {
		// IQs of any other type, such as get, are ignored.
		if(packet instanceof ArchiveQuery) {
			if(((ArchiveQuery)packet).getType() == Type.SET) {
				manager.query.addChatHandler((ArchiveQuery)packet);
			} else if (((ArchiveQuery)packet).getType() == Type.RESULT) {
				Log.d(".xmpp.group.GroupActionPacketListener", "archive result received");
				manager.handleQuery((ArchiveQuery)packet);
			} else if (((ArchiveQuery)packet).getType() == Type.ERROR) {
				// An error reply has no query worth passing on, so null is handed on instead.
				manager.handleQuery(null);
			}
		}
	}

}
