/*
 * Builds an Archived from the attributes of the current archived element, reading id and timestamp
 * with an empty namespace.
 */
package com.pelvetra.gero.xmpp.archive;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class ArchivedProvider implements PacketExtensionProvider {

	@Override
	public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
		
		Archived archive = new Archived();
		
		String id = parser.getAttributeValue("", "id");
		
		if (id != null) {
			archive.setId(id);
		}
		
		String timestamp = parser.getAttributeValue("", "timestamp");
		if (timestamp != null) {
			// A timestamp that is not a decimal long, such as "12a", makes Long.parseLong throw
			// NumberFormatException, and that exception propagates out of parseExtension.
			archive.setTimestamp(Long.parseLong(timestamp));
		}
		
		
		return archive;
	}

}
