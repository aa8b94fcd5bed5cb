/*
 * Serializes one archive item to XML, escaping its id, its action and each address contact into
 * attributes.
 */
package com.pelvetra.gero.archive;

import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

public final class ArchiveItem {
	public String archiveId;
	public List addresses;
	public String action;
	
	public final String toXml() {
		String xml = "<item archive_id=\"" + StringUtils.escapeForXML(archiveId) + "\" action=\"" + StringUtils.escapeForXML(action) + "\">";
		
		// Iterating needs a non-null addresses list, and the parser leaves that list null for an
		// item with no address tags.
		Iterator iter = addresses.iterator();
		while(iter.hasNext()) {
			ArchiveAddress add = (ArchiveAddress)iter.next();
			xml += "<address contact=\"" + StringUtils.escapeForXML(add.contact) + "\"/>";
		}
		
		return xml + "</item>";
	}
}
