/*
 * Parses an archive query IQ into an ArchiveQuery by pulling events until the closing query tag.
 * Each item start tag begins a new ArchiveItem, and each address tag after it adds an
 * ArchiveAddress to that item. The item's end tag then appends the item to the query's list, so
 * the current item is shared state between these steps.
 */
package com.pelvetra.gero.archive;

import java.io.IOException;
import java.util.ArrayList;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class ArchiveIQProvider implements IQProvider {
	
	@Override
	public final IQ parseIQ(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		ArchiveQuery query = new ArchiveQuery();
		boolean done = false;
		ArchiveItem archiveItem = null;
		while(!done) {
			// next() moves past the current event first, so the event the parser is on when this
			// method is entered is never examined.
			int eventType = parser.next();
			if(eventType == XmlPullParser.START_TAG) {
				if("item".equals(parser.getName())) {
					archiveItem = new ArchiveItem();
					// A missing attribute leaves the matching item field null rather than empty.
					String id = parser.getAttributeValue((String)null, "archive_id");
					String action = parser.getAttributeValue((String) null, "action");
					
					if(action != null) { 
						archiveItem.action = action; 
					}
					if(id != null) { 
						archiveItem.archiveId = id; 
					}
				} else if("address".equals(parser.getName())) {
					String contact = parser.getAttributeValue((String) null, "contact");
					
					ArchiveAddress address = new ArchiveAddress(contact);
					// The address list is created only when the first address arrives, so an item
					// with no address tags keeps a null list.
					if(archiveItem.addresses == null) { 
						archiveItem.addresses = new ArrayList(); 
					}
					archiveItem.addresses.add(address);
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				// Both checks run on every end tag, and reaching the query end tag ends the loop.
				if("query".equals(parser.getName())){
					done = true;
				} 
				if("item".equals(parser.getName())) {
					// The items list likewise stays null when no item closes, which getItemCount
					// reports as 0.
					if(query.items == null) {
						query.items = new ArrayList();
					}
					query.items.add(archiveItem);
				}
			}
		}
		return query;
	}
}
