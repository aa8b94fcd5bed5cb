/*
 * Registers a listener for ArchiveQuery packets on the connection and passes replies on to the
 * callback it was given.
 */
package com.pelvetra.gero.archive;

import com.pelvetra.gero.connection.XmppCallback;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;

public final class ArchiveManager {
	
	private ArchivePacketListener listener;
	private XMPPConnection connection;
	
	XmppCallback query;
	
	public ArchiveManager(XmppCallback query, XMPPConnection connection) {
		this.query = query;
		this.connection = connection;
		this.listener = new ArchivePacketListener(this);
		connection.addPacketListener(listener, new PacketTypeFilter(ArchiveQuery.class));
	}
	
	/**
	 * Receives both result and error replies. An error passes null, which goes to
	 * removeChatHandler unchanged.
	 */
	public final void handleQuery(ArchiveQuery query){
		this.query.removeChatHandler(query);
	}
}
