/*
 * Carbons received element holding one ForwardedExtension; toXML nests the forwarded XML between
 * received tags in urn:xmpp:carbons:2.
 */
package com.pelvetra.gero.g.carbons;

import org.jivesoftware.smack.packet.PacketExtension;

public final class ReceivedExtension implements PacketExtension {
	public static String namespace = "urn:xmpp:carbons:2";
	public  ForwardedExtension forwarded;
	
	public final String getElementName() {
		return "received";
	}
	  
	public final String getNamespace() {
		return ReceivedExtension.namespace;
	}
	
	public final CharSequence toXML() {
		String str = "<"+getElementName()+" xmlns=\""+namespace+"\">";
		// forwarded must be non-null here; ReceivedProvider sets it while parsing.
		str += this.forwarded.buildXML();
		str += "</"+getElementName()+">";
		return str;
	}
}
