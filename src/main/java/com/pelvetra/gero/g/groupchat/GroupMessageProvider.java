/*
 * Parses the groupchat extension of a message into a GroupMessageExtension. It starts from the
 * parser's current event, so the groupchat start tag itself supplies group_id. It stops at the
 * first body text or at the groupchat end tag, whichever comes first.
 */
package com.pelvetra.gero.g.groupchat;

import java.io.IOException;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the group_id attribute of the groupchat element and the text of its body.
 */
public final class GroupMessageProvider implements PacketExtensionProvider {

	@Override
	public final PacketExtension parseExtension(XmlPullParser parser) throws IOException, XmlPullParserException {
		java.lang.Thread.dumpStack();
		GroupMessageExtension extension = new GroupMessageExtension();
		int eventType = parser.getEventType();
		boolean isDone = false;
		while (!isDone) {
			// eventType is the event the parser is on; the bottom of the loop advances it, except
			// where continue skips that step.
			if (eventType == XmlPullParser.START_TAG) {
				android.util.Log.d("xmpp.group.GroupMessageProvider", "start tag = "+parser.getName());
				if (parser.getName().equals("groupchat")) {
					// A null namespace makes the pull parser match the attribute without checking
					// its namespace.
					String groupId = parser.getAttributeValue(null, "group_id");
					android.util.Log.d("xmpp.group.GroupMessageProvider", "groupId = "+groupId);
					extension.groupId = groupId;
				}
				// An empty body, with no text event, does not end the loop; parsing goes on to the
				// groupchat end tag.
				if (parser.getName().equals("body")) {
					if (parser.next() == XmlPullParser.TEXT) {
						String body = parser.getText();
						android.util.Log.d("xmpp.group.GroupMessageProvider", "body = "+body);
						extension.body = body;
						// Stops right after the body text, leaving the parser inside body rather
						// than on the groupchat end tag.
						isDone = true;
					}
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("groupchat")) {
					isDone = true;
					// continue skips the final next, so the parser stays on the groupchat end tag.
					continue;
				}
			}
			eventType = parser.next();
		}
		android.util.Log.d("xmpp.group.GroupMessageProvider", "parsing done "+extension.toXML());
		return extension;
	}
}
