/*
 * Parses a blocking IQ child element into a BlockedItems, UnblockedItems or BlockList, chosen by
 * the element name at the current start tag. It then collects the jid attribute of each item
 * element until the closing block, unblock or blocklist tag. For example, a block element holding
 * one item with jid a@h yields a BlockedItems with items [a@h].
 */
package com.pelvetra.gero.xmpp.block;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class BlockingProvider implements IQProvider{

	@Override
	public IQ parseIQ(XmlPullParser xpp) throws Exception {
		// Stays null for an unknown element name. Items are then skipped and null is returned.
		BlockingPacket blockingPacket = null;
		if (xpp.getEventType() == XmlPullParser.START_TAG) {
			if ("block".equals(xpp.getName())) {
				blockingPacket = new BlockedItems();
			} else if ("unblock".equals(xpp.getName())) {
				blockingPacket = new UnblockedItems();
			} else if ("blocklist".equals(xpp.getName())) {
				blockingPacket = new BlockList();
			}
		}
		boolean done = false;
		
		while (!done) {
			int eventType = xpp.next();
			
			if (xpp.getEventType() == XmlPullParser.START_TAG) {
				if ("item".equals(xpp.getName()) && blockingPacket != null) {
					String jid = xpp.getAttributeValue("", "jid");
					// An item without a jid attribute is ignored rather than added as null.
					if (jid != null) blockingPacket.addItem(jid);
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				// Parsing stops at the first closing tag with one of the three names, leaving the
				// parser on that tag.
				if ("block".equals(xpp.getName()) ||
						"unblock".equals(xpp.getName()) ||
						"blocklist".equals(xpp.getName())) {
					done = true;
				}
			}
		}
		
		return blockingPacket;
	}

}
