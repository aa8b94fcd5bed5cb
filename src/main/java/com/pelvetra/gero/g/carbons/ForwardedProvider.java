/*
 * Parses a forwarded element into a ForwardedExtension. It skips ahead to the first message start
 * tag and hands the parser to Smack's message parser. ReceivedProvider and SentProvider call it
 * once they reach a forwarded tag.
 */
package com.pelvetra.gero.g.carbons;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class ForwardedProvider implements PacketExtensionProvider {

	public final PacketExtension parseExtension(XmlPullParser parser)
			throws Exception {
	    boolean isDone = false;
	    ForwardedExtension forwarded = new ForwardedExtension();
	    
	    while (!isDone) {
	      // Each pass advances the parser one event, so text, end tags and any start tag other
	      // than message (for example, a delay element) are stepped over; the loop ends only when
	      // a message start tag is parsed.
	      if (parser.next() == XmlPullParser.START_TAG && parser.getName().equals("message")) {
	    	  forwarded.message = PacketParserUtils.parseMessage(parser);
	    	  isDone = true;
	      }
	    }
	    // Serializes the parsed message back to XML only for the debug log.
	    android.util.Log.d(".xmpp.carbons.ForwardedProvider", "does it ever get here "+forwarded.buildXML());
	    return forwarded;
	}
}
