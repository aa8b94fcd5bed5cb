package com.pelvetra.gero.g.groupchat;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Group chat payload of a message: a groupchat element with a group_id attribute
 * and a body child.
 */
public final class GroupMessageExtension implements PacketExtension {
	public String body;
	public String groupId;
	
	@Override
	public final String getElementName() {
		return "groupchat";
	}

	@Override
	public final String getNamespace() {
		return "urn:pelvetra:groupchat:1";
	}

	/**
	 * A null groupId omits the attribute and a null body omits the body element, and both values
	 * are XML-escaped. For example, groupId "g1" and body "a<b" give group_id="g1" and a body of
	 * a&lt;b.
	 */
	@Override
	public final CharSequence toXML() {
		StringBuilder builder = new StringBuilder();
		builder.append("");
		builder.append("<groupchat xmlns=\"urn:pelvetra:groupchat:1\" ")
			.append(groupId == null ? "" : "group_id=\""+StringUtils.escapeForXML(groupId)+"\"")
			.append(">");
		builder.append(body == null ? "" : "<body>"+StringUtils.escapeForXML(body)+"</body>")
			.append("</groupchat>");
		return builder.toString();
	}
}
