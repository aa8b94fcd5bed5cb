/*
 * Listens on the connection for blocklist, block and unblock IQs. It hands them to a listener that
 * reports to the callback, and it can ask the server for the blocklist.
 */
package com.pelvetra.gero.blocking;

import com.pelvetra.gero.connection.XmppCallback;

import org.jivesoftware.smack.SmackException.NotConnectedException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.OrFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ.Type;

public final class BlockingManager {
	
	private BlockingPacketListener listener;
	private XMPPConnection connection;
	
	private boolean connected = false;
	
	XmppCallback archive;
	BlocklistIq blocklist;
	
	public BlockingManager(XmppCallback query, XMPPConnection connection) {
		connected = true;
		
		this.archive = query;
		this.connection = connection;
		this.listener = new BlockingPacketListener(this);
		// The nested OrFilter accepts a packet that matches any one of the three IQ classes.
		connection.addPacketListener(listener, new OrFilter(new OrFilter(new PacketTypeFilter(BlocklistIq.class), new PacketTypeFilter(BlockIq.class)), new PacketTypeFilter(UnblockIq.class)));
	}
	
	/**
	 * Sends a get blocklist IQ, and the reply reaches the listener as a BlocklistIq. If the
	 * connection is lost, the exception is only printed.
	 */
	public final void requestBlocklist() {
		BlocklistIq iq = new BlocklistIq();
		iq.setType(Type.GET);
		try {
			connection.sendPacket(iq);
		} catch (NotConnectedException e) {
			e.printStackTrace();
		}
	}
}
