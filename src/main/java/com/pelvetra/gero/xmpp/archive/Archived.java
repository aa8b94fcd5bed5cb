/*
 * Packet extension holding an archive id and a timestamp. toXML writes only the id. The timestamp
 * is filled by ArchivedProvider from the incoming attribute and stays 0 when that attribute is
 * absent.
 */
package com.pelvetra.gero.xmpp.archive;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * Packet extension written as <archived xmlns="urn:pelvetra:archive:1" id="..."/>. It uses the same
 * namespace as Archive.
 */
public class Archived implements PacketExtension {

	public static final String XMLNS = "urn:pelvetra:archive:1";
	
	private String id;
	private long timestamp = 0;
	
	@Override
	public String getElementName() {
		return "archived";
	}

	@Override
	public String getNamespace() {
		return XMLNS;
	}

	@Override
	public String toXML() {
		return "<archived xmlns=\"" + XMLNS + "\" id=\"" + getId() + "\"/>";
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timeastamp) {
		this.timestamp = timeastamp;
	}
}
