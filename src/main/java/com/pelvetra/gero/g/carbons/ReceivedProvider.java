/*
 * Parses a carbons received element. It advances to the forwarded start tag, delegates that tag to
 * a new ForwardedProvider and stores the resulting extension, with its message, in a
 * ReceivedExtension.
 */
package com.pelvetra.gero.g.carbons;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class ReceivedProvider implements PacketExtensionProvider {

	@Override
	public final PacketExtension parseExtension(XmlPullParser parser)  
			  throws IOException, ClassNotFoundException,  
			         IllegalAccessException, InstantiationException,  
			         NoSuchMethodException, InvocationTargetException,  
			         SmackException, XmlPullParserException, Exception 
	{
		boolean isDone = false;
		ReceivedExtension received = new ReceivedExtension();
		while (!isDone) {
		    // Only a start tag named forwarded ends the loop; every other event is consumed by
		    // next and ignored.
		    if (parser.next() == XmlPullParser.START_TAG && parser.getName().equals("forwarded")) {
		    	// The cast holds because ForwardedProvider always returns a ForwardedExtension.
		    	received.forwarded = (ForwardedExtension) new ForwardedProvider().parseExtension(parser);
		    	isDone = true;
		    }
		}
		return received;
	}

}
