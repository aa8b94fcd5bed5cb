/*
 * Carbons received wrapper holding one Forwarded. toXML writes the received element around the
 * forwarded content's own XML.
 */
package com.pelvetra.gero.xmpp.carbons;

import org.jivesoftware.smack.packet.PacketExtension;

public class Received implements PacketExtension{

	public static String XMLNS = "urn:xmpp:carbons:2";
	private Forwarded forwarded;
	
	@Override
	public String getElementName() {
		return "received";
	}

	@Override
	public String getNamespace() {
		return XMLNS;
	}

	/**
	 * forwarded must be set first, as ReceivedProvider does, because it is dereferenced here.
	 */
	@Override
	public String toXML() {
		String xml = "";
		xml = xml + "<received xmlns=\"" + XMLNS + "\">";
		xml = xml + forwarded.toXML();
		xml = xml + "</received>";
		return xml;
	}
	public Forwarded getForwarded() {
		return forwarded;
	}

	public void setForwarded(Forwarded forwarded) {
		this.forwarded = forwarded;
	}
	
}
