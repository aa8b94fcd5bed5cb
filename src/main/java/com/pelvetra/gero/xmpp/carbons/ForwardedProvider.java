/*
 * Parses a forwarded extension by skipping events until the first message start tag. That message
 * is handed to Smack's PacketParserUtils.parseMessage, and the result is stored in a new
 * Forwarded.
 */
package com.pelvetra.gero.xmpp.carbons;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.xmlpull.v1.XmlPullParser;

public class ForwardedProvider implements PacketExtensionProvider{

	@Override
	public PacketExtension parseExtension(XmlPullParser xpp) throws Exception {
		Forwarded fwd = new Forwarded();
		boolean done = false;
		
		while (!done) {
			int eventType = xpp.next();
			
			// Any children before the message are skipped. The loop ends right after the first
			// message, so nothing after it, including the closing forwarded tag, is read here.
			if (eventType == XmlPullParser.START_TAG && xpp.getName().equals("message")) {
				Message m = (Message) PacketParserUtils.parseMessage(xpp);
				fwd.setMessage(m);
				done = true;
			}
		}
		
		return fwd;
	}
}
