/*
 * IQ packet with a block child element, whose items come either from a list or from a Cursor plus
 * a domain.
 */
package com.pelvetra.gero.xmpp.block;

import android.database.Cursor;

public class BlockedItems extends BlockingPacket {
	public BlockedItems() {
		super();
	}
	
	public BlockedItems(Cursor c, String domain) {
		super(c, domain);
	}

	@Override
	protected String getElementName() {
		return "block";
	}

}
