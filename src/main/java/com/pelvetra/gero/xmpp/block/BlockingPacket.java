/*
 * Base IQ for the blocking namespace. Subclasses supply only the child element name, and this
 * class writes that element with one item element per JID. Items come either from a list, filled
 * by the parser through addItem, or from a Cursor whose number column is joined with a domain only
 * when the XML is built.
 */
package com.pelvetra.gero.xmpp.block;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public abstract class BlockingPacket extends IQ {

	public static String XMLNS = "urn:pelvetra:blocking";

	private List<String> items;
	private Cursor c;
	private String domain;
	/**
	 * Chooses the item source in getChildElementXML; it is set only by the Cursor constructor.
	 */
	private boolean usesCursor;

	public BlockingPacket() {
		this.items = new ArrayList<String>();
	}

	/**
	 * Cursor mode does not create the item list. Rows are read from the cursor each time the XML
	 * is built, starting again from its first row.
	 */
	public BlockingPacket(Cursor c, String domain) {
		usesCursor = true;
		this.c = c;
		this.domain = domain;
	}

	public List<String> getItems() {
		return items;
	}

	public void setItems(List<String> items) {
		this.items = items;
	}

	public void addItem(String number) {
		items.add(number);
	}

	@Override
	public String getChildElementXML() {
		String packetXML = "";
		packetXML = packetXML + "<" + getElementName() + " xmlns=\"" + XMLNS
				+ "\">";

		if (usesCursor) {
			// an empty cursor yields no items
			if (c.moveToFirst()) {
				do {
					// A row with number 5551234 and domain host gives jid 5551234@host.
					String jid = c.getString(c.getColumnIndex("number")) + "@"
							+ domain;
					// Escaping keeps quotes or ampersands in a JID from breaking the attribute
					// value.
					packetXML = packetXML + "<item jid=\"" + StringUtils.escapeForXML(jid) + "\"/>";
				} while (c.moveToNext());
			}
		} else {
			for (String item : items) {
				packetXML = packetXML + "<item jid=\"" + StringUtils.escapeForXML(item) + "\"/>";
			}
		}

		packetXML = packetXML + "</" + getElementName() + ">";

		return packetXML;
	}

	protected abstract String getElementName();
}
