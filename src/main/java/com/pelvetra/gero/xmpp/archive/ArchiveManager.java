/*
 * Sends read marks for archive threads to the server and relays archive IQs from the server to the
 * app's IXMPPListener. The constructor registers an ArchivePacketListener for Archive packets on
 * the connection. That listener calls processArchive or processArchiveResult, which hand the
 * packet to the IXMPPListener. The two mark methods build a SET Archive with one read item per
 * thread, each item carrying one contact address.
 */
package com.pelvetra.gero.xmpp.archive;

import com.pelvetra.gero.xmpp.IXMPPListener;

import java.util.HashMap;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;

public class ArchiveManager {
	
	private IXMPPListener listener;
	private XMPPConnection connection;
	
	private ArchivePacketListener archivePacketListener;

	public ArchiveManager(boolean create, IXMPPListener listener, XMPPConnection conn) {
		this.listener = listener;
		this.connection = conn;
		
		archivePacketListener = new ArchivePacketListener(this);
		// The listener object stays registered on the connection. Creating a second manager on the
		// same connection adds a second listener, and then each archive packet would reach the app
		// twice.
		conn.addPacketListener(archivePacketListener, new PacketTypeFilter(Archive.class));
	}
	
	public void markThreadAsRead(String archiveId, String contact) {
		Archive a = new Archive();
		a.setType(IQ.Type.SET);
		
		ArchiveItem item = new ArchiveItem();
		item.setAction(ArchiveItem.ACTION_READ);
		item.setArchiveId(archiveId);
		// The item is attached before its address, and the address still appears in the packet.
		// This works because the Archive holds the same ArchiveItem object and builds its XML only
		// when the packet is sent.
		a.addArchiveItem(item);
		
		ArchiveAddressItem addressItem = new ArchiveAddressItem(contact);
		item.addArchiveAddressItem(addressItem);

		connection.sendPacket(a);
	}
	
	/**
	 * Keys are archive ids and values are the contact for each. For example, {t1→alice} gives one
	 * item with archive_id t1 and address alice. HashMap order is unspecified, so the order of
	 * items in the packet can vary, and an empty map sends a query with no items.
	 */
	public void markThreadsAsRead(HashMap<String, String> archiveIds) {
		Archive a = new Archive();
		a.setType(IQ.Type.SET);
		
		ArchiveItem item;
		ArchiveAddressItem addressItem;
		 
		for (String archiveId : archiveIds.keySet()) {
			item = new ArchiveItem();
			item.setAction(ArchiveItem.ACTION_READ);
			item.setArchiveId(archiveId);
			
			//add the corresponding address item for archiveId
			addressItem = new ArchiveAddressItem(archiveIds.get(archiveId));
			item.addArchiveAddressItem(addressItem);
			
			a.addArchiveItem(item);
		}
	
		connection.sendPacket(a);		
	}
	
	public void processArchive(Archive archives) {
		listener.onArchiveItemsReceived(archives);
	}
	
	public void processArchiveResult(Archive archives) {
		listener.onArchiveItemResultsReceived(archives);
	}
}
