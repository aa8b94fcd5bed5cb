/*
 * Wires group action handling to one connection. The constructor registers a
 * GroupActionPacketListener filtered to GroupActionIQ packets, and the listener calls back through
 * this manager's service field and relayAction.
 */
package com.pelvetra.gero.g.groupchat;

import java.util.ArrayList;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;

import com.pelvetra.gero.connection.XmppCallback;

public final class GroupManager {
	XmppCallback service;
	GroupActionPacketListener listener;
	public XMPPConnection connection;
	
	public GroupManager(XmppCallback service, XMPPConnection connection) {
		this.service = service;
		this.connection = connection;
		listener = new GroupActionPacketListener(this);
		connection.addPacketListener(listener, new PacketTypeFilter(GroupActionIQ.class));
	}
	
	public final void relayAction(String groupId, ArrayList members, String type) {
		// Passes the arguments unchanged to the service's notifyListFirst.
		service.notifyListFirst(groupId, members, type);
	}
}
