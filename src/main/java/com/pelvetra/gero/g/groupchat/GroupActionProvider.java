/*
 * Reads a group action query into a GroupActionIQ with a hand-driven pull-parser loop. The
 * not-allowed start tag switches member collection to notAllowedMembers, member adds an msisdn
 * attribute or text, and name sets groupName. A known action name copies its id attributes.
 * Parsing ends at the end tag of the recorded action or of query; any exception is printed and
 * stops parsing, returning whatever was filled so far.
 */
package com.pelvetra.gero.g.groupchat;

import java.util.ArrayList;
import java.util.Arrays;

import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public final class GroupActionProvider implements IQProvider {
	
	public final org.jivesoftware.smack.packet.IQ parseIQ(XmlPullParser parser) {
		GroupActionIQ object = new GroupActionIQ();
		String actionType = "";
		boolean isDone = false, isNotAllowed = false;
		// The current event is examined before next is called, so the tag the parser starts on is
		// handled too.
		while (!isDone) {
	        try {
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					String tag = parser.getName();
					if (!parser.getName().equals("members")) {
						if (parser.getName().equals("not-allowed")) {
							isNotAllowed = true;
						} else if (parser.getName().equals("member")) {
							// A member comes from the msisdn attribute or, failing that, from the
							// following text; if neither exists, an empty string is added.
							String member = parser.getAttributeValue("", "msisdn");
							if (member == null || member.length() <= 0) {
								if (parser.next() == XmlPullParser.TEXT) {
									member = parser.getText();
								} else {
									member = "";
								}
							}
							// isNotAllowed is set on the not-allowed start tag and cleared on its
							// end tag, so only members inside it go to notAllowedMembers.
							if (isNotAllowed) {
								if (object.notAllowedMembers == null) {
									object.notAllowedMembers = new ArrayList();
								}
								object.notAllowedMembers.add(member);
							} else {
								if (object.members == null) {
									object.members = new ArrayList();
								}
								object.members.add(member);
							}
						} else if (parser.getName().equals("name")) {
							if (parser.next() == XmlPullParser.TEXT) {
								object.groupName = parser.getText();
							}
						} else if (Arrays.asList(GroupActionNames.actionNames).contains(tag)) {
							android.util.Log.d(
								".xmpp.group.GroupActionProvider", 
								"parser.getNaem() = "+tag+
								"groupAction.getType() = "+object.action);
							String groupId = parser.getAttributeValue("", "group_id");
							String archiveId = parser.getAttributeValue("", "archive_id");
							String tempId = parser.getAttributeValue("", "temp_id");
							android.util.Log.d(
									".xmpp.group.GroupActionProvider", 
									"groupId = "+groupId+
									", archiveId = "+archiveId+
									", tempId = "+tempId);
							// An action element counts only with group_id or temp_id, and once
							// action is created, later action elements are ignored. Example:
							// <created group_id="g1"> then <joined group_id="g2"> keeps created
							// and g1. The group_name attribute read here is overwritten by a later
							// name child.
							if (groupId != null || tempId != null) {
								if (!"created".equals(object.action)) {
									object.groupId = groupId;
									object.groupName = parser.getAttributeValue("", "group_name");
									object.tempId = parser.getAttributeValue("", "temp_id");
									object.archiveId = archiveId;
									object.action = tag;
									actionType = tag;
								}
							}
						}
					}
					// Moves past this start tag; for member and name, next was already called
					// once, so this steps past their text.
					parser.next();
				} else if (parser.getEventType() == XmlPullParser.END_TAG) {
					// actionType stays empty until an action is accepted, so before that only the
					// query end tag ends parsing.
					if (parser.getName().equals(actionType) || parser.getName().equals("query")) {
						android.util.Log.d(".xmpp.group.GroupActionProvider", "actionType = "+actionType);
						android.util.Log.d(".xmpp.group.GroupActionProvider", "done!");
						isDone = true;
					} else {
						if (parser.getName().equals("not-allowed")) {
							isNotAllowed = false;
						}
						parser.next();
					}
				} else {
					// skip text and other events between tags
					parser.next();
				}
			} catch (Exception e) {
				// The exception is not rethrown; the partly filled object is still returned.
				e.printStackTrace();
				break;
			}
		}
		return object;
	}
}
