/*
 * Carbons sent element wrapping one ForwardedExtension. buildXML, used by toXML and by
 * SentProvider's log line, places the forwarded XML between sent tags.
 */
package com.pelvetra.gero.g.carbons;

import org.jivesoftware.smack.packet.PacketExtension;

public final class SentExtension implements PacketExtension {
	public static String namespace = "urn:xmpp:carbons:2";
	public ForwardedExtension forwarded;

	public final String buildXML() {
		String str = "<"+getElementName()+" xmlns=\""+namespace+"\">";
		// forwarded must be non-null; SentProvider sets it before building.
		str += this.forwarded.buildXML();
		str += "</"+getElementName()+">";
		return str;
	}
	
	public final String getElementName() {
		return "sent";
	}
	
	public final String getNamespace() {
		return SentExtension.namespace;
	}
	
	public final CharSequence toXML() {
		return buildXML();
	}
}
