/*
 * Serializes a group action IQ whose fields are filled by callers or by GroupActionProvider.
 * getChildElementXML opens a query, then an element named by action that carries only the non-null
 * id attributes. It then adds optional name, members and not-allowed children and closes both
 * elements. Fields are plain mutable state with no validation.
 */
package com.pelvetra.gero.g.groupchat;

import java.util.ArrayList;
import java.util.Iterator;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Group chat action in the urn:pelvetra:groupchat:1 namespace: a query holding one
 * action element with optional group/temp/archive ids, a name and member lists.
 */
public class GroupActionIQ extends IQ {
	
	public String groupName;
	/**
	 * Raw list; each element is cast to String when serialized, so it must hold only strings.
	 */
	public ArrayList members;
	public String action;
	public String groupId;
	/**
	 * archiveId and notAllowedMembers are package-private, so only code in this package, such as
	 * GroupActionProvider, can set them.
	 */
	String archiveId;
	public String tempId;
	ArrayList notAllowedMembers;
	
	@Override
	public CharSequence getChildElementXML() {
		StringBuilder builder = new StringBuilder();
		builder.append("");
		builder.append("<query ");
		builder.append("xmlns=\"urn:pelvetra:groupchat:1\">");
		// action becomes the element name without escaping, so it must be non-null and a valid XML
		// name; it is reused for the closing tag.
		builder.append("<")
			.append(action)
			.append(" ");
		if (groupId != null) {
			builder.append("group_id=\"")
				.append(StringUtils.escapeForXML(groupId))
				.append("\" ");
		}
		if (tempId != null) {
			builder.append("temp_id=\"")
				.append(StringUtils.escapeForXML(tempId))
				.append("\" ");
		}
		if (archiveId != null) {
			builder.append("archive_id=\"")
				.append(StringUtils.escapeForXML(archiveId))
				.append("\" ");
		}
		if (groupName != null) {
			// For the group action the name goes in a name child; for any other action it becomes
			// a group_name attribute. Example: action group with name Team gives <group
			// ...><name>Team</name>, while create gives <create group_name="Team" >.
			if ("group".equals(action)) {
				builder.append(">");
				builder.append("<name>")
					.append(StringUtils.escapeForXML(groupName))
					.append("</name>");
			} else {
				builder.append("group_name=\"")
					.append(StringUtils.escapeForXML(groupName))
					.append("\" ");
				builder.append(">");
			}
		} else {
			builder.append(">");
		}
		// Null or empty lists emit nothing, so no empty members wrapper is written.
		if (members != null && members.size() > 0) {
			builder.append("<members>");
			Iterator iterator = members.iterator();
			while (iterator.hasNext()) {
				builder.append("<member>")
					.append(StringUtils.escapeForXML((String)iterator.next()))
					.append("</member>");
			}
			builder.append("</members>");
		}
		// Not-allowed members nest as not-allowed/members/member, the same shape
		// GroupActionProvider reads back into notAllowedMembers.
		if (notAllowedMembers != null && notAllowedMembers.size() > 0) {
			builder.append("<not-allowed><members>");
			Iterator iterator = notAllowedMembers.iterator();
			while (iterator.hasNext()) {
				builder.append("<member>")
					.append(StringUtils.escapeForXML((String)iterator.next()))
					.append("</member>");
			}
			builder.append("</members></not-allowed>");
		}
		builder.append("</")
			.append(action)
			.append(">") 
			.append("</query>");
		return builder.toString();
	}
}
