/*
 * Sends blocking IQs over an XMPP connection and relays replies and pushes to an IXMPPListener.
 * The constructor registers a BlockingPacketListener that calls back into this manager for
 * incoming blocking packets, and cleanup removes it again. Block and unblock requests go out only
 * while enabled, but requestBlockList is sent regardless. A received list is stored, and its JIDs
 * are cut to their local parts before they reach the listener.
 */
package com.pelvetra.gero.xmpp.block;

import com.pelvetra.gero.xmpp.IXMPPListener;

import java.util.ArrayList;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.OrFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class BlockingManager {
	private XMPPConnection connection;
	private BlockingPacketListener blockingPacketListener;
	private BlockList blockList;
	private IXMPPListener listener;
	private boolean enabled = false;
	
	public BlockingManager(boolean enabled, IXMPPListener listener,
			XMPPConnection connection) {
		this.enabled = enabled;
		this.listener = listener;
		this.connection = connection;
		this.blockingPacketListener = new BlockingPacketListener(this);
		// The nested OrFilter admits a packet when it is an instance of any of the three blocking
		// classes, so other traffic never reaches the listener.
		this.connection.addPacketListener(blockingPacketListener,
				new OrFilter(
						new OrFilter(new PacketTypeFilter(BlockList.class),
								new PacketTypeFilter(BlockedItems.class)),
						new PacketTypeFilter(UnblockedItems.class)));
	}

	public void requestBlockList() {
		BlockList request = new BlockList();
		request.setType(IQ.Type.GET);
		connection.sendPacket(request);
	}

	/**
	 * When disabled, including after cleanup, the packet is dropped without any error or callback.
	 */
	public void block(BlockedItems blockedItems) {
		if (enabled) {
			connection.sendPacket(blockedItems);
		}
	}

	public void unblock(UnblockedItems unblockedItems) {
		if (enabled) {
			connection.sendPacket(unblockedItems);
		}
	}

	/**
	 * Replaces any earlier list, so the listener always receives the latest full list rather than
	 * a merge.
	 */
	public void blockListReceived(BlockList blockList) {
		this.blockList = blockList;
		blockListUpdated();
	}
	
	public void unblockedItem(UnblockedItems unblockedItems) {
		listener.unblockedItemsPushReceived(unblockedItems.getItems());
	}
	
	public void blockedItem(BlockedItems blockedItems) {
		listener.blockedItemsPushReceived(blockedItems.getItems());
	}
	
	/**
	 * StringUtils.parseName keeps the part before '@', so an item 5551234@host reaches the
	 * listener as 5551234. This reads the blockList field stored by blockListReceived.
	 */
	public void blockListUpdated() {
		ArrayList<String> numbers = new ArrayList<String>();
		for (String item : blockList.getItems()) {
			numbers.add(StringUtils.parseName(item));
		}
		this.listener.onBlockListUpdated(numbers);
	}
	
	/**
	 * Clearing enabled makes later block and unblock calls no-ops, even though the connection
	 * object is still held.
	 */
	public void cleanup() {
		connection.removePacketListener(blockingPacketListener);
		enabled = false;
	}
	
	public void unblockResultReceived() {
		this.listener.unblockResultReceived();
	}
	
	public void blockResultReceived() {
		this.listener.blockResultReceived();
	}
}
