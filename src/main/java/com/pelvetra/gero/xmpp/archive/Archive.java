/*
 * Custom IQ that carries archive actions inside a query element of the urn:pelvetra:archive:1
 * namespace, serialized by getChildElementXML. Its content comes from one of two sources fixed at
 * construction: rows of a database Cursor, or ArchiveItem objects added through addArchiveItem.
 * ArchiveManager builds and sends these packets, and ArchiveProvider builds them from incoming
 * XML.
 */
package com.pelvetra.gero.xmpp.archive;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class Archive extends IQ  {
	
	public static final String XMLNS = "urn:pelvetra:archive:1";
	
	private List<String> archiveIds;
	
	private List<ArchiveItem> archiveItems;
	
	/**
	 * Rows must have the columns action, archive_id and address.
	 */
	Cursor cursor;
	
	/**
	 * When true, getChildElementXML reads only the cursor and ignores any items added with
	 * addArchiveItem.
	 */
	boolean bUsesCursor = false;

	public List<ArchiveItem> getArchiveItems() {
		return archiveItems;
	}

	public Archive() {}
	
	public Archive (Cursor cursor) {
		this.cursor = cursor;
		this.bUsesCursor = true;
	}

	@Override
	public String getChildElementXML() {	
		
		String packetXML = "<query xmlns=\"urn:pelvetra:archive:1\">";
		
		if (this.bUsesCursor) {
			// moveToFirst rewinds the cursor, so serializing twice emits the same rows. An empty
			// cursor yields just the empty query element.
			if (cursor.moveToFirst()) do{
				String action = cursor.getString(cursor.getColumnIndex("action"));
				String archiveId = cursor.getString(cursor.getColumnIndex("archive_id"));
				// The address column holds comma-separated contacts. For example, "a,b" produces
				// two address elements, while a value with no comma produces one.
				String contacts[] = cursor.getString(cursor.getColumnIndex("address")).split(",");
				
				packetXML += "<item archive_id=\"" + StringUtils.escapeForXML(archiveId) + "\" action=\"" + StringUtils.escapeForXML(action) + "\">";
				
				for (int j = 0; j < contacts.length; j++) {
					packetXML += "<address contact=\"" + StringUtils.escapeForXML(contacts[j]) + "\"/>";
				}
				
				packetXML += "</item>";
			} while (cursor.moveToNext());
		}
		else if (archiveItems != null) {
			for (ArchiveItem a : archiveItems) {
				packetXML += a.toXML();
			}
		}
		packetXML += "</query>";
		return packetXML;
	}
	
	public void addArchiveItem(ArchiveItem item) {
		if (archiveItems == null)
			archiveItems = new ArrayList<ArchiveItem>();
		
		archiveItems.add(item);
	}
	
	/**
	 * Counts only items added with addArchiveItem and never cursor rows. It returns 0 before the
	 * first add.
	 */
	public int getArchiveSize() {
		return archiveItems != null ? archiveItems.size() : 0;
	}
}
