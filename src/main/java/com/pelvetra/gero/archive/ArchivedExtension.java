/*
 * Represents the archived packet extension. It carries an id and a timestamp, which toXML writes
 * as attributes of an empty element in the archive namespace.
 */
package com.pelvetra.gero.archive;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

public final class ArchivedExtension implements PacketExtension {

	public String id;
	@Override
	public final String getElementName() {
		return "archived";
	}

	/**
	 * Stays 0 unless the provider finds a timestamp attribute.
	 */
	public long timestamp = 0;
	@Override
	public final String getNamespace() {
		return "urn:pelvetra:archive:1";
	}

	@Override
	public final CharSequence toXML() {
		return "<archived xmlns=\"urn:pelvetra:archive:1\" id=\"" + StringUtils.escapeForXML(id) + "\" timestamp=\"" + timestamp + "\"/>";
	}

}
