/*
 * Parses a carbons sent element by advancing to its first forwarded start tag and delegating to a
 * new ForwardedProvider. The parsed Forwarded is stored in the returned Sent.
 */
package com.pelvetra.gero.xmpp.carbons;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class SentProvider implements PacketExtensionProvider{

	@Override
	public PacketExtension parseExtension(XmlPullParser xpp) throws Exception {
		Sent sent = new Sent();
		boolean done = false;
		
		while (!done) {
			int eventType = xpp.next();
			
			// The loop ends right after the forwarded child, so the closing sent tag is not
			// consumed here.
			if (eventType == XmlPullParser.START_TAG && xpp.getName().equals("forwarded")) {
				ForwardedProvider fp = new ForwardedProvider();
				Forwarded f = (Forwarded) fp.parseExtension(xpp);
				sent.setForwarded(f);
				done = true;
			}
		}
		
		return sent;
	}
	
}
