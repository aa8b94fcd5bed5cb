/*
 * Models one item element of an archive query: an archive id, an action and a list of address
 * children. toXML writes the opening tag with escaped attributes, then each added
 * ArchiveAddressItem in insertion order. When no address was added, the result is an empty item
 * element.
 */
package com.pelvetra.gero.xmpp.archive;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

public class ArchiveItem {
	
	/**
	 * Values for the action attribute. ArchiveManager sends only ACTION_READ, while
	 * ArchiveProvider copies whatever action string arrives.
	 */
	public static final String ACTION_READ = "read";
	public static final String ACTION_DELETE = "delete";
	public static final String ACTION_DELETE_THREAD = "delete_thread";
	public static final String ACTION_SENT_VIA_SMS = "sent_via_sms";
	
	private String archiveId;
	
	private String action;
	
	/**
	 * Stays null until the first addArchiveAddressItem, which toXML checks before looping.
	 */
	private List<ArchiveAddressItem> archiveAddressItems;
	
	private List<String> address;
	
	public String getAction() {
		return action;
	}
	
	public void setAction(String action) {
		this.action = action;
	}
	
	public String getArchiveId() {
		return archiveId;
	}
	
	public void setArchiveId(String id) {
		this.archiveId = id;
	}
	
	public void addArchiveAddressItem(ArchiveAddressItem item) {
		if (archiveAddressItems == null)
			archiveAddressItems = new ArrayList<ArchiveAddressItem>();
		
		archiveAddressItems.add(item);
	}
	
	public String toXML() {		
		String packet = "<item archive_id=\"" + StringUtils.escapeForXML(this.archiveId) + "\" action=\"" + StringUtils.escapeForXML(this.action) + "\">";
		if (this.archiveAddressItems != null) {
			for(ArchiveAddressItem a : this.archiveAddressItems) {
				packet = packet + a.toXML();
			}
		}
		packet = packet + "</item>";
		
		return packet;
	}
}
