/*
 * Shared base for the blocking IQs. It writes a child element named by getTagName in the blocking
 * namespace, with one item per jid. The jids come either from the items list or, in the cursor
 * form, from a number column joined to the domain.
 */
package com.pelvetra.gero.blocking;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public abstract class BlockingIq extends IQ {
	List items;
	public static String namespace = "urn:pelvetra:blocking";
	
	private boolean fromCursor;
	private Cursor cursor;
	private String domain;
	
	public BlockingIq() {
		items = new ArrayList();
	}
	
	public BlockingIq(Cursor cursor, String domain) {
		fromCursor = true;
		this.cursor = cursor;
		this.domain = domain;
	}
	
	protected abstract String getTagName();
	
	@Override
	public CharSequence getChildElementXML() {
		String xml = "<" + getTagName() + " xmlns=\"" + namespace + "\">";

		if(!fromCursor) {
			Iterator iter = items.iterator();
			while(iter.hasNext()){
				xml += "<item jid=\"" + StringUtils.escapeForXML((String)iter.next()) + "\"/>";
			}
		} else {
			// The do-while reads the first row before it tests for more. Every row is read once,
			// and the cursor is then closed, so one cursor yields the XML only once.
			cursor.moveToFirst();
			do {
				String number = cursor.getString(cursor.getColumnIndex("number"));
				String jid = number + "@" + domain;
				xml += "<item jid=\"" + StringUtils.escapeForXML(jid) + "\"/>";
			}while(cursor.moveToNext());
			cursor.close();
		}
		xml += "</" + getTagName() + ">";
		
		return xml;
	}

}
