/*
 * Receives GroupActionIQ packets for a GroupManager and routes each one to a callback on the
 * manager's service. It chooses first by IQ type and then by action name. Result IQs go through
 * relayAction, except group details, and error IQs report their members. Other IQ types dispatch
 * by action: created, not-created, joined, left, edited-view or not-added.
 */
package com.pelvetra.gero.g.groupchat;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.IQ.Type;
import org.jivesoftware.smack.packet.Packet;

public final class GroupActionPacketListener implements PacketListener {
	public GroupManager manager;

	public GroupActionPacketListener(GroupManager manager) {
		this.manager = manager;
	}
	
	public final void processPacket(Packet packet) {
		java.lang.Thread.dumpStack();
		// The cast runs before the instanceof check, so every packet delivered here must be an IQ;
		// GroupManager's PacketTypeFilter passes only GroupActionIQ.
		android.util.Log.d(".xmpp.group.GroupActionPacketListener", "hello "+((IQ)packet).getType());
		if (packet instanceof GroupActionIQ) {
			GroupActionIQ groupIQ = (GroupActionIQ) packet;
			android.util.Log.d(
					".xmpp.group.GroupActionPacketListener", 
					"group action type = "+groupIQ.action+
					", iq type = "+groupIQ.getType());
			if (groupIQ.getType() == Type.RESULT) {
				// In a result, not-added relays the main members list, whereas the default branch
				// relays notAllowedMembers.
				if ("not-added".equals(groupIQ.action)) {
					manager.relayAction(groupIQ.groupId, groupIQ.members, groupIQ.action);
				} else if ("group".equals(groupIQ.action)) {
					android.util.Log.d(".xmpp.group.GroupActionPacketListener", "group details received in packet listener");
					// A group result carries the group details (id, name and members), which go
					// straight to the service instead of through relayAction.
					manager.service.notifyStringList(groupIQ.groupId, groupIQ.groupName, groupIQ.members);
				} else {
					manager.relayAction(groupIQ.groupId, groupIQ.notAllowedMembers, groupIQ.action);
				}
			} else if (groupIQ.getType() == Type.ERROR) {
				manager.service.notifyListMessage(groupIQ.groupId, groupIQ.tempId, groupIQ.action, groupIQ.members);
			} else if(groupIQ.action.equals("created")) {
				android.util.Log.d(".xmpp.group.GroupActionPacketListener", "hello group created! groupId = "+groupIQ.groupId);
				manager.service.notifyGroupList(groupIQ.groupId, groupIQ.tempId, groupIQ.groupName, groupIQ.archiveId, groupIQ.members);
			} else if(groupIQ.action.equals("not-created")) {
				// Only the temp id is reported for not-created.
				manager.service.notifyNotice(groupIQ.tempId);
			} else if(groupIQ.action.equals("joined")) {
				manager.service.notifyListed(groupIQ.groupId, groupIQ.archiveId, groupIQ.members);
			} else if(groupIQ.action.equals("left")) {
				manager.service.notifyGroupRoster(groupIQ.groupId,groupIQ.archiveId,groupIQ.members);
			} else if(groupIQ.action.equals("edited-view")) {
				manager.service.notifyGroupEdit(groupIQ.groupId, groupIQ.groupName);
			} else if(groupIQ.action.equals("not-added")) {
				// Outside results, not-added goes to notifyRoster with the members, unlike the
				// result case, which uses relayAction.
				manager.service.notifyRoster(groupIQ.groupId,groupIQ.members);
			}
			android.util.Log.d(".xmpp.group.GroupActionPacketListener", "done processing packet");
		} else {
			android.util.Log.d(".xmpp.group.GroupActionPacketListener", "no...");
		}
	}
}
