/*
 * IQ packet with an unblock child element, whose items come either from a list or from a Cursor
 * plus a domain.
 */
package com.pelvetra.gero.xmpp.block;

import android.database.Cursor;

public class UnblockedItems extends BlockingPacket {

	public UnblockedItems() {
		super();
	}
	
	public UnblockedItems(Cursor c, String domain) {
		super(c, domain);
	}
	
	@Override
	protected String getElementName() {
		return "unblock";
	}

}
