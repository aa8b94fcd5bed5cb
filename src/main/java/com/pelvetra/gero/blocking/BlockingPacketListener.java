/*
 * Dispatches blocking IQs to the manager's callback according to their class and type.
 */
package com.pelvetra.gero.blocking;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.IQ.Type;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

public final class BlockingPacketListener implements PacketListener {
	
	BlockingManager manager;
	
	public BlockingPacketListener(BlockingManager m) {
		manager = m;
	}
	
	@Override
	public final void processPacket(Packet packet) {
		if(packet instanceof BlocklistIq) {
			// Stores the latest blocklist on the manager before converting it.
			manager.blocklist = (BlocklistIq)packet;
			List numbers = new ArrayList<String>();
			
			Iterator iter = manager.blocklist.items.iterator();
			while(iter.hasNext()) {
				numbers.add(StringUtils.parseName((String)iter.next()));
			}
			manager.archive.saveList((ArrayList) numbers);
		}
		
		if(packet instanceof UnblockIq) {
			// A set unblock IQ passes its jids to saveEntries, and any other type calls
			// onDisconnected.
			if(((UnblockIq)packet).getType() == Type.SET) {
				manager.archive.saveEntries(((UnblockIq)packet).items);
			} else {
				manager.archive.onDisconnected();
			}
		}
		
		if(packet instanceof BlockIq) {
			// A set block IQ passes its jids to saveVoiceList, and any other type calls onReady.
			if(((BlockIq)packet).getType() == Type.SET) {
				manager.archive.saveVoiceList(((BlockIq) packet).items);
			} else {
				manager.archive.onReady();
			}
		}
	}

}
