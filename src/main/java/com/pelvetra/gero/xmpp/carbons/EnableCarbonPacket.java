/*
 * IQ whose child is an empty enable element in the carbons namespace, used to ask the server to
 * turn on message carbons.
 */
package com.pelvetra.gero.xmpp.carbons;

import org.jivesoftware.smack.packet.IQ;

public class EnableCarbonPacket extends IQ {
	public static String XMLNS = "urn:xmpp:carbons:2";
	
	@Override
	public String getChildElementXML() {
		String packetXML = "";
		packetXML = packetXML + "<enable xmlns=\"" + XMLNS + "\"/>";
		return packetXML;
	}
}
