package com.pelvetra.gero.archive;

import android.database.Cursor;

import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * IQ for the urn:pelvetra:archive:1 query. Built either from a cursor of pending actions or from the
 * parsed items list.
 */
public class ArchiveQuery extends IQ {
	
	public List items;
	boolean fromCursor;
	Cursor cursor;
	
	public ArchiveQuery(){
		fromCursor = false;
	}
	
	public ArchiveQuery(Cursor c){
		cursor = c;
		fromCursor = true;
	}
	
	@Override
	public CharSequence getChildElementXML() {
		String xml = "<query xmlns=\"urn:pelvetra:archive:1\">";
		if(fromCursor) {
			// The do-while reads the first row before testing, so the cursor is expected to hold
			// at least one row.
			cursor.moveToFirst();
			do{
				String action = cursor.getString(cursor.getColumnIndex("action"));
				String archive_id = cursor.getString(cursor.getColumnIndex("archive_id"));
				String contacts = cursor.getString(cursor.getColumnIndex("address"));
				// Comma-separated addresses become one address element each. For example, "a,b"
				// gives two.
				String[] contactsList = contacts.split(",");

				xml += "<item archive_id=\"" + StringUtils.escapeForXML(archive_id) + "\" action=\"" + StringUtils.escapeForXML(action) + "\">";
					for(int count = 0; count < contactsList.length; count++){
						xml += "<address contact=\"" + StringUtils.escapeForXML(contactsList[count]) + "\"/>";
					}
				xml += "</item>";
			}while(cursor.moveToNext());
			cursor.close();
		} else {
			// Without a cursor, items must already be set.
			Iterator iter = items.iterator();
			xml = "<query xmlns=\"urn:pelvetra:archive:1\">";
			while(iter.hasNext()){
				ArchiveItem item = (ArchiveItem)iter.next();
				xml += item.toXml();
			}
		}
		
		xml += "</query>";
		return xml;
	}

	/**
	 * The number of items; 0 when the query carried none, since the parser then leaves items null.
	 */
	public int getItemCount() {
		return items != null ? items.size() : 0;
	}
}
