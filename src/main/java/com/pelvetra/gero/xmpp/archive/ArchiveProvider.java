/*
 * Parses an incoming archive query into an Archive by pulling parser events until the closing
 * query tag.
 */
package com.pelvetra.gero.xmpp.archive;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class ArchiveProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		Archive archive = new Archive();
		ArchiveItem item = null;
		
		boolean mainParserDone = false;
		while (!mainParserDone) {
			int eventType = parser.next();
			
			if (eventType == XmlPullParser.START_TAG) {
				// Only item start tags are acted on. Their archive_id and action attributes are
				// copied when present, and any other child element, such as address, is stepped
				// over.
				if ("item".equals(parser.getName())) {
					item = new ArchiveItem();
					
					String id = parser.getAttributeValue(null, "archive_id");
					String action = parser.getAttributeValue(null, "action");
					
					if (action != null)
						item.setAction(action);
					
					if (id != null)
						item.setArchiveId(id);
				}
				
			} else if (eventType == XmlPullParser.END_TAG) {
				if ("query".equals(parser.getName())) {
					mainParserDone = true;
				}
				// Each closing item tag adds the current item, so items keep their document order.
				if("item".equals(parser.getName())) {
					archive.addArchiveItem(item);
				}
			}
		}
		return archive;
	}

}
