/*
 * Builds an ArchivedExtension from the id and timestamp attributes of the current element. Either
 * value keeps its default when its attribute is absent.
 */
package com.pelvetra.gero.archive;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public final class ArchivedExtensionProvider implements PacketExtensionProvider {

	@Override
	public final PacketExtension parseExtension(XmlPullParser parser) {
		ArchivedExtension ext = new ArchivedExtension();
		
		String id = parser.getAttributeValue("", "id");
		if(id != null)
			ext.id = id;
		
		// A timestamp that is not a decimal long, such as "12a", makes parseLong throw
		// NumberFormatException.
		String timestamp = parser.getAttributeValue("", "timestamp");
		if(timestamp != null)
			ext.timestamp = Long.parseLong(timestamp);
		
		return ext;
	}

	
}
