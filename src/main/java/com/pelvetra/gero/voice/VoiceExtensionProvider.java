/*
 * Parses a voice extension from an XMPP pull parser into a VoiceExtension, reading the mp3 URL,
 * the forward URL and a duration rounded up and capped at 30.
 */
package com.pelvetra.gero.voice;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class VoiceExtensionProvider implements PacketExtensionProvider {

	@Override
	public PacketExtension parseExtension(XmlPullParser xpp) throws IOException, XmlPullParserException {
		VoiceExtension voiceMsgNotification = new VoiceExtension();
		List<String> dialogueUrls = new ArrayList<String>();
		boolean done = false;

		// Parsing stops after forward_url or duration; the mp3 url does not end it
		while (!done)
		{
			// Each next call advances one event, and only start tags are examined, so text and end
			// tags between them are skipped.
			int eventType = xpp.next();
			if (eventType == XmlPullParser.START_TAG)
			{
				if (xpp.getName().equals("url")) {
					String type = xpp.getAttributeValue("", "type");
					if (type.equals("mp3")) {
						// An element's text is the event right after its start tag, so the parser
						// is advanced once before getText.
						xpp.next();
						voiceMsgNotification.url = xpp.getText();
					}
				} else if (xpp.getName().equals("forward_url")) {
					xpp.next();
					voiceMsgNotification.forwardUrl = xpp.getText();
					done = true;
				} else if (xpp.getName().equals("duration")) {
					xpp.next();
					// Example: 12.2 rounds up to 13, while 45.0 is above the cap and becomes 30.
					double rawDuration = Double.parseDouble(xpp.getText());
					Log.d(".xmpp.voice.VoiceMessageNotificationProvider", "rawDuration = " + rawDuration);
					if (rawDuration > 30.0) {
						voiceMsgNotification.duration = 30L;
					} else {
						voiceMsgNotification.duration = (long) Math.ceil(rawDuration);
					}
					done = true;
				}
			}
		}
		return voiceMsgNotification;
	}
}
