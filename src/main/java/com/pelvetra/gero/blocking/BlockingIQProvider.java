/*
 * Parses block, unblock and blocklist IQs. The start tag the parser is on chooses the subclass,
 * and then the jid of each item is collected until a closing tag is reached.
 */
package com.pelvetra.gero.blocking;

import java.io.IOException;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class BlockingIQProvider implements IQProvider {

	@Override
	public final IQ parseIQ(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		boolean done = false;
		BlockingIq iq = null;
		// Any other element name leaves iq null, so every item is skipped and null is returned.
		if(parser.getEventType() == XmlPullParser.START_TAG) {
			if("block".equals(parser.getName())) {
				iq = new BlockIq();
			} else if ("unblock".equals(parser.getName())) {
				iq = new UnblockIq();
			} else if ("blocklist".equals(parser.getName())) {
				iq = new BlocklistIq();
			}
		}
		
		while(!done) {
			int eventType = parser.next();
			if(parser.getEventType() == XmlPullParser.START_TAG) {
				// Items without a jid attribute are dropped.
				if ("item".equals(parser.getName()) && iq != null) {
					String jid = parser.getAttributeValue("", "jid");
					
					if(jid != null) {
						iq.items.add(jid);
					}
				}
			} else if (eventType == XmlPullParser.END_TAG) {
					// Any one of the three end tags stops parsing, not only the tag that opened
					// the IQ.
					if("block".equals(parser.getName()) 
							|| "unblock".equals(parser.getName()) 
							|| "blocklist".equals(parser.getName())) { 
						done = true; 
					}
			}
		}
		return iq;
	}

}
