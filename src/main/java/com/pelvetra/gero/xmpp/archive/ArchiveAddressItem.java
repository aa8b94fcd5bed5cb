/*
 * Holds one contact and renders it, escaped for XML, as an address child of an archive item.
 */
package com.pelvetra.gero.xmpp.archive;

import org.jivesoftware.smack.util.StringUtils;

public class ArchiveAddressItem {
	private String contact;

	public ArchiveAddressItem(String contact) {
		this.contact = contact;
	}
	
	public String getContact() {
		return this.contact;
	}
	
	public void getContact(String contact) {
		this.contact = contact;
	}
	
	public String toXML() {		
		String packet = "<address contact=\"" + StringUtils.escapeForXML(this.contact) + "\"/>";
		return packet;
	}
}
