/*
 * Routes incoming blocking packets to the BlockingManager by class and by IQ type. A BlockList
 * always goes to blockListReceived. For BlockedItems and UnblockedItems, a SET type is treated as
 * a pushed change carrying items, and any other type as the reply to this client's own block or
 * unblock request.
 */
package com.pelvetra.gero.xmpp.block;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

public class BlockingPacketListener implements PacketListener{

	BlockingManager manager;
	
	public BlockingPacketListener(BlockingManager manager) {
		this.manager = manager;
	}
	
	@Override
	public void processPacket(Packet packet) {
		if (packet instanceof BlockList) {
			manager.blockListReceived((BlockList)packet);
		}
		if (packet instanceof UnblockedItems) {
			if (((UnblockedItems) packet).getType() == IQ.Type.SET) {
				manager.unblockedItem((UnblockedItems)packet);	
			} else {
				manager.unblockResultReceived();
			}
		}
		// The checks are separate ifs, but the three classes are sibling subclasses, so at most
		// one branch matches a packet.
		if (packet instanceof BlockedItems) {
			if (((BlockedItems) packet).getType() == IQ.Type.SET) {
				manager.blockedItem((BlockedItems)packet);	
			} else {
				manager.blockResultReceived();
			}
		}
	}

}
