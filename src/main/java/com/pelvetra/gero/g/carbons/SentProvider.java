/*
 * Parses a carbons sent element the same way ReceivedProvider parses received. It skips to the
 * forwarded start tag, lets a ForwardedProvider read the inner message and stores the result in a
 * SentExtension.
 */
package com.pelvetra.gero.g.carbons;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class SentProvider implements PacketExtensionProvider { 
	
	@Override
	  public final PacketExtension parseExtension(XmlPullParser parser)  
	          throws IOException, ClassNotFoundException,  
	                 IllegalAccessException, InstantiationException,  
	                 NoSuchMethodException, InvocationTargetException,  
	                 SmackException, XmlPullParserException, Exception 
	  {
	    boolean isDone = false;
	    SentExtension sent = new SentExtension();
	    while (!isDone) {
		      // Text, end tags and other elements are stepped over with next; only the forwarded
		      // start tag stops the loop.
		      if (parser.next() == XmlPullParser.START_TAG && parser.getName().equals("forwarded")) {
		    	  sent.forwarded = (ForwardedExtension) new ForwardedProvider().parseExtension(parser);
		    	  isDone = true;
		      }
		}
	    // Builds the whole sent XML just for the debug log, so forwarded and its message must
	    // already be set at this point.
	    android.util.Log.d(".xmpp.carbons.SentProvider", "how about here = "+sent.buildXML());
	    return sent;
	  }
}
